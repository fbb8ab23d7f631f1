// Stand-in for Mojang's brigadier (not served here): only the members the mod and the console host call.
package com.mojang.brigadier.suggestion;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Suggestions {
    private final List<Suggestion> list;

    /** As in the game, texts are kept once each and sorted ignoring case. */
    public Suggestions(List<Suggestion> suggestions) {
        Map<String, Suggestion> byText = new TreeMap<>(String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()));
        suggestions.forEach(suggestion -> byText.putIfAbsent(suggestion.getText(), suggestion));
        this.list = List.copyOf(byText.values());
    }

    public List<Suggestion> getList() {
        return list;
    }
}
