/*
 * Builds the /script command tree. save stores the roles RoleStorage reports as enabled under the
 * given name, replies with the role count and refreshes the script library displays. vote alone
 * starts a vote for the calling player, and vote with a name hands the choice to
 * ScriptVoteManager.
 */
package com.example.clocktowerlevels.commands;

import com.example.clocktowerlevels.dream.display.DreamDisplayManager;
import com.example.clocktowerlevels.script.RoleStorage;
import com.example.clocktowerlevels.script.ScriptLibraryState;
import com.example.clocktowerlevels.script.ScriptVoteManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * /script save &lt;name&gt;, /script vote and /script vote &lt;name&gt;.
 */
public final class ScriptCommand {
    private ScriptCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("script")
                .then(class_2170.method_9247("save")
                        .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                .executes(ctx -> save(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("vote")
                        .executes(ctx -> ScriptVoteManager.start(ctx.getSource().method_9207()))
                        .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                .executes(ctx -> ScriptVoteManager.vote(ctx, StringArgumentType.getString(ctx, "name"))))));
    }

    private static int save(class_2168 source, String name) {
        ScriptLibraryState.SavedScript saved = ScriptLibraryState.get(source.method_9211())
                .save(name, RoleStorage.enabledRoleIds(source.method_9211()));
        // The reply uses the name and role count of the script that save returned, not the typed
        // text.
        CommandReply.to(source, class_2561.method_43470("Saved script " + saved.name + " with " + saved.roles.size() + " roles.").method_27692(class_124.field_1060));
        // Refreshing after the save lets the library shelves show the new book.
        DreamDisplayManager.refreshScriptLibraries(source.method_9211());
        // One counts as a single success for the dispatcher.
        return 1;
    }
}
