// Stand-in for Mojang Brigadier's com.mojang.brigadier.suggestion.Suggestions: the completion texts offered.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) { this.list = List.copyOf(list); }

    public List<String> getList() { return list; }
}
