// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.sounds.SoundSource;

import org.slf4j.Logger;

/**
 * Plays sounds through the sounds.json files of the selected packs, with no audio output: a sound
 * plays until stopped, and one that does not loop ends after the length of its Ogg file.
 * minecraft: sounds stand for vanilla assets, always known, and play until stopped.
 */
public class SoundManager {
    /**
     * Keeps the sound events that reload builds and the playing sounds with their ticks left, a
     * map that play fills, tick counts down and the stop methods empty.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    private final List<SoundEventListener> listeners = new ArrayList<>();
    private final Map<ResourceLocation, WeighedSoundEvents> events = new HashMap<>();
    private final List<PackResources> packs = new ArrayList<>();
    /** Playing sounds with the ticks left for the ones that end by themselves (-1: until stopped). */
    private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();

    /** Reads sounds.json from every pack, bottom to top, so a higher pack replaces an event. */
    public void reload(List<PackResources> selected) {
        events.clear(); packs.clear(); packs.addAll(selected);
        for (PackResources pack : selected) {
            for (String namespace : pack.m_5698_(PackType.CLIENT_RESOURCES)) {
                IoSupplier<InputStream> file = pack.m_214146_(PackType.CLIENT_RESOURCES, new ResourceLocation(namespace, "sounds.json"));
                if (file == null) continue;
                try (InputStream in = file.get()) {
                    JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    root.entrySet().forEach(entry -> {
                        List<ResourceLocation> sounds = new ArrayList<>();
                        for (JsonElement sound : entry.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                            // Only each entry's name is kept; Minecraft also reads its weight,
                            // volume, pitch and stream flags.
                            sounds.add(new ResourceLocation(sound.isJsonObject() ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString()));
                        }
                        ResourceLocation id = new ResourceLocation(namespace, entry.getKey());
                        // The event here always replaces one from a lower pack, whereas Minecraft
                        // adds the sounds to it unless the entry sets replace.
                        events.put(id, new WeighedSoundEvents(id, sounds));
                    });
                } catch (IOException | RuntimeException e) {
                    LOGGER.warn("Invalid {} in pack {}", file, pack.m_5542_(), e);
                }
            }
        }
    }

    public void m_120367_(SoundInstance sound) {
        ResourceLocation id = sound.m_7904_();
        WeighedSoundEvents event = id.m_135827_().equals("minecraft") ? new WeighedSoundEvents(id, List.of(id)) : events.get(id);
        if (event == null) { LOGGER.warn("Unable to play unknown soundEvent: {}", id); return; }
        if (sound.m_7769_() <= 0.0F && !sound.m_7784_()) { LOGGER.debug("Skipped playing sound {}, volume was zero.", id); return; }
        int ticks = -1;
        if (!id.m_135827_().equals("minecraft")) {
            // The first listed file alone sets the length; Minecraft picks one of the event's
            // sounds at random, by weight, for each play.
            ResourceLocation file = event.sounds().get(0);
            Double seconds = length(new ResourceLocation(file.m_135827_(), "sounds/" + file.m_135815_() + ".ogg"));
            if (seconds == null) return;
            if (!sound.m_7775_()) ticks = (int) Math.ceil(seconds * 20.0);
        }
        playing.put(sound, ticks);
        System.out.println(String.format(Locale.ROOT, "[sound] play %s (%s, volume %.2f%s)", id, sound.m_8070_().m_12676_(), sound.m_7769_(),
            sound.m_7775_() ? ", loop" : ticks < 0 ? "" : ", " + ticks + " ticks"));
        listeners.forEach(listener -> listener.m_6985_(sound, event));
    }

    /** Length in seconds of an Ogg Vorbis file: last page's granule position over the sample rate. */
    @Nullable private Double length(ResourceLocation location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            IoSupplier<InputStream> file = packs.get(i).m_214146_(PackType.CLIENT_RESOURCES, location);
            if (file == null) continue;
            try (InputStream in = file.get()) {
                byte[] data = in.readAllBytes();
                int header = 27 + (data[26] & 0xFF);
                if (!new String(data, 0, 4, StandardCharsets.US_ASCII).equals("OggS") || data[header] != 1
                    || !new String(data, header + 1, 6, StandardCharsets.US_ASCII).equals("vorbis")) throw new IOException("not Ogg Vorbis");
                long rate = little(data, header + 12, 4);
                for (int at = data.length - 27; at >= 0; at--) {
                    if (data[at] == 'O' && data[at + 1] == 'g' && data[at + 2] == 'g' && data[at + 3] == 'S') return little(data, at + 6, 8) / (double) rate;
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Failed to open stream {}: {}", location, e.toString());
                return null;
            }
        }
        LOGGER.warn("File {} does not exist, cannot play it", location);
        return null;
    }

    private static long little(byte[] data, int at, int count) {
        long value = 0;
        for (int i = count - 1; i >= 0; i--) value = (value << 8) | (data[at + i] & 0xFF);
        return value;
    }

    public void m_120374_(SoundEventListener listener) { listeners.add(listener); }
    public boolean m_120403_(SoundInstance sound) { return playing.containsKey(sound); }
    public void m_120399_(SoundInstance sound) { if (playing.remove(sound) != null) System.out.println("[sound] stop " + sound.m_7904_()); }

    /** Stops the sounds of one id and/or one category; null matches any. */
    public void m_120386_(@Nullable ResourceLocation id, @Nullable SoundSource source) {
        List.copyOf(playing.keySet()).stream()
            .filter(sound -> (id == null || id.equals(sound.m_7904_())) && (source == null || source == sound.m_8070_()))
            .forEach(this::m_120399_);
    }

    /** One client tick: tickable sounds tick and leave when stopped; the others end after their length. */
    public void tick() {
        for (Map.Entry<SoundInstance, Integer> entry : List.copyOf(playing.entrySet())) {
            SoundInstance sound = entry.getKey();
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.m_7801_()) tickable.m_7788_();
                if (tickable.m_7801_()) { m_120399_(sound); continue; }
            }
            if (entry.getValue() > 0 && playing.containsKey(sound)) playing.put(sound, entry.getValue() - 1);
            else if (entry.getValue() == 0 && playing.remove(sound) != null) System.out.println("[sound] end " + sound.m_7904_());
        }
    }

    /** The host's "sounds" line. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        playing.keySet().forEach(sound -> lines.add(String.format(Locale.ROOT, "%s (%s, volume %.2f%s)", sound.m_7904_(),
            sound.m_8070_().m_12676_(), sound.m_7769_(), sound.m_7775_() ? ", loop" : "")));
        return lines;
    }
}
