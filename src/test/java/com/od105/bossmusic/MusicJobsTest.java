/*
 * Runs the console game with one rule pack of three rain rules and a tracks file holding a blaze
 * track played once and a ghast track that points at an .mp3. The first test steps ticks through
 * rain, night and day to check which rule wins its group, how outros, stingers and fades follow,
 * and how ducking lowers another group's volume. The second test inspects the pack that serves the
 * music folder as game resources. The output of start is kept because the resource reload happens
 * during start.
 */
package com.od105.bossmusic;

import static com.od105.bossmusic.Game.has;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What plays by itself: rule packs and the music pack; each test keeps to its own spot and leaves the game quiet. */
class MusicJobsTest {
    @TempDir static Path dir;
    static Game g;
    static String started;

    @BeforeAll
    static void start() {
        // Clip One.ogg lies under Sub Dir, so its id is sub_dir/clip_one, and with music_mode once
        // its 1.5 seconds show as 30 ticks. Storm's 0.1 s delay is 2 ticks and its minimum of 1 s
        // is 20 ticks.
        g = new Game(dir).ogg("Sub Dir/Clip One.ogg", 1.5).ogg("calm.ogg", 5).ogg("storm.ogg", 5).ogg("wind.ogg", 5).ogg("sting.ogg", 0.5).ogg("out.ogg", 0.5)
            .file("music/old.mp3", "not ogg")
            .file("tracks.json", "{\"tracks\":[{\"entity\":\"minecraft:blaze\",\"music\":\"Clip One.ogg\",\"music_mode\":\"once\",\"fade_in\":0,\"fade_out\":0},"
                + "{\"entity\":\"minecraft:ghast\",\"music\":\"old.mp3\"}]}")
            .file("packs/w.json", "{\"pack\":{\"id\":\"w\"},\"rules\":["
                + "{\"id\":\"rain\",\"when\":{\"weather\":\"rain\"},\"audio\":{\"body\":\"calm.ogg\",\"outro\":\"out.ogg\",\"fade_in\":0,\"fade_out\":4}},"
                + "{\"id\":\"storm\",\"priority\":10,\"activation_delay_seconds\":0.1,\"minimum_active_seconds\":1,\"when\":{\"weather\":\"rain\",\"time_after\":13000},"
                + "\"audio\":{\"body\":\"storm.ogg\",\"stinger\":\"sting.ogg\",\"subtitle\":\"Storm!\",\"fade_in\":0,\"fade_out\":4,\"duck_groups\":[\"air\"],\"duck_volume\":0.25}},"
                + "{\"id\":\"wind\",\"exclusive_group\":\"air\",\"when\":{\"weather\":\"rain\"},"
                + "\"audio\":{\"body\":[\"gone.ogg\",\"wind.ogg\"],\"category\":\"ambient\",\"mute_other_music\":false,\"fade_in\":0,\"fade_out\":4}}]}");
        started = g.start();
    }

    @Test
    void rulePacksPlayByPriorityWithStagesDuckingAndSubtitles() {
        // On the first rainy tick, rain takes the music category and stops the game music, while
        // wind plays in ambient with mute_other_music false; of its two bodies, wind.ogg is the
        // one heard.
        has(g.run("play minecraft:music.game music", "set weather rain", "tick"), "[sound] stop minecraft:music.game",
            "[sound] play bossmusic:calm (music, volume 1.00, loop)", "[sound] play bossmusic:wind (ambient, volume 1.00, loop)");
        // storm outranks rain in their group once it has matched for more than its 2 ticks of delay.
        String delay = g.run("set time 14000", "tick 2");
        assertFalse(delay.contains("storm"), delay);
        // On the third night tick storm wins: rain hands over through its 0.5 s outro, 10 ticks,
        // and storm starts with its subtitle and stinger.
        has(g.run("tick"), "[sound] play bossmusic:out (music, volume 1.00, 10 ticks)",
            "[sound] play bossmusic:storm (music, volume 1.00, loop)", "[action bar] Storm!", "[sound] play bossmusic:sting");
        // Four more ticks finish rain's fade_out of 4, so calm stops, and storm's duck_groups
        // lowers the air group, where wind plays, to 0.25.
        has(g.run("tick 4", "sounds"), "[sound] stop bossmusic:calm", "[sounds] bossmusic:wind (ambient, volume 0.25, loop)");
        // storm holds its minimum second after it stops matching, then rain comes back.
        String held = g.run("set time 1000", "tick 10");
        // Ten day ticks are still inside storm's 20-tick minimum, so rain has not returned.
        assertFalse(held.contains("bossmusic:calm"), held);
        // The next 12 ticks pass that minimum, and rain starts again while storm's music stops.
        has(g.run("tick 12"), "[sound] play bossmusic:calm", "[sound] stop bossmusic:storm");
        // Wind's fade_out of 4 ends within these 5 ticks.
        has(g.run("set weather clear", "tick 5"), "[sound] stop bossmusic:wind");
        // Lets the last fades finish so that the next test starts quiet.
        g.run("tick 10");
    }

    @Test
    void musicFolderIsServedAsAResourcePack() throws Exception {
        has(started, "[resources] reloaded: [bossmusic]");
        g.run("tp 2000 64 0");
        // At x 2000 the ghast is far from the first test's spot.
        int ghast = g.spawn("minecraft:ghast 2005 64 0");
        // Only Ogg Vorbis files are served, so the .mp3 track was left out.
        has(g.run("/bossmusic here"), "minecraft:ghast  5m\n");
        // The ghast is in range, but its .mp3 track gives nothing to play.
        String mp3 = g.run("tick");
        assertFalse(mp3.contains("[sound] play"), mp3);
        int blaze = g.spawn("minecraft:blaze 2005 64 0");
        has(g.run("tick"), "[sound] play bossmusic:sub_dir/clip_one (music, volume 1.00, 30 ticks)");
        g.run("remove " + ghast, "remove " + blaze, "tick 2");
        // The selected pack serves its pack.mcmeta, and this namespace's sounds.json and sound files as client resources only.
        PackResources pack = g.main.minecraft.m_91099_().m_10524_().get(0).m_10445_();
        assertEquals(15, json(pack.m_8017_("pack.mcmeta")).getAsJsonObject("pack").get("pack_format").getAsInt());
        JsonObject sounds = json(pack.m_214146_(PackType.CLIENT_RESOURCES, id("sounds.json")));
        // Six entries, one for each of the six .ogg files written in start.
        assertEquals(6, sounds.size());
        assertEquals("{\"category\":\"music\",\"sounds\":[{\"name\":\"bossmusic:sub_dir/clip_one\",\"stream\":true}]}", sounds.get("sub_dir/clip_one").toString());
        // A root file the pack does not have, a sound file never written, another namespace and
        // server data all give null.
        for (Object none : Arrays.asList(pack.m_8017_("other.json"), pack.m_214146_(PackType.CLIENT_RESOURCES, id("sounds/missing.ogg")),
            pack.m_214146_(PackType.CLIENT_RESOURCES, new ResourceLocation("minecraft", "sounds.json")), pack.m_214146_(PackType.SERVER_DATA, id("sounds.json")))) assertNull(none);
        List<ResourceLocation> listed = new ArrayList<>();
        // Listing textures and server data adds nothing, so the six listed locations are the six
        // sound files.
        for (String prefix : List.of("sounds", "textures")) pack.m_8031_(PackType.CLIENT_RESOURCES, "bossmusic", prefix, (location, supplier) -> listed.add(location));
        pack.m_8031_(PackType.SERVER_DATA, "bossmusic", "sounds", (location, supplier) -> listed.add(location));
        assertTrue(listed.contains(id("sounds/sub_dir/clip_one.ogg")) && listed.size() == 6, listed.toString());
        // The namespace is offered for client resources only.
        assertEquals(List.of(Set.of("bossmusic"), Set.of()), List.of(pack.m_5698_(PackType.CLIENT_RESOURCES), pack.m_5698_(PackType.SERVER_DATA)));
    }

    static ResourceLocation id(String path) { return new ResourceLocation("bossmusic", path); }

    /**
     * Reads the whole stream as UTF-8, parses it as one JSON object and closes the stream.
     */
    static JsonObject json(IoSupplier<InputStream> supplier) throws Exception {
        try (InputStream in = supplier.get()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
