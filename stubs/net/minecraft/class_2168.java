// Stand-in for Minecraft's ServerCommandSource (a record: the accessors are getServer, getPlayer and the drivers level and silent).
package net.minecraft;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

// Driver: the player is null for the console.
public record class_2168(MinecraftServer method_9211, class_3222 method_44023, int level, boolean silent) {
    public class_2168 method_9206(int level) { return level == this.level ? this : new class_2168(method_9211, method_44023, level, silent); }
    public class_2168 method_9217() { return silent ? this : new class_2168(method_9211, method_44023, level, true); }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (method_44023 == null) throw new CommandSyntaxException("A player is required to run this command here");
        return method_44023;
    }

    // To the player's messages or the console log; nowhere when silent.
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { send(feedback.get()); }
    public void method_9213(class_2561 message) { send(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061)); }

    /**
     * broadcastToOps never reaches here, so no operator gets the copy the game sends.
     */
    private void send(class_2561 text) {
        if (silent) return;
        if (method_44023 != null) method_44023.method_7353(text, false);
        else method_9211.method_43496(text);
    }
}
