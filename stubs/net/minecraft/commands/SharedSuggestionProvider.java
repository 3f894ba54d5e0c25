// Stand-in for Minecraft 1.21.1's net.minecraft.commands.SharedSuggestionProvider: offers the candidates that start with what was typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(String[] candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(java.util.Locale.ROOT);
        for (String candidate : candidates) {
            // Matches by prefix only; the game also matches after each underscore.
            if (candidate.toLowerCase(java.util.Locale.ROOT).startsWith(typed)) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }
}
