package com.od105.bossmusic;

import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * How a file repeats once it ends: at once, never, or after a pause of intervalTicks.
 */
public record PlaybackSettings(Mode mode, int intervalTicks) {
    public enum Mode {
        LOOP, ONCE, INTERVAL;

        /** The lower-case name used in the JSON files. */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Reads {@code <prefix>_mode} and {@code <prefix>_interval_seconds}; an empty prefix reads a
     * rule's plain {@code mode} and {@code interval_seconds}. An unknown or unreadable value falls
     * back silently, and a negative interval counts as 0.
     */
    public static PlaybackSettings read(JsonObject json, String prefix, Mode fallback, int intervalSeconds) {
        String start = prefix.isEmpty() ? "" : prefix + "_";
        Mode mode = fallback;
        double seconds = intervalSeconds;
        try {
            if (json.has(start + "mode")) mode = Mode.valueOf(json.get(start + "mode").getAsString().toUpperCase(Locale.ROOT));
        } catch (RuntimeException ignored) {
            mode = fallback;
        }
        try {
            if (json.has(start + "interval_seconds")) seconds = json.get(start + "interval_seconds").getAsDouble();
        } catch (RuntimeException ignored) {
            seconds = intervalSeconds;
        }
        // 20 ticks a second, so 1.5 seconds waits 30 ticks.
        return new PlaybackSettings(mode, (int) Math.round(Math.max(0, seconds) * 20));
    }
}
