// Stand-in for Mojang Brigadier's com.mojang.brigadier.CommandDispatcher: a small working parser that walks the tree token by token and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public CommandNode<S> getRoot() { return root; }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line ("a b 12", a leading slash allowed) and runs the command of its last node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Brigadier itself does not strip a leading slash. This stub does, and it splits tokens on
        // runs of spaces.
        String line = input.startsWith("/") ? input.substring(1) : input;
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(line.trim().isEmpty() ? new String[0] : line.trim().split(" +"), args, false);
        if (node == null || node == root || node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /** Suggestions for the last token of the line, from the matching literal names or the argument's provider. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        String line = input.startsWith("/") ? input.substring(1) : input;
        int cut = line.lastIndexOf(' ') + 1;
        String head = line.substring(0, cut).trim();
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(head.isEmpty() ? new String[0] : head.split(" +"), args, true);
        SuggestionsBuilder builder = new SuggestionsBuilder(line, cut);
        if (node == null) return builder.buildFuture();
        String partial = builder.getRemaining();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null) {
                if (child.getName().startsWith(partial)) builder.suggest(child.getName());
            } else if (child.getSuggestions() != null) {
                // The provider's result is returned alone, dropping literal suggestions gathered
                // so far; Brigadier merges the suggestions of all children.
                return child.getSuggestions().getSuggestions(new CommandContext<>(source, args), builder);
            }
        }
        return builder.buildFuture();
    }

    private CommandNode<S> walk(String[] tokens, Map<String, Object> args, boolean lenient) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (String token : tokens) {
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            // Children are tried in insertion order and the first match wins; Brigadier tries a
            // matching literal before any argument.
            for (CommandNode<S> child : node.getChildren()) {
                if (child.getType() == null) {
                    if (child.getName().equals(token)) { next = child; break; }
                } else {
                    try {
                        args.put(child.getName(), child.getType().parse(token));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        failure = e;
                    }
                }
            }
            if (next == null) {
                if (lenient) return null;
                throw failure != null ? failure : new CommandSyntaxException("Incorrect argument for command: " + token);
            }
            node = next;
        }
        return node;
    }
}
