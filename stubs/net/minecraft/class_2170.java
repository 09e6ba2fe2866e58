// Stand-in for Minecraft's CommandManager: dispatches the mod's commands, records all others.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    /**
     * Registration listeners get null registry access and environment.
     */
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final List<RanCommand> ran = new ArrayList<>();

    // Driver: made by the server.
    public class_2170() { CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null); }
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public void method_44252(class_2168 source, String command) {
        String cmd = command.startsWith("/") ? command.substring(1) : command;
        // An unknown command is only recorded; the game would send the source an unknown-command
        // error.
        if (dispatcher.getRoot().getChild(cmd.split(" ", 2)[0]) == null) {
            ran.add(new RanCommand(cmd, source.level()));
            return;
        }
        try {
            dispatcher.execute(cmd, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            // As in the game, a crash is reported to the source.
            e.printStackTrace();
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
    }

    // Driver: the recorded commands, in order.
    public List<RanCommand> ran() { return ran; }
    public void clearRan() { ran.clear(); }

    public record RanCommand(String command, int level) {
    }

    // Stand-in for CommandManager.RegistrationEnvironment (empty).
    public enum class_5364 {
    }
}
