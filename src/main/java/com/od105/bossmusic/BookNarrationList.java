/*
 * Loads book narration rules into an ordered list and reports the first rule that matches an
 * opened book. The rules come either from books.json in the music folder or from configuration
 * objects. Both load and loadConfiguration clear the list and pass each JSON entry through read,
 * which checks the match fields, resolves audio files against the folder, clamps volume, reads
 * playback settings and then appends. Bad entries are logged and skipped instead of aborting the
 * load. A missing file gets a starter template written and leaves the list empty until the next
 * load.
 */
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
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.slf4j.Logger;

public final class BookNarrationList {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing only affects the starter template written by writeTemplate.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "books.json";

    /**
     * Backing list rebuilt on every load, in the order the entries appear; only read appends to
     * it.
     */
    private final List<BookNarration> entries = new ArrayList<>();

    /**
     * Returns an unmodifiable snapshot, so callers cannot change the list and a copy already
     * handed out is not altered by a later reload.
     */
    public List<BookNarration> entries() {
        return List.copyOf(entries);
    }

    public void load(MusicFolder folder) {
        // Clearing first means every early return below leaves no narrations rather than stale
        // ones from a previous load.
        entries.clear();
        Path file = folder.root().resolve(FILE_NAME);
        if (!Files.exists(file)) {
            // The template holds an empty books array, so narration stays off until the file is
            // edited and reloaded.
            writeTemplate(file);
            return;
        }

        JsonObject root;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // getAsJsonObject throws for a top-level array or primitive, and that RuntimeException
            // is caught here together with parse and IO errors.
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("[{}] {} is not valid JSON; book narration is disabled", BossMusic.MODID, FILE_NAME, exception);
            return;
        }

        // This is null when the "books" key is absent or does not hold a list.
        JsonArray books = root.get("books") instanceof JsonArray array ? array : null;
        if (books == null) {
            LOGGER.warn("[{}] {} has no 'books' list", BossMusic.MODID, FILE_NAME);
            return;
        }
        // Each element is read on its own; read logs and skips a malformed element without
        // stopping the rest.
        for (JsonElement element : books) {
            read(element, folder);
        }
        LOGGER.info("[{}] {} book narration(s) ready", BossMusic.MODID, entries.size());
    }

    /**
     * Same per-entry handling as load, but the entries arrive already parsed, so no file is read
     * and no template is written.
     */
    public void loadConfiguration(MusicFolder folder, Iterable<JsonObject> configuredEntries) {
        entries.clear();
        for (JsonObject entry : configuredEntries) {
            read(entry, folder);
        }
        LOGGER.info("[{}] {} book narration(s) ready from Configuration", BossMusic.MODID, entries.size());
    }

    /**
     * Returns the first entry whose matches accepts the book, or null when none does; because the
     * order follows the source list, an earlier rule shadows any later rule that would also match.
     */
    @Nullable
    public BookNarration find(LegacyBookContent content, boolean filtered) {
        for (BookNarration entry : entries) {
            if (entry.matches(content, filtered)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * At least one of title, author and text_contains must be present and non-blank. Any
     * RuntimeException from a wrong JSON type, such as an object where a string is expected, drops
     * the whole entry with a warning.
     */
    private void read(JsonElement element, MusicFolder folder) {
        try {
            JsonObject json = element.getAsJsonObject();
            String title = optionalString(json, "title");
            String author = optionalString(json, "author");
            String text = optionalString(json, "text_contains");
            if (title == null && author == null && text == null) {
                LOGGER.warn("[{}] A book narration needs title, author and/or text_contains: {}", BossMusic.MODID, element);
                return;
            }

            List<BookNarration.Audio> audio = new ArrayList<>();
            // Filenames the folder cannot resolve are dropped one by one, and the entry survives
            // if at least one resolves; for example, ["a.ogg","missing.ogg"] keeps only a.ogg.
            for (String file : strings(json, "audio")) {
                ResourceLocation sound = folder.soundFor(file);
                if (sound == null) {
                    LOGGER.warn("[{}] Book narration '{}' is not in {}; ignoring it", BossMusic.MODID, file, folder.musicDir());
                    continue;
                }
                audio.add(new BookNarration.Audio(file, sound));
            }
            if (audio.isEmpty()) {
                LOGGER.warn("[{}] Book narration has no playable audio: {}", BossMusic.MODID, element);
                return;
            }

            // Clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0; a missing or non-numeric
            // value gives 1.0.
            float volume = (float) Math.max(0.0, Math.min(1.0, number(json, "volume", 1.0)));
            // A category name that matches no SoundSource falls back to VOICE.
            SoundSource source = category(json, "category", SoundSource.VOICE);
            // An absent key means the narration stops when the book closes.
            boolean stopOnClose = !json.has("stop_on_close") || json.get("stop_on_close").getAsBoolean();
            PlaybackSettings playback = PlaybackSettings.read(
                json, "playback", PlaybackSettings.Mode.ONCE, 30);
            entries.add(new BookNarration(title, author, text, audio, playback, volume, source, stopOnClose));
        } catch (RuntimeException exception) {
            LOGGER.warn("[{}] Skipping malformed book narration: {}", BossMusic.MODID, element);
        }
    }

    /**
     * Accepts a single string or an array of them, trims each value and drops blank ones. In
     * arrays, duplicates keep only their first occurrence, so [" a.ogg","a.ogg",""] becomes
     * ["a.ogg"]. A missing or null key yields an empty list, which read then treats as having no
     * playable audio.
     */
    private static List<String> strings(JsonObject json, String key) {
        List<String> values = new ArrayList<>();
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return values;
        }
        JsonElement element = json.get(key);
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                String value = item.getAsString().trim();
                if (!value.isEmpty() && !values.contains(value)) {
                    values.add(value);
                }
            }
        } else {
            String value = element.getAsString().trim();
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Whitespace-only values become null, so "title": "  " counts as not supplied and does not
     * satisfy the match-field check in read.
     */
    @Nullable
    private static String optionalString(JsonObject json, String key) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return null;
        }
        String value = json.get(key).getAsString().trim();
        return value.isEmpty() ? null : value;
    }

    /**
     * Unlike the other helpers, this swallows type errors, so a value like "loud" quietly yields
     * the fallback instead of skipping the entry.
     */
    private static double number(JsonObject json, String key, double fallback) {
        try {
            return json.has(key) ? json.get(key).getAsDouble() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Compares the requested text, ignoring case, against the name string of each SoundSource, so
     * "VOICE" and "voice" both resolve; an object or array value throws, and read skips the entry.
     */
    private static SoundSource category(JsonObject json, String key, SoundSource fallback) {
        if (!json.has(key)) {
            return fallback;
        }
        String requested = json.get(key).getAsString();
        for (SoundSource source : SoundSource.values()) {
            if (source.m_12676_().equalsIgnoreCase(requested)) {
                return source;
            }
        }
        return fallback;
    }

    /**
     * The _help and _example keys are never read back by load; only books is. A write failure is
     * only logged, and the list simply stays empty.
     */
    private static void writeTemplate(Path file) {
        JsonObject root = new JsonObject();
        JsonArray help = new JsonArray();
        help.add("Narration starts when a matching signed/written book is opened, including books on lecterns.");
        help.add("Match with title, author and/or text_contains. Supplied match fields must all match.");
        help.add("audio accepts one .ogg filename or a list; one is selected randomly each time the book is opened.");
        help.add("playback_mode accepts loop, once or interval; playback_interval_seconds is the pause after the file ends.");
        help.add("Files go in the same music folder used by boss tracks. Run /bossmusic reload after editing.");
        root.add("_help", help);

        JsonObject example = new JsonObject();
        example.addProperty("title", "The Fall of the Kingdom");
        example.addProperty("author", "Royal Archivist");
        example.addProperty("audio", "kingdom_narration.ogg");
        example.addProperty("playback_mode", "once");
        example.addProperty("category", "voice");
        example.addProperty("stop_on_close", true);
        root.add("_example", example);

        root.add("books", new JsonArray());
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
            LOGGER.info("[{}] Wrote a starter {} to {}", BossMusic.MODID, FILE_NAME, file);
        } catch (IOException exception) {
            LOGGER.error("[{}] Could not write {}", BossMusic.MODID, file, exception);
        }
    }
}
