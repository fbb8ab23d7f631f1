package com.od105.bossmusic;

import static com.od105.bossmusic.Game.has;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What needs the integrated server: /bossmusic structure and structure tracking; every test
 * starts and ends at 0 64 0, outside all structures. The server checks every 10 ticks, so a
 * change is heard within 11.
 */
class ServerJobsTest {
    @TempDir static Path dir;
    static Game g;

    @BeforeAll
    static void start() {
        g = new Game(dir).ogg("city.ogg", 10).ogg("welcome.ogg", 0.5).ogg("cue.ogg", 10)
            .file("structures.json", "{\"structures\":[{\"structure\":\"minecraft:ancient_city\",\"music\":\"city.ogg\",\"narration\":\"welcome.ogg\","
                + "\"fade_out\":5},{\"structure\":\"minecraft:village\",\"music\":\"nope.ogg\"}]}")
            .file("packs/s.json", "{\"pack\":{\"id\":\"s\"},\"rules\":["
                + "{\"id\":\"fort\",\"exclusive_group\":\"x\",\"when\":{\"structure\":\"minecraft:fortress\"},"
                + "\"audio\":{\"body\":\"cue.ogg\",\"category\":\"ambient\",\"mute_other_music\":false,\"fade_in\":0,\"fade_out\":2}}]}");
        g.start();
        g.run("structure minecraft:ancient_city 100 0 100 200 100 200", "structure minecraft:fortress 300 0 300 310 100 310",
            "structure minecraft:village 500 0 500 510 100 510");
    }

    @AfterEach
    void leave() {
        g.run("vanilla-server off", "tp 0 64 0", "tick 16");
    }

    @Test
    void structureReportsWhereTheServerSaysThePlayerIs() {
        has(g.run("/bossmusic structure"), "[chat] You are not inside any structure listed in your active Boss Music config.");
        has(g.run("tp 150 50 150", "tick 11", "/bossmusic structure"), "[chat] Current configured structure: minecraft:ancient_city");
        // village names a file the music folder lacks, so it is not a configured structure at all.
        String village = g.run("tp 505 50 505", "tick 11", "/bossmusic structure");
        has(village, "[chat] You are not inside any structure listed");
        assertFalse(village.contains("[sound] play"), village);
        has(g.run("vanilla-server on", "/bossmusic structure"), "[chat] Exact structure detection is unavailable: the server also needs Boss Music.");
    }

    @Test
    void serverTracksTheStructuresRulesNameAndReportsChanges() {
        has(g.run("tp 305 50 305", "tick 11"), "[sound] play bossmusic:cue (ambient, volume 1.00, loop)");
        has(g.run("tp 0 64 0", "tick 13"), "[sound] stop bossmusic:cue");
        // A server without the mod sends no structures, so nothing plays.
        String vanilla = g.run("vanilla-server on", "tp 305 50 305", "tick 20");
        assertFalse(vanilla.contains("[sound]"), vanilla);
    }
}
