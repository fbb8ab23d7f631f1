/*
 * Drives the console game through the /bossmusic chat commands, against one config folder that
 * start writes once: a tracks file with a wither that has one health phase and a ghast whose
 * gone.ogg is never written, and a rule pack with a night rule and a rule carrying an unknown
 * field, a misspelt entity and a missing file. Each test stands at its own x coordinate, so
 * entities spawned by one test stay out of another's range, and removes what it spawned. Every
 * check is an ordered substring match on captured output through Game.has.
 */
package com.od105.bossmusic;

import static com.od105.bossmusic.Game.has;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /bossmusic commands reload, here, book, validate and debug; each test keeps to its own spot and removes what it spawns. */
class CommandJobsTest {
    /**
     * Two track entries that the reload test writes again in front of a new zombie entry, so that
     * the first two tracks are unchanged between loads.
     */
    static final String WITHER = "{\"entity\":\"minecraft:wither\",\"music\":\"theme.ogg\",\"fade_in\":0,\"phases\":[{\"health_below\":0.5,\"music\":\"rage.ogg\"}]},"
        + "{\"entity\":\"minecraft:ghast\",\"music\":\"gone.ogg\"}";
    @TempDir static Path dir;
    static Game g;

    @BeforeAll
    static void start() {
        // ogg and file return the Game itself, so every music file and config is chained before
        // start; they must exist by then because the mod loads its files at start.
        g = new Game(dir).ogg("theme.ogg", 2).ogg("rage.ogg", 2).ogg("body.ogg", 5)
            .file("tracks.json", "{\"tracks\":[" + WITHER + "]}")
            .file("packs/p.json", "{\"pack\":{\"id\":\"p\"},\"rules\":["
                + "{\"id\":\"night\",\"priority\":5,\"when\":{\"time_after\":13000},\"audio\":{\"body\":\"body.ogg\",\"fade_in\":0,\"fade_out\":2}},"
                + "{\"id\":\"bad\",\"when\":{\"weather\":\"rain\",\"colour\":1,\"effect\":\"minecraft:regeneration\","
                + "\"any\":[{\"entity\":\"minecraft:husk\"},{\"entity\":\"minecraft:zombi\"}]},\"audio\":{\"body\":\"missing.ogg\"}}]}");
        g.start();
    }

    @Test
    void reloadRescansFilesAndReloadsResourcesWhenTheyChanged() {
        // Standing at x 3000 keeps this wither apart from the entities the other tests spawn at
        // 1000 and 2000.
        g.run("tp 3000 64 0");
        int wither = g.spawn("minecraft:wither 3005 64 0");
        has(g.run("tick"), "[sound] play bossmusic:theme");
        // A new music file and a third entry change both the folder and tracks.json; of the three
        // entries the ghast drops out, giving 2 tracks, and the first reload also stops the
        // playing theme.
        g.ogg("extra.ogg", 1).file("tracks.json", "{\"tracks\":[" + WITHER + ",{\"entity\":\"minecraft:zombie\",\"music\":\"extra.ogg\"}]}");
        // The ghast's file is missing, so it is not counted.
        has(g.run("/bossmusic reload"), "[sound] stop bossmusic:theme", "[chat] 2 track(s) loaded",
            "[chat] Music files changed, reloading resources...", "[resources] reloaded: [bossmusic]");
        // The second reload finds the same music files as the first, so no resource reload is
        // announced and the count stays at 2.
        String again = g.run("remove " + wither, "/bossmusic reload");
        has(again, "[chat] 2 track(s) loaded");
        assertFalse(again.contains("Music files changed"), again);
        int zombie = g.spawn("minecraft:zombie 3005 64 0");
        // extra.ogg plays as bossmusic:extra only because the earlier resource reload registered
        // it.
        has(g.run("tick"), "[sound] play bossmusic:extra (music");
        g.run("remove " + zombie, "/bossmusic reload");
    }

    @Test
    void hereListsEntityTypesWithin32BlocksNearestFirst() {
        // Nothing has been spawned near x 1000 yet.
        has(g.run("tp 1000 64 0", "/bossmusic here"), "[chat] Nothing within 32 blocks");
        // Distances from the player at 1000: wither 5, cows 10 and 3, pig 40, which is past 32
        // blocks.
        int[] spawned = {g.spawn("minecraft:wither 1005 64 0"), g.spawn("minecraft:cow 1010 64 0"),
            g.spawn("minecraft:cow 1003 64 0"), g.spawn("minecraft:pig 1040 64 0")};
        String out = g.run("/bossmusic here");
        has(out, "[chat] Entities within 32 blocks:", "[chat]   minecraft:cow  3m\n", "[chat]   minecraft:wither  5m  (has a track)");
        // Each type is listed once at its nearest distance, so the cow appears at 3m and its 10m
        // is never printed.
        assertFalse(out.contains("pig") || out.contains("10m"), out);
        for (int n : spawned) g.run("remove " + n);
    }

    @Test
    void bookShowsTheHeldWrittenBook() {
        has(g.run("hold minecraft:air", "/bossmusic book"), "[chat] Hold a signed/written book in either hand");
        // The book line gives title, author and then one field per page, separated by '|', so two
        // pages here.
        has(g.run("book Tale|Ann|one|two", "/bossmusic book"), "[chat] Written book configuration values:",
            "[chat]   title: Tale", "[chat]   author: Ann", "[chat]   pages: 2");
        g.run("hold minecraft:air");
    }

    /**
     * The pack holds two rules but the summary counts 1, next to bad's two errors and two
     * warnings; the warnings are expected before the errors in the output.
     */
    @Test
    void validateSummarisesRulePackIssues() {
        // Vanilla entity and effect ids are known; only the misspelt one warns.
        has(g.run("/bossmusic validate"), "[chat] Rule packs: 1 rule(s), 2 error(s), 2 warning(s)",
            "[chat]   WARNING packs/p.json [bad]: Unknown entity ID 'minecraft:zombi'", "[chat]   WARNING packs/p.json [bad]: Unknown condition field 'colour'",
            "[chat]   ERROR packs/p.json [bad]: Audio file 'missing.ogg' (body) is not in the music folder",
            "[chat]   ERROR packs/p.json [bad]: Nothing to play");
    }

    @Test
    void debugAudioShowsGroupsAndRuleEvidence() {
        // Before night falls, the night rule fails on its time condition and no group plays.
        has(g.run("/bossmusic debug audio"), "[chat] Boss Music audio groups:", "[chat]   No group is playing",
            "[chat] Rules (first 30):", "[chat]   × p:night [main_music] p=5 delay=0/0 cooldown=0 — FAIL time=");
        // After two ticks at time 14000 the rule holds the main_music group as a looping body, and
        // its counter reads delay=2/0.
        has(g.run("set time 14000", "tick 2", "/bossmusic debug audio"),
            "[chat]   [main_music] p:night p=5 stage=body file=body.ogg mode=loop",
            "[chat]   ✓ p:night [main_music] p=5 delay=2/0 cooldown=0 — all conditions pass");
        // Back at time 1000, three ticks are enough to cover the rule's fade_out of 2, so the body
        // stops.
        has(g.run("set time 1000", "tick 3"), "[sound] stop bossmusic:body");
    }

    @Test
    void debugScansComparesAndClearsSyncedData() {
        // At x 2000 the player is not yet looking at any entity.
        has(g.run("tp 2000 64 0", "/bossmusic debug"), "[chat] Look directly at an entity within 64 blocks");
        // The last two numbers are the health and the maximum health.
        int n = g.spawn("minecraft:wither 2006 64 0 300 300");
        // At full health the wither is above its health_below 0.5 phase, shown as phase 1 of 2,
        // and the copy line is a ready-made condition for the looked-at value.
        has(g.run("data " + n + " 20 boolean false", "look " + n, "/bossmusic debug values"),
            "[chat] Boss Music debug: minecraft:wither", "[chat]   Health: 300.0 / 300.0 (100.00%)",
            "[chat]   Configured phase detected now: 1 of 2", "[chat] Current synchronized values",
            "[chat]   data[20] boolean = false", "[copy] {\"when\":{\"data_id\":20,\"type\":\"boolean\",\"equals\":\"false\"}");
        has(g.run("/bossmusic debug scan"), "[chat] Baseline saved.");
        // Health 120 of 300 is 40%, below 0.5, so phase 2 of 2; the change of data[20] is measured
        // against the saved baseline.
        has(g.run("data " + n + " 20 boolean true", "health " + n + " 120", "/bossmusic debug"),
            "[chat]   Configured phase detected now: 2 of 2", "[chat]   data[20] boolean: false -> true",
            "[copy] {\"when\":{\"data_id\":20,\"type\":\"boolean\",\"equals\":\"true\"}");
        // The previous debug left the baseline equal to the current values, so there is nothing to
        // report.
        has(g.run("/bossmusic debug"), "[chat]   No synchronized value changed.");
        // Once the baseline is cleared, the next debug saves a new one instead of comparing.
        has(g.run("/bossmusic debug clear", "/bossmusic debug"), "[chat] Boss phase debug baseline cleared.", "[chat] Baseline saved.");
        g.run("remove " + n);
    }
}
