package com.od105.bossmusic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.slf4j.Logger;

/**
 * structures.json read into memory, keyed by structure id.
 */
public final class StructureTrackList {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "structures.json";

    /**
     * Keeps file order, because the subscription sends these ids first and the server's cap keeps
     * the earliest ones.
     */
    private final Map<ResourceLocation, StructureTrack> entries = new LinkedHashMap<>();

    /**
     * The live map, refilled by every load.
     */
    public Map<ResourceLocation, StructureTrack> entries() {
        return entries;
    }

    public void load(MusicFolder folder) {
        entries.clear();
        Path file = folder.root().resolve(FILE_NAME);
        if (!Files.exists(file)) {
            writeTemplate(file);
            return;
        }

        JsonObject root;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            LOGGER.error("[{}] {} is not valid json, no structure music will play", "bossmusic", FILE_NAME, e);
            return;
        }

        JsonArray structures = root.get("structures") instanceof JsonArray array ? array : null;
        if (structures == null) {
            LOGGER.warn("[{}] {} has no \"structures\" list", "bossmusic", FILE_NAME);
            return;
        }
        for (JsonElement element : structures) {
            read(element, folder);
        }
        LOGGER.info("[{}] {} structure track(s) ready", "bossmusic", entries.size());
    }

    /**
     * A wrongly typed field drops the whole entry with a warning; the other entries still load.
     */
    private void read(JsonElement element, MusicFolder folder) {
        try {
            JsonObject entry = element.getAsJsonObject();
            String structureId = entry.get("structure").getAsString();
            ResourceLocation structure = ResourceLocation.m_135820_(structureId);
            if (structure == null) {
                LOGGER.warn("[{}] '{}' is not a valid structure id, skipping", "bossmusic", structureId);
                return;
            }
            List<StructureTrack.Audio> music = audio(entry, "music", folder, "Music", structureId);
            List<StructureTrack.Audio> narration = audio(entry, "narration", folder, "Narration", structureId);
            if (music.isEmpty() && narration.isEmpty()) {
                LOGGER.warn("[{}] No playable music or narration is configured for {}, skipping the entry", "bossmusic", structureId);
                return;
            }

            StructureTrack track = new StructureTrack(
                    structure,
                    music,
                    narration,
                    PlaybackSettings.read(entry, "music", PlaybackSettings.Mode.LOOP, 30),
                    PlaybackSettings.read(entry, "narration", PlaybackSettings.Mode.ONCE, 30),
                    (float) Math.max(0.0, Math.min(1.0, TrackList.number(entry, "volume", 1.0))),
                    TrackList.category(entry, "category", SoundSource.MUSIC, structureId),
                    (float) Math.max(0.0, Math.min(1.0, TrackList.number(entry, "narration_volume", 1.0))),
                    TrackList.category(entry, "narration_category", SoundSource.VOICE, structureId),
                    (int) TrackList.number(entry, "fade_in", Track.DEFAULT_FADE_IN),
                    (int) TrackList.number(entry, "fade_out", Track.DEFAULT_FADE_OUT),
                    !entry.has("mute_other_music") || entry.get("mute_other_music").getAsBoolean());
            // The last entry for a structure wins, as in tracks.json.
            if (entries.put(structure, track) != null) {
                LOGGER.warn("[{}] {} is listed twice, keeping the last one", "bossmusic", structureId);
            }
        } catch (RuntimeException e) {
            LOGGER.warn("[{}] Skipping a malformed entry in {}: {}", "bossmusic", FILE_NAME, element);
        }
    }

    /** The files of one key, resolved and read with TrackList's helpers. */
    private static List<StructureTrack.Audio> audio(JsonObject entry, String key, MusicFolder folder, String kind, String structureId) {
        return TrackList.resolveFiles(TrackList.strings(entry, key), folder, kind, structureId).stream()
                .map(file -> new StructureTrack.Audio(file.file(), file.sound())).toList();
    }

    /**
     * "_help" and "_example" are never read, so the example stays inactive until copied into
     * "structures".
     */
    private static void writeTemplate(Path file) {
        JsonObject root = new JsonObject();
        JsonArray help = new JsonArray();
        help.add("Music and narration play while you are inside a listed structure. The server must have Boss Music too, since only it knows where structures are.");
        help.add("structure: the structure id, e.g. minecraft:ancient_city. /bossmusic structure shows the listed structure you are in.");
        help.add("music / narration: one .ogg file name or a list; one is chosen randomly each time it plays. An entry needs at least one of them.");
        help.add("music_mode / narration_mode: loop, once or interval. Defaults are loop for music and once for narration.");
        help.add("music_interval_seconds / narration_interval_seconds: pause after an interval-mode file ends (default 30 seconds)");
        help.add("volume / narration_volume: 0.0 to 1.0 (default 1.0)");
        help.add("category / narration_category: which volume slider it obeys (default music / voice)");
        help.add("fade_in / fade_out: ticks spent ramping the music volume, 20 ticks = 1 second (default 40 / 60)");
        help.add("mute_other_music: silences other music while the structure music plays (default true)");
        help.add("Boss music and rule-pack music take precedence over structure music. Run /bossmusic reload after editing.");
        root.add("_help", help);

        JsonObject example = new JsonObject();
        example.addProperty("structure", "minecraft:ancient_city");
        example.addProperty("music", "ancient_city.ogg");
        example.addProperty("music_mode", "loop");
        example.addProperty("narration", "ancient_city_intro.ogg");
        example.addProperty("narration_mode", "once");
        example.addProperty("volume", 1.0);
        root.add("_example", example);

        root.add("structures", new JsonArray());
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
            LOGGER.info("[{}] Wrote a starter {} to {}", "bossmusic", FILE_NAME, file);
        } catch (IOException e) {
            LOGGER.error("[{}] Could not write {}", "bossmusic", file, e);
        }
    }
}
