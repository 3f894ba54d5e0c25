// Stand-in for Mojang Brigadier's com.mojang.brigadier.tree.CommandNode (and its literal and argument kinds): one class for literals (no type) and arguments (a type).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandNode<S> {
    private final String name;
    private final Command<S> command;
    private final ArgumentType<?> type;
    private final SuggestionProvider<S> suggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, Command<S> command) { this(name, command, null, null); }

    public CommandNode(String name, Command<S> command, ArgumentType<?> type, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.command = command;
        this.type = type;
        this.suggestions = suggestions;
    }

    public String getName() { return name; }
    public Command<S> getCommand() { return command; }
    public ArgumentType<?> getType() { return type; }
    public SuggestionProvider<S> getSuggestions() { return suggestions; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    /**
     * A child with the same name is replaced outright, losing its subtree; Brigadier merges the
     * new node's command and children into the existing child.
     */
    public void addChild(CommandNode<S> node) { children.put(node.getName(), node); }
}
