// Stand-in for Brigadier's CommandNode: a literal (type null) or argument node.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private Command<S> command;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public Command<S> getCommand() { return command; }
    public Collection<CommandNode<S>> getChildren() { return children; }
    public CommandNode<S> getChild(String name) { return children.stream().filter(c -> c.name.equals(name)).findFirst().orElse(null); }

    // Literals are kept before arguments; as in Brigadier, a child whose name is taken is merged in.
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = getChild(node.name);
        if (old == null) {
            children.add(node.type == null ? 0 : children.size(), node);
            return;
        }
        if (node.command != null) old.command = node.command;
        node.children.forEach(old::addChild);
    }
}
