/*
 * Loads every rule pack JSON file from the music folder's packs directory into one ordered rule
 * list plus an id index, collecting each problem as an issue. load clears all three collections,
 * then reads files in sorted path order through loadFile, which skips disabled packs and hands the
 * rest to readPack. readPack checks pack and rule ids, and readRule builds each rule from small
 * typed readers that throw IllegalArgumentException on a wrongly typed value. readPack catches
 * that throw per rule, so one malformed rule never stops the others. readPack is static and writes
 * only to the lists passed in, so a pack can be read without touching the loaded state.
 */
package com.od105.bossmusic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.slf4j.Logger;

/**
 * The rules of every enabled pack in packs/*.json, in the format BossRecordingManager.draft
 * writes. Problems become issues for /bossmusic validate instead of stopping the load.
 */
public final class RulePackList {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Used when exclusive_group is missing or trims to blank.
     */
    private static final String DEFAULT_GROUP = "main_music";

    /**
     * rules and byId always hold the same rules, the list for order and the map for lookup and the
     * duplicate check.
     */
    private final List<AudioRule> rules = new ArrayList<>();
    private final Map<ResourceLocation, AudioRule> byId = new LinkedHashMap<>();
    private final List<RuleValidationIssue> issues = new ArrayList<>();

    /**
     * These return the live collections, so callers see the refilling done by later loads. Rules
     * keep pack file order, then their order in the file.
     */
    public List<AudioRule> rules() {
        return rules;
    }

    public Map<ResourceLocation, AudioRule> byId() {
        return byId;
    }

    public List<RuleValidationIssue> issues() {
        return issues;
    }

    /**
     * Clearing first makes each load a full replacement; issues of an earlier load are dropped
     * too.
     */
    public void load(MusicFolder folder) {
        rules.clear();
        byId.clear();
        issues.clear();
        Path dir = folder.root().resolve("packs");
        // Packs are optional, so a missing folder is simply no packs; nothing is created here.
        if (Files.isDirectory(dir)) {
            // Stays empty when listing fails, so the loop below does nothing and only the issue
            // remains.
            List<Path> files = List.of();
            try (Stream<Path> list = Files.list(dir)) {
                // Sorting by path fixes the load order, which decides the rule order and which
                // file wins a duplicate id.
                files = list.filter(file -> file.getFileName().toString().endsWith(".json") && Files.isRegularFile(file))
                        .sorted().toList();
            } catch (IOException exception) {
                issues.add(error("packs", null, "Could not list the packs folder: " + exception.getMessage()));
            }
            for (Path file : files) {
                loadFile(file, folder);
            }
        }
        // Every issue is logged at warn level, warnings and errors alike.
        issues.forEach(issue -> LOGGER.warn("[{}] {}", "bossmusic", issue));
        LOGGER.info("[{}] {} audio rule(s) ready, {} issue(s)", "bossmusic", rules.size(), issues.size());
    }

    private void loadFile(Path file, MusicFolder folder) {
        String source = "packs/" + file.getFileName();
        JsonObject root;
        // Parse errors and a top level that is not an object both end up in the catch below as
        // RuntimeExceptions.
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException exception) {
            issues.add(error(source, null, "Not a readable JSON object: " + exception.getMessage()));
            return;
        }
        // Recordings are written disabled on purpose, so skipping one is not a problem.
        if (root.get("pack") instanceof JsonObject pack && pack.get("enabled") instanceof JsonPrimitive enabled
                && !enabled.getAsBoolean()) {
            LOGGER.info("[{}] {} is disabled, skipping it", "bossmusic", source);
            return;
        }
        // Only an explicit enabled value that reads as false skips a pack; a missing pack object
        // or enabled flag loads it.
        List<AudioRule> loaded = new ArrayList<>();
        // Reading into a local list lets each rule be checked against the ids of earlier files
        // before it is kept.
        readPack(root, source, folder, loaded, issues);
        for (AudioRule rule : loaded) {
            // Two files with the same pack id give the same rule ids; the earlier file wins.
            if (byId.putIfAbsent(rule.id(), rule) == null) {
                rules.add(rule);
            } else {
                issues.add(error(source, rule.id().m_135815_(), "Rule " + rule.id() + " is already defined by another pack, ignoring it"));
            }
        }
    }

    /**
     * Reads one pack object, whether enabled or not, adding its valid rules to rules and its
     * problems to issues. A rule with an error in its own fields is left out; problems in its
     * conditions only make it unable to match, as RuleConditions decides.
     */
    static void readPack(JsonObject root, String source, MusicFolder folder, List<AudioRule> rules, List<RuleValidationIssue> issues) {
        // A pack that is not an object, or an id that is not a primitive, gives an empty id and so
        // the error below.
        String packId = root.get("pack") instanceof JsonObject pack && pack.get("id") instanceof JsonPrimitive id
                ? id.getAsString().trim() : "";
        if (packId.isEmpty()) {
            issues.add(error(source, null, "Missing pack id"));
            return;
        }
        // The pack id becomes the namespace of its rule ids, so it must be a valid one.
        if (ResourceLocation.m_135820_(packId + ":rule") == null) {
            issues.add(error(source, null, "Invalid pack id '" + packId + "': use only a-z, 0-9, _ . -"));
            return;
        }
        if (!(root.get("rules") instanceof JsonArray list)) {
            issues.add(error(source, null, "Missing 'rules' list"));
            return;
        }
        if (list.isEmpty()) issues.add(warning(source, null, "The pack has no rules"));
        // Holds the trimmed rule ids of this pack only; ids across files are checked by loadFile
        // instead.
        Set<String> seen = new HashSet<>();
        for (JsonElement element : list) {
            String ruleId = element instanceof JsonObject json && json.get("id") instanceof JsonPrimitive id
                    ? id.getAsString().trim() : "";
            if (ruleId.isEmpty()) {
                issues.add(error(source, null, "A rule has no id"));
                continue;
            }
            // Pack "boss" with rule "dragon/phase1" gives boss:dragon/phase1; a character not
            // allowed in a path makes this null.
            ResourceLocation id = ResourceLocation.m_135820_(packId + ":" + ruleId);
            if (id == null) {
                issues.add(error(source, ruleId, "Invalid rule id: use only a-z, 0-9, _ . - /"));
                continue;
            }
            // Checked after the id is valid, so an invalid rule does not reserve its id.
            if (!seen.add(ruleId)) {
                issues.add(error(source, ruleId, "Duplicate rule id, keeping the first"));
                continue;
            }
            // The typed readers throw for a wrongly typed value; catching here drops only this
            // rule.
            try {
                AudioRule rule = readRule(id, element.getAsJsonObject(), source, ruleId, folder, issues);
                if (rule != null) rules.add(rule);
            } catch (RuntimeException exception) {
                issues.add(error(source, ruleId, "Malformed rule: " + exception.getMessage()));
            }
        }
    }

    @Nullable
    private static AudioRule readRule(ResourceLocation id, JsonObject json, String source, String ruleId,
                                      MusicFolder folder, List<RuleValidationIssue> issues) {
        // Condition problems are only added to issues and never make this method return null.
        RuleCondition condition = RuleConditions.parse(json.get("when"), source, ruleId, issues);
        // A missing or non-object audio value has no stages and so ends in the nothing-to-play
        // error.
        JsonObject audio = json.get("audio") instanceof JsonObject object ? object : new JsonObject();
        // The one subtitle is shown by whichever stage starts.
        String subtitle = string(audio, "subtitle", null);
        // The default of 3 seconds is 60 ticks.
        int subtitleTicks = ticks(audio, "subtitle_seconds", 3);
        AudioRule.AudioStage intro = stage(audio, "intro", subtitle, subtitleTicks, folder, source, ruleId, issues);
        AudioRule.AudioStage body = stage(audio, "body", subtitle, subtitleTicks, folder, source, ruleId, issues);
        AudioRule.AudioStage outro = stage(audio, "outro", subtitle, subtitleTicks, folder, source, ruleId, issues);
        AudioRule.AudioStage stinger = stage(audio, "stinger", subtitle, subtitleTicks, folder, source, ruleId, issues);
        // A rule is dropped only when all four stages are empty; a missing file alone just leaves
        // that file out.
        if (intro.files().isEmpty() && body.files().isEmpty() && outro.files().isEmpty() && stinger.files().isEmpty()) {
            issues.add(error(source, ruleId, "Nothing to play: no intro, body, outro or stinger file was found"));
            return null;
        }
        // The empty prefix reads plain mode and interval_seconds, defaulting to loop with 30
        // seconds, which is 600 ticks.
        AudioRule.Audio settings = new AudioRule.Audio(intro, body, outro, stinger,
                PlaybackSettings.read(audio, "", PlaybackSettings.Mode.LOOP, 30),
                bool(audio, "shuffle", false),
                bool(audio, "mute_other_music", true),
                bool(audio, "restart_after_preempt", false),
                new LinkedHashSet<>(strings(audio, "duck_groups")),
                (float) Math.max(0.0, Math.min(1.0, number(audio, "duck_volume", 0.5))),
                (float) Math.max(0.0, Math.min(1.0, number(audio, "volume", 1.0))),
                category(audio, source, ruleId, issues),
                (int) number(audio, "fade_in", Track.DEFAULT_FADE_IN),
                (int) number(audio, "fade_out", Track.DEFAULT_FADE_OUT));
        // A non-text exclusive_group throws and the rule is reported as malformed.
        String group = string(json, "exclusive_group", DEFAULT_GROUP).trim();
        return new AudioRule(id, group.isEmpty() ? DEFAULT_GROUP : group,
                (int) number(json, "priority", 0), (int) number(json, "order", 0),
                ticks(json, "activation_delay_seconds", 0), ticks(json, "minimum_active_seconds", 0),
                ticks(json, "cooldown_seconds", 0), condition, settings);
    }

    /**
     * Files the music folder does not hold are reported and dropped; the others keep their order.
     */
    private static AudioRule.AudioStage stage(JsonObject audio, String key, @Nullable String subtitle, int subtitleTicks,
                                              MusicFolder folder, String source, String ruleId, List<RuleValidationIssue> issues) {
        // strings has already removed repeats, so a file listed twice appears once.
        List<AudioRule.AudioFile> files = new ArrayList<>();
        for (String file : strings(audio, key)) {
            ResourceLocation sound = folder.soundFor(file);
            if (sound == null) {
                issues.add(error(source, ruleId, "Audio file '" + file + "' (" + key + ") is not in the music folder"));
            } else {
                files.add(new AudioRule.AudioFile(file, sound));
            }
        }
        // The stage holds an unmodifiable copy, so later changes to the local list cannot reach
        // it.
        return new AudioRule.AudioStage(List.copyOf(files), subtitle, subtitleTicks);
    }

    /**
     * Matched like TrackList's categories; an unknown name warns and plays as music.
     */
    private static SoundSource category(JsonObject audio, String source, String ruleId, List<RuleValidationIssue> issues) {
        // The default is the music category's own name, so a missing key always matches on the
        // first pass.
        String name = string(audio, "category", SoundSource.MUSIC.m_12676_());
        for (SoundSource category : SoundSource.values()) {
            if (category.m_12676_().equalsIgnoreCase(name)) return category;
        }
        issues.add(warning(source, ruleId, "Unknown category '" + name + "', using music"));
        return SoundSource.MUSIC;
    }

    /** One name or a list of names, trimmed, without blanks or repeats. */
    private static List<String> strings(JsonObject json, String key) {
        List<String> values = new ArrayList<>();
        JsonElement element = json.get(key);
        if (element == null || element.isJsonNull()) return values;
        // A single value is wrapped in an array so both forms share the loop below.
        JsonArray items = element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
        if (!element.isJsonArray()) items.add(element);
        for (JsonElement item : items) {
            // A nested list or object makes the whole rule malformed rather than being skipped.
            if (!item.isJsonPrimitive()) throw new IllegalArgumentException("'" + key + "' must be a name or a list of names");
            String value = item.getAsString().trim();
            // Repeats are found after trimming, so " a" and "a" count as one name.
            if (!value.isEmpty() && !values.contains(value)) values.add(value);
        }
        return values;
    }

    /*
     * A missing or null value gives the fallback. A value of the wrong type throws, and readPack
     * reports the rule as malformed with the message.
     */
    private static double number(JsonObject json, String key, double fallback) {
        JsonElement element = json.get(key);
        if (element == null || element.isJsonNull()) return fallback;
        try {
            // A JSON string holding a number, such as "5", is parsed as well; other text throws.
            return element.getAsDouble();
        } catch (RuntimeException exception) {
            throw new IllegalArgumentException("'" + key + "' must be a number");
        }
    }

    /** Seconds in the file, ticks in the rule: 1.5 becomes 30, and a negative value 0. */
    private static int ticks(JsonObject json, String key, double fallback) {
        // 1.5 seconds gives 30 ticks, and 0.02 gives 0.4, which rounds to 0.
        return (int) Math.round(Math.max(0.0, number(json, key, fallback)) * 20);
    }

    private static boolean bool(JsonObject json, String key, boolean fallback) {
        JsonElement element = json.get(key);
        if (element == null || element.isJsonNull()) return fallback;
        // Only a JSON boolean is accepted; the text "true" throws.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            throw new IllegalArgumentException("'" + key + "' must be true or false");
        }
        return element.getAsBoolean();
    }

    @Nullable
    private static String string(JsonObject json, String key, @Nullable String fallback) {
        JsonElement element = json.get(key);
        if (element == null || element.isJsonNull()) return fallback;
        // Numbers and booleans are accepted and returned as their text.
        if (!element.isJsonPrimitive()) throw new IllegalArgumentException("'" + key + "' must be text");
        return element.getAsString();
    }

    /**
     * The rule id is null for problems that belong to the file or pack as a whole.
     */
    private static RuleValidationIssue error(String source, @Nullable String ruleId, String message) {
        return new RuleValidationIssue(RuleValidationIssue.Severity.ERROR, source, ruleId, message);
    }

    private static RuleValidationIssue warning(String source, @Nullable String ruleId, String message) {
        return new RuleValidationIssue(RuleValidationIssue.Severity.WARNING, source, ruleId, message);
    }
}
