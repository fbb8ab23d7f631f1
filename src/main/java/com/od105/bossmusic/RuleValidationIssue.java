package com.od105.bossmusic;

import javax.annotation.Nullable;

/**
 * One problem found while loading a rule pack. ruleId is null for problems of the pack itself.
 */
public record RuleValidationIssue(Severity severity, String source, @Nullable String ruleId, String message) {
    public enum Severity { ERROR, WARNING }

    /** The line /bossmusic validate prints, e.g. "ERROR packs/x.json [phase_2]: message". */
    @Override
    public String toString() {
        return severity + " " + source + (ruleId == null ? "" : " [" + ruleId + "]") + ": " + message;
    }
}
