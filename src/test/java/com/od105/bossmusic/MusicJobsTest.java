package com.od105.bossmusic;

import static com.od105.bossmusic.Game.has;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What plays by itself (jobs 11, 12, 14, 15); each test keeps to its own spot and leaves the game quiet. */
class MusicJobsTest {
    @TempDir static Path dir;
    static Game g;
    static String started;

    @BeforeAll
    static void start() {
        g = new Game(dir).ogg("theme.ogg", 5).ogg("rage.ogg", 5).ogg("voice.ogg", 1).ogg("Sub Dir/Clip One.ogg", 1.5)
            .ogg("calm.ogg", 5).ogg("storm.ogg", 5).ogg("wind.ogg", 5).ogg("sting.ogg", 0.5).ogg("out.ogg", 0.5).ogg("tale.ogg", 3)
            .file("music/old.mp3", "not ogg")
            .file("tracks.json", "{\"tracks\":[{\"entity\":\"minecraft:wither\",\"music\":\"theme.ogg\",\"voice\":\"voice.ogg\",\"radius\":20,"
                + "\"fade_in\":10,\"fade_out\":4,\"phases\":[{\"health_below\":0.5,\"music\":\"rage.ogg\"}]},"
                + "{\"entity\":\"minecraft:blaze\",\"music\":\"Clip One.ogg\",\"music_mode\":\"once\",\"fade_in\":0,\"fade_out\":0},"
                + "{\"entity\":\"minecraft:ghast\",\"music\":\"old.mp3\"}]}")
            .file("books.json", "{\"books\":[{\"title\":\"Tale\",\"audio\":\"tale.ogg\"}]}")
            .file("packs/w.json", "{\"pack\":{\"id\":\"w\"},\"rules\":["
                + "{\"id\":\"rain\",\"when\":{\"weather\":\"rain\"},\"audio\":{\"body\":\"calm.ogg\",\"outro\":\"out.ogg\",\"fade_in\":0,\"fade_out\":4}},"
                + "{\"id\":\"storm\",\"priority\":10,\"activation_delay_seconds\":0.1,\"minimum_active_seconds\":1,\"when\":{\"weather\":\"rain\",\"time_after\":13000},"
                + "\"audio\":{\"body\":\"storm.ogg\",\"stinger\":\"sting.ogg\",\"subtitle\":\"Storm!\",\"fade_in\":0,\"fade_out\":4,\"duck_groups\":[\"air\"],\"duck_volume\":0.25}},"
                + "{\"id\":\"wind\",\"exclusive_group\":\"air\",\"when\":{\"weather\":\"rain\"},"
                + "\"audio\":{\"body\":[\"gone.ogg\",\"wind.ogg\"],\"category\":\"ambient\",\"mute_other_music\":false,\"fade_in\":0,\"fade_out\":4}}]}");
        started = g.start();
    }

    @Test
    void bossMusicFollowsTheFight() {
        g.run("tp 1000 64 0", "play minecraft:music.game music");
        int n = g.spawn("minecraft:wither 1030 64 0 100 100");
        // Out of its radius: nothing yet.
        assertFalse(g.run("tick").contains("play bossmusic:theme"));
        has(g.run("tp 1015 64 0", "tick"), "[sound] stop minecraft:music.game",
            "[sound] play bossmusic:theme (music, volume 0.00, loop)", "[sound] play bossmusic:voice (voice, volume 1.00, 20 ticks)");
        has(g.run("tick 5", "sounds"), "[sounds] bossmusic:theme (music, volume 0.50, loop)");
        has(g.run("health " + n + " 40", "tick"), "[sound] stop bossmusic:voice", "[sound] play bossmusic:rage (music, volume 0.00, loop)");
        has(g.run("tick 4"), "[sound] stop bossmusic:theme");
        has(g.run("kill " + n, "tick 4"), "[sound] stop bossmusic:rage");
        g.run("remove " + n);
    }

    @Test
    void rulePacksPlayByPriorityWithStagesDuckingAndSubtitles() {
        has(g.run("play minecraft:music.game music", "set weather rain", "tick"), "[sound] stop minecraft:music.game",
            "[sound] play bossmusic:calm (music, volume 1.00, loop)", "[sound] play bossmusic:wind (ambient, volume 1.00, loop)");
        // storm outranks rain in their group once it has matched for more than its 2 ticks of delay.
        String delay = g.run("set time 14000", "tick 2");
        assertFalse(delay.contains("storm"), delay);
        has(g.run("tick"), "[sound] play bossmusic:out (music, volume 1.00, 10 ticks)",
            "[sound] play bossmusic:storm (music, volume 1.00, loop)", "[action bar] Storm!", "[sound] play bossmusic:sting");
        has(g.run("tick 4", "sounds"), "[sound] stop bossmusic:calm", "[sounds] bossmusic:wind (ambient, volume 0.25, loop)");
        // storm holds its minimum second after it stops matching, then rain comes back.
        String held = g.run("set time 1000", "tick 10");
        assertFalse(held.contains("bossmusic:calm"), held);
        has(g.run("tick 12"), "[sound] play bossmusic:calm", "[sound] stop bossmusic:storm");
        has(g.run("set weather clear", "tick 5"), "[sound] stop bossmusic:wind");
        g.run("tick 10");
    }

    @Test
    void bookNarrationPlaysWhileAMatchingBookIsOpen() {
        has(g.run("book Tale|Ann|p1", "read", "tick"), "[sound] play bossmusic:tale (voice, volume 1.00, 60 ticks)");
        has(g.run("close", "tick"), "[sound] stop bossmusic:tale");
        has(g.run("lectern Tale|Bo|p2", "tick"), "[sound] play bossmusic:tale");
        has(g.run("close", "tick"), "[sound] stop bossmusic:tale");
        String other = g.run("book Other|Ann|p1", "read", "tick", "close");
        assertFalse(other.contains("[sound] play"), other);
    }

    @Test
    void musicFolderIsServedAsAResourcePack() {
        has(started, "[resources] reloaded: [bossmusic]");
        g.run("tp 2000 64 0");
        int ghast = g.spawn("minecraft:ghast 2005 64 0");
        // Only Ogg Vorbis files are served, so the .mp3 track was left out.
        has(g.run("/bossmusic here"), "minecraft:ghast  5m\n");
        String mp3 = g.run("tick");
        assertFalse(mp3.contains("[sound] play"), mp3);
        int blaze = g.spawn("minecraft:blaze 2005 64 0");
        has(g.run("tick"), "[sound] play bossmusic:sub_dir/clip_one (music, volume 1.00, 30 ticks)");
        g.run("remove " + ghast, "remove " + blaze, "tick 2");
    }
}
