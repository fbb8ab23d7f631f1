/*
 * Loads boss music entries, either from tracks.json under the music folder root or from JSON
 * objects handed in, into a map from entity id to Track. Both loaders clear the map and pass each
 * entry to read(). read() checks the entity id, resolves music and voice file names through
 * MusicFolder.soundFor, parses the phases and playback settings, and then stores the Track. Most
 * bad input is logged and skipped rather than thrown, so one broken entry does not drop the
 * others. When the file is missing, a starter template is written and the map stays empty until
 * the next load.
 */
package com.od105.bossmusic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.od105.bossmusic.Track.AudioFile;
import com.od105.bossmusic.Track.Phase;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.slf4j.Logger;

/**
 * tracks.json read into memory, keyed by entity id.
 */
public final class TrackList {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String FILE_NAME = "tracks.json";

    /**
     * Keyed by entity id. When several entries name the same entity, the last one wins.
     */
    private final Map<ResourceLocation, Track> byEntity = new HashMap<>();

    /**
     * Returns the live map rather than a copy, so holders see it cleared and refilled by each
     * later load.
     */
    public Map<ResourceLocation, Track> byEntity() {
        return byEntity;
    }

    public boolean isEmpty() {
        return byEntity.isEmpty();
    }

    /**
     * Clearing first means a missing or unparsable file leaves no tracks at all instead of stale
     * ones from an earlier load.
     */
    public void load(MusicFolder folder) {
        byEntity.clear();
        Path file = folder.root().resolve(FILE_NAME);
        if (!Files.exists(file)) {
            writeTemplate(file);
            return;
        }

        JsonObject root;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // A top-level value that is not an object, such as an array, makes getAsJsonObject
            // throw; that is caught below and reported as invalid json.
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            LOGGER.error("[{}] {} is not valid json, no boss music will play", "bossmusic", FILE_NAME, e);
            return;
        }

        // The pattern match gives null both when the key is absent and when it holds a non-array,
        // for example "tracks": {}.
        JsonArray tracks = root.get("tracks") instanceof JsonArray array ? array : null;
        if (tracks == null) {
            LOGGER.warn("[{}] {} has no \"tracks\" list", "bossmusic", FILE_NAME);
            return;
        }

        for (JsonElement element : tracks) {
            read(element, folder);
        }

        LOGGER.info("[{}] {} track(s) ready", "bossmusic", byEntity.size());
    }

    /** Loads tracks from the given configuration entries instead of tracks.json. */
    public void loadConfiguration(MusicFolder folder, Iterable<JsonObject> entries) {
        // Same reset as load(), but no file is read and no template is written.
        byEntity.clear();
        for (JsonObject entry : entries) {
            read(entry, folder);
        }
        LOGGER.info("[{}] {} track(s) ready from Configuration", "bossmusic", byEntity.size());
    }

    private void read(JsonElement element, MusicFolder folder) {
        JsonObject entry;
        String entityId;
        try {
            entry = element.getAsJsonObject();
            // A non-object element or a missing "entity" key throws here and skips only this
            // entry.
            entityId = entry.get("entity").getAsString();
        } catch (RuntimeException e) {
            LOGGER.warn("[{}] Skipping a malformed entry in {}: {}", "bossmusic", FILE_NAME, element);
            return;
        }

        // A null result from m_135820_ is treated as an invalid id.
        ResourceLocation entity = ResourceLocation.m_135820_(entityId);
        if (entity == null) {
            LOGGER.warn("[{}] '{}' is not a valid entity id, skipping", "bossmusic", entityId);
            return;
        }

        List<AudioFile> musicOptions = resolveFiles(strings(entry, "music"), folder, "Music", entityId);
        // An entry whose music files all fail to resolve is dropped, because Track.selectForPhase
        // indexes into a music pool that must not be empty.
        if (musicOptions.isEmpty()) {
            LOGGER.warn("[{}] No playable music is configured for {}, skipping the entry", "bossmusic", entityId);
            return;
        }

        List<String> voiceFiles = strings(entry, "voice");
        if (voiceFiles.isEmpty()) {
            // "intro" is accepted as an alternative key.
            voiceFiles = strings(entry, "intro");
        }
        List<AudioFile> voiceOptions = resolveFiles(voiceFiles, folder, "Voice", entityId);
        List<Phase> phases = phases(entry, folder, entityId);
        // The first resolved files fill the default file and sound fields; selectForEncounter
        // later replaces them with random picks from the pools.
        AudioFile music = musicOptions.get(0);
        AudioFile voice = voiceOptions.isEmpty() ? null : voiceOptions.get(0);

        // Volumes are clamped to 0..1, so 1.5 becomes 1.0. Radius is not clamped, and fades are
        // truncated by the int cast, so 40.9 becomes 40. Line of sight defaults to false and
        // mute_other_music defaults to true.
        Track track = new Track(
                entity,
                music.file(),
                music.sound(),
                musicOptions,
                voice == null ? null : voice.file(),
                voice == null ? null : voice.sound(),
                voiceOptions,
                phases,
                PlaybackSettings.read(entry, "music", PlaybackSettings.Mode.LOOP, 30),
                PlaybackSettings.read(entry, "voice", PlaybackSettings.Mode.ONCE, 30),
                (float) Math.max(0.0, Math.min(1.0, number(entry, "voice_volume", Track.DEFAULT_VOICE_VOLUME))),
                category(entry, "voice_category", Track.DEFAULT_VOICE_SOURCE, entityId),
                number(entry, "radius", Track.DEFAULT_RADIUS),
                (float) Math.max(0.0, Math.min(1.0, number(entry, "volume", Track.DEFAULT_VOLUME))),
                category(entry, "category", Track.DEFAULT_SOURCE, entityId),
                (int) number(entry, "fade_in", Track.DEFAULT_FADE_IN),
                (int) number(entry, "fade_out", Track.DEFAULT_FADE_OUT),
                entry.has("require_line_of_sight") && entry.get("require_line_of_sight").getAsBoolean(),
                !entry.has("mute_other_music") || entry.get("mute_other_music").getAsBoolean());

        // put returns the earlier Track for the same entity, so a non-null result means a
        // duplicate was replaced.
        if (byEntity.put(entity, track) != null) {
            LOGGER.warn("[{}] {} is listed twice, keeping the last one", "bossmusic", entityId);
        }
    }

    /**
     * Compares the name case-insensitively against each SoundSource's m_12676_() string; unknown
     * names fall back with a warning.
     */
    static SoundSource category(JsonObject entry, String key, SoundSource fallback, String entityId) {
        if (!entry.has(key)) return fallback;
        String name = entry.get(key).getAsString();
        for (SoundSource source : SoundSource.values()) {
            if (source.m_12676_().equalsIgnoreCase(name)) return source;
        }
        LOGGER.warn("[{}] '{}' is not a sound category for {}, falling back to {} for {}",
                "bossmusic", name, key, fallback.m_12676_(), entityId);
        return fallback;
    }

    /** Reads {@code key} as either one file name or a list of file names. */
    static List<String> strings(JsonObject entry, String key) {
        List<String> values = new ArrayList<>();
        try {
            if (!entry.has(key) || entry.get(key).isJsonNull()) return values;
            JsonElement element = entry.get(key);
            if (element.isJsonArray()) {
                for (JsonElement item : element.getAsJsonArray()) addString(values, item);
            } else {
                addString(values, element);
            }
        } catch (RuntimeException e) {
            LOGGER.warn("[{}] '{}' must be a file name or a list of file names", "bossmusic", key);
        }
        return values;
    }

    private static void addString(List<String> values, JsonElement element) {
        // Trims each value and drops blanks and repeats while keeping order, so [" a.ogg",
        // "a.ogg", ""] becomes ["a.ogg"].
        String value = element.getAsString().trim();
        if (!value.isEmpty() && !values.contains(value)) values.add(value);
    }

    /**
     * Keeps the input order; names the folder cannot map are warned about and dropped, so the
     * result may be empty.
     */
    static List<AudioFile> resolveFiles(List<String> files, MusicFolder folder,
                                                String kind, String entityId) {
        List<AudioFile> resolved = new ArrayList<>();
        for (String file : files) {
            ResourceLocation sound = folder.soundFor(file);
            if (sound == null) {
                LOGGER.warn("[{}] {} '{}' is not in {}; ignoring it for {}",
                        "bossmusic", kind, file, folder.musicDir(), entityId);
                continue;
            }
            resolved.add(new AudioFile(file, sound));
        }
        return resolved;
    }

    private static List<Phase> phases(JsonObject entry, MusicFolder folder, String entityId) {
        List<Phase> phases = new ArrayList<>();
        if (!entry.has("phases")) return phases;
        JsonElement phaseElement = entry.get("phases");
        if (!phaseElement.isJsonArray()) {
            LOGGER.warn("[{}] 'phases' for {} must be a list", "bossmusic", entityId);
            return phases;
        }

        for (JsonElement element : phaseElement.getAsJsonArray()) {
            try {
                JsonObject phase = element.getAsJsonObject();
                // These flags tell an absent key apart from a present but invalid one, since both
                // readers return NaN or null. A phase with "health_below": 150 and a valid "when"
                // is therefore dropped rather than kept as a data-only phase.
                boolean requestsHealth = phase.has("health_below") || phase.has("health");
                boolean requestsSyncedData = phase.has("when");
                double threshold = readHealthThreshold(phase, entityId, element);
                Track.SyncedDataCondition condition = readSyncedDataCondition(phase, entityId, element);
                if ((requestsHealth && Double.isNaN(threshold))
                        || (requestsSyncedData && condition == null)) {
                    continue;
                }
                // Neither condition was given, so the phase would have nothing to match on.
                if (Double.isNaN(threshold) && condition == null) {
                    LOGGER.warn("[{}] Phase for {} needs health_below and/or a synced-data 'when' condition; skipping {}",
                            "bossmusic", entityId, element);
                    continue;
                }

                List<AudioFile> music = resolveFiles(strings(phase, "music"), folder, "Phase music", entityId);
                if (music.isEmpty()) {
                    LOGGER.warn("[{}] Phase for {} has no playable music, skipping it", "bossmusic", entityId);
                    continue;
                }
                List<String> voiceFiles = strings(phase, "voice");
                if (voiceFiles.isEmpty()) voiceFiles = strings(phase, "intro");
                List<AudioFile> voices = resolveFiles(voiceFiles, folder, "Phase voice", entityId);
                // A NaN threshold is stored as is; Phase.matches reads NaN as "no health check".
                phases.add(new Phase(threshold, condition, music, voices));
            } catch (RuntimeException e) {
                LOGGER.warn("[{}] Skipping a malformed phase for {}: {}", "bossmusic", entityId, element);
            }
        }
        // Sorts only when no phase has a "when" condition; otherwise the configured order is kept.
        // A list of 0.25, 0.75, 0.5 becomes 0.75, 0.5, 0.25, and an empty list passes allMatch and
        // stays empty.
        if (phases.stream().allMatch(candidate -> candidate.when() == null)) {
            // Health-only phases are ordered from the highest threshold down.
            phases.sort(Comparator.comparingDouble(Phase::healthBelow).reversed());
        }
        return phases;
    }

    /**
     * "health_below" wins over "health". A non-numeric value throws, and the phases loop treats
     * that as a malformed phase.
     */
    private static double readHealthThreshold(JsonObject phase, String entityId, JsonElement original) {
        if (!phase.has("health_below") && !phase.has("health")) return Double.NaN;
        double threshold = phase.has("health_below")
                ? phase.get("health_below").getAsDouble()
                : phase.get("health").getAsDouble();
        // Values above 1 up to 100 are read as percentages, so 50 becomes 0.5. Exactly 1.0 is not
        // divided and is rejected below, and 100 becomes 1.0 and is rejected too.
        if (threshold > 1.0 && threshold <= 100.0) threshold /= 100.0;
        if (threshold <= 0.0 || threshold >= 1.0) {
            LOGGER.warn("[{}] Phase health threshold for {} must be between 0 and 1 (or 1 and 100): {}",
                    "bossmusic", entityId, original);
            return Double.NaN;
        }
        return threshold;
    }

    private static Track.SyncedDataCondition readSyncedDataCondition(
            JsonObject phase, String entityId, JsonElement original) {
        if (!phase.has("when")) return null;
        try {
            JsonObject when = phase.getAsJsonObject("when");
            int dataId = when.get("data_id").getAsInt();
            // Out-of-range ids are rejected here; ids that are in range but absent on the entity
            // make SyncedDataInspector.value return null, so the condition does not match.
            if (dataId < 0 || dataId > 254) {
                throw new IllegalArgumentException("data_id outside 0..254");
            }
            // The type is trimmed, and a blank type is ignored when matching. "equals" is not
            // trimmed and must match the value text exactly.
            String type = when.has("type") ? when.get("type").getAsString().trim() : null;
            String expected = when.get("equals").getAsString();
            return new Track.SyncedDataCondition(dataId, type, expected);
        } catch (RuntimeException exception) {
            LOGGER.warn("[{}] Invalid synced-data condition for {}: {} ({})",
                    "bossmusic", entityId, original, exception.getMessage());
            return null;
        }
    }

    /**
     * A missing key or a non-numeric value gives the fallback, so "radius": "far" gives 48.0;
     * numeric strings such as "12" still parse.
     */
    static double number(JsonObject entry, String key, double fallback) {
        try {
            return entry.has(key) ? entry.get(key).getAsDouble() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Writes a starter file with help text and an example entry. */
    private void writeTemplate(Path file) {
        // The "_help" array is never read back, since load() only reads "tracks". The example
        // entry loads on the next reload only if warden.ogg resolves in the music folder.
        JsonObject root = new JsonObject();

        JsonArray help = new JsonArray();
        help.add("Drop .ogg files into the music folder next to this file, then list them here.");
        help.add("entity: the entity id of the boss, e.g. cataclysm:ender_guardian. /bossmusic here prints the ids around you.");
        help.add("music: one file name or a list of .ogg files; one is chosen randomly per encounter");
        help.add("voice: optional file name or list of .ogg introductions; one is chosen randomly per encounter");
        help.add("music_mode / voice_mode: loop, once or interval. Defaults are loop for music and once for voice.");
        help.add("music_interval_seconds / voice_interval_seconds: pause after an interval-mode file ends (default 30 seconds)");
        help.add("phases: optional ordered list with health_below and/or a synced-data 'when' condition, music and optional voice; phases only advance during a fight");
        help.add("Run /bossmusic debug while looking at a boss before and after it changes phase; click a changed value to copy its JSON condition.");
        help.add("voice_volume: 0.0 to 1.0 (default 1.0)");
        help.add("voice_category: volume slider used by the introduction (default voice)");
        help.add("radius: blocks away the boss can be before the track starts (default 48)");
        help.add("volume: 0.0 to 1.0, multiplied by your own slider for the category (default 1.0)");
        help.add("category: which volume slider it obeys - music, record, master, ambient... (default music). Use record if you keep Music at zero.");
        help.add("fade_in / fade_out: ticks spent ramping the volume, 20 ticks = 1 second (default 40 / 60)");
        help.add("require_line_of_sight: true to wait until you can actually see the boss (default false)");
        help.add("mute_other_music: silences the mod's own fight music and any other music while yours plays (default true)");
        help.add("Run /bossmusic reload after editing.");
        root.add("_help", help);

        JsonObject example = new JsonObject();
        example.addProperty("entity", "minecraft:warden");
        example.addProperty("music", "warden.ogg");
        example.addProperty("music_mode", "loop");
        example.addProperty("radius", 48);
        example.addProperty("volume", 1.0);

        JsonArray tracks = new JsonArray();
        tracks.add(example);
        root.add("tracks", tracks);

        // A write failure is only logged, and the next load will try writing the template again.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
            LOGGER.info("[{}] Wrote a starter {} to {}", "bossmusic", FILE_NAME, file);
        } catch (IOException e) {
            LOGGER.error("[{}] Could not write {}", "bossmusic", file, e);
        }
    }
}
