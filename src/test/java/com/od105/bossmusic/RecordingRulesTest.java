/*
 * Starts the console game with an empty config and drives /bossmusic record through the recorder
 * held by BossMusicClient. Each test spawns a boss, changes its synced data, health or
 * surroundings tick by tick, then reads the pack and report files the recorder leaves as its last
 * result. After each test, cancel ends any recording still running, so that the next start
 * succeeds.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /bossmusic record on the running game: what counts as a phase change, and the draft and report it writes. */
class RecordingRulesTest {
    static Game game;
    /**
     * Grows by 100 for each recording, so that bosses from earlier tests stay apart.
     */
    static int x;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = new Game(dir);
        game.start();
    }

    @AfterEach
    void cancel() {
        BossMusicClient.recorder().cancel();
    }

    /** Spawns a boss 5 blocks ahead, away from earlier ones, sets its data, looks at it and starts recording it. */
    static String record(String type, String... data) {
        x += 100;
        // Health 100 of a maximum of 200, so the report sees 50.0% throughout.
        int n = game.spawn(type + " " + x + " 64 5 100 200");
        for (String item : data) game.run("data " + n + " " + item);
        Game.has(game.run("tp " + x + " 64 0", "look " + n, "/bossmusic record start"), "Recording " + type + ".");
        // Returns the start of a data line for this boss; callers append the id, type and value.
        return "data " + n + " ";
    }

    @Test
    void stableChangesAreGroupedAndTheClearestDetectorWins() throws IOException {
        // These values are set before recording starts, so they form the starting state.
        String d = record("x:titan", "30 int 0", "31 boolean false", "32 boolean false", "33 int 0", "34 int 0");
        // Offsets from the start: a change held 5 ticks is a flicker; one held 20 ticks counts from its first tick.
        game.run("tick 5", d + "30 int 1", "tick 5", d + "30 int 0", "tick 30",
            d + "30 int 1", d + "31 boolean true", "tick 60", d + "31 boolean false", "tick 60", d + "31 boolean true", "tick 60",
            d + "32 boolean true", "play minecraft:entity.wither.ambient hostile", "play minecraft:entity.wither.ambient hostile", "spawn x:imp " + x + " 64 9",
            "tick 20", d + "33 int 5", "tick 20", d + "34 int 7", "tick 25");
        // A second start fails while recording. The 7 transitions are 30 once, 31 three times, 32,
        // 33 and 34, and the two events are the spawn and the sound.
        Game.has(game.run("/bossmusic record start", "/bossmusic record status"), "Could not start recording: x:titan",
            "Recording x:titan for 14.3s: 7 transition(s), 0 marker(s), 2 event(s)");
        // The four suggested phases start at 2.0, 5.0, 8.0 and 11.0 seconds.
        Game.has(game.run("/bossmusic record stop"), "Recording of x:titan finished: 4 suggested phase(s) in recording_x_titan_");
        JsonArray rules = JsonParser.parseString(Files.readString(BossMusicClient.recorder().lastResult().packFile())).getAsJsonObject().getAsJsonArray("rules");
        assertEquals("{\"id\":\"phase_1\",\"priority\":100,\"exclusive_group\":\"main_music\",\"activation_delay_seconds\":1,"
            + "\"when\":{\"entity\":\"x:titan\",\"radius\":64},\"audio\":{\"body\":\"recorded/titan/phase_1.ogg\",\"mode\":\"loop\",\"fade_in\":40,"
            + "\"fade_out\":60,\"mute_other_music\":true,\"subtitle\":\"x:titan — phase 1\"}}", rules.get(0).toString());
        // At 2.0s int 30 beats boolean 31, which changed three times; 11.0s to 13.0s is one chain of changes.
        String[] data = {"30,\"type\":\"int\",\"equals\":\"1\"", "31,\"type\":\"boolean\",\"equals\":\"false\"",
            "31,\"type\":\"boolean\",\"equals\":\"true\"", "32,\"type\":\"boolean\",\"equals\":\"true\""};
        assertEquals(5, rules.size());
        // Phase i+1 gets priority 100 + 10(i+1), from 120 up to 150, plus an intro stinger.
        for (int i = 1; i < 5; i++) {
            Game.has(rules.get(i).toString(), "\"id\":\"phase_" + (i + 1) + "\",\"priority\":" + (100 + 10 * (i + 1)), "\"synced_data\":{\"data_id\":" + data[i - 1],
                "\"stinger\":\"recorded/titan/phase_" + (i + 1) + "_intro.ogg\"");
        }
        String report = Files.readString(BossMusicClient.recorder().lastResult().reportFile());
        Game.has(report, "- Duration: 14.3 seconds", "- Completion: stopped by creator", "- Health range observed: 50.0% → 50.0%",
            "- Stable synchronized transitions: 7", "|11.0s|50.0%|data[32] boolean = `true`|stable synced-data change|", "|2.0s|50.0%|30|int|`0`|`1`|",
            "|5.0s|50.0%|31|boolean|`true`|`false`|", "|13.0s|50.0%|34|int|`0`|`7`|", "|11.0s|50.0%|spawn|x:imp|",
            "|11.0s|50.0%|sound|minecraft:entity.wither.ambient (5m)|");
        // The same sound was played twice on one tick but appears on a single report row.
        assertEquals(1, report.split("\\|sound\\|").length - 1);
    }

    @Test
    void aBossGoneForMoreThan100TicksEndsTheRecording() throws IOException {
        String d = record("x:ghost");
        // substring(5) drops "data " and leaves the entity number; 100 ticks after the removal the
        // recording is still active.
        game.run("tick", "remove " + d.substring(5), "tick 100");
        assertTrue(BossMusicClient.recorder().active());
        Game.has(game.run("tick"), "Recording of x:ghost finished: 0 suggested phase(s)");
        Game.has(Files.readString(BossMusicClient.recorder().lastResult().reportFile()), "- Completion: entity left client tracking range");
    }
}
