/*
 * Sends one feedback line to a command source without broadcasting it to operators; a null source
 * is ignored.
 */
package com.example.clocktowerlevels.commands;

import net.minecraft.class_2168;
import net.minecraft.class_2561;

public final class CommandReply {
    private CommandReply() {
    }

    public static void to(class_2168 source, class_2561 text) {
        if (source != null) source.method_9226(() -> text, false);
    }
}
