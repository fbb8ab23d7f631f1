package com.od105.bossmusic;

import java.util.List;

/**
 * The result of a condition, with one "PASS x" or "FAIL x" line per check for /bossmusic debug
 * audio.
 */
public record RuleEvaluation(boolean matches, List<String> trace) {
    public static RuleEvaluation of(boolean matches, String label) {
        return new RuleEvaluation(matches, List.of((matches ? "PASS " : "FAIL ") + label));
    }
}
