// Stand-in for Brigadier's CommandDispatcher: a tree of commands and a small parser.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandNode<S> getRoot() { return root; }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node held in the tree, which after a merge is the earlier one; Brigadier
        // returns the newly built node.
        return root.getChild(node.getName());
    }

    // Walks the tree a space-separated step at a time (the first child that matches; a greedy
    // string takes the rest) and runs the command of the node where the input ends.
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            int start = reader.getCursor() + (node == root ? 0 : 1);
            if (node != root && (reader.peek() != ' ' || start >= input.length())) throw unknown();
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                String name = child.getName();
                reader.setCursor(child.getType() == null && input.startsWith(name, start) ? start + name.length() : start);
                Object value = child.getType() == null ? name : child.getType().parse(reader);
                if (reader.getCursor() > start && (!reader.canRead() || reader.peek() == ' ')) {
                    if (child.getType() != null) arguments.put(name, value);
                    next = child;
                    break;
                }
            }
            if (next == null) throw unknown();
            node = next;
        }
        if (node.getCommand() == null) throw unknown();
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private static CommandSyntaxException unknown() { return new CommandSyntaxException("Unknown or incomplete command"); }
}
