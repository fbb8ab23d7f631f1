package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** structures.json and the server's structure tracking on the running game. */
class StructureRulesTest {
    static Game game;
    static final ResourceLocation FORT = new ResourceLocation("x:fort");

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = new Game(dir).ogg("fort.ogg", 5).ogg("talk.ogg", 5).ogg("town.ogg", 0.25).ogg("boss.ogg", 5)
            .file("tracks.json", "{'tracks':[{'entity':'x:boss','music':'boss','fade_in':0,'fade_out':2}]}".replace('\'', '"'))
            .file("structures.json", ("{'structures':[{'structure':'x:fort','music':'fort','narration':'talk','fade_out':10},{'structure':'x:town','music':'town','music_mode':'interval',"
            + "'music_interval_seconds':0.5,'fade_in':0,'mute_other_music':false}]}").replace('\'', '"'));
        game.start();
        game.run("structure x:fort 100 0 100 120 100 120", "structure x:town 300 0 300 320 100 320");
    }

    /** Ticks until the server has just checked (every 10th player tick), then moves the player. */
    static void moveAfterCheck(String pos) {
        while (game.main.serverPlayer.f_19797_ % 10 != 0) game.run("tick");
        game.run("tp " + pos);
    }

    @Test
    void serverChecksEveryTenTicksAndMusicFollowsThePlayer() {
        moveAfterCheck("110 64 110");
        assertFalse(game.run("tick 10").contains("play"));
        Game.has(game.run("tick"), "play bossmusic:fort (music, volume 0.00, loop)", "play bossmusic:talk (voice, volume 1.00, 100 ticks)");
        // Boss music takes over, and the structure's music and narration start again once the fight is over.
        int boss = game.spawn("x:boss 112 64 110");
        Game.has(game.run("tick"), "stop bossmusic:fort", "play bossmusic:boss", "stop bossmusic:talk");
        Game.has(game.run("kill " + boss, "tick 5"), "stop bossmusic:boss", "play bossmusic:fort", "play bossmusic:talk");
        // Leaving: the narration stops at once, the music fades.
        moveAfterCheck("0 64 0");
        String out = game.run("tick 11");
        assertTrue(out.contains("stop bossmusic:talk") && !out.contains("stop bossmusic:fort"), out);
        assertNull(BossMusicClient.currentStructure());
        Game.has(game.run("tick 10"), "stop bossmusic:fort");
        // Interval music: a 5-tick file, 5 ticks of grace, then 10 ticks counting the one that saw the end. Without muting, a record that plays stays on.
        game.run("play minecraft:music_disc.cat record");
        moveAfterCheck("310 64 310");
        game.run("tick 10");
        List<Integer> plays = new ArrayList<>();
        for (int tick = 0; tick < 45; tick++) if (game.run("tick").contains("play bossmusic:town")) plays.add(tick);
        assertEquals(List.of(0, 20, 40), plays);
        Game.has(game.run("sounds"), "minecraft:music_disc.cat");
        moveAfterCheck("0 64 0");
        game.run("tick 11");
    }

    @Test
    void subscriptionsAreDedupedAndCappedAt128() {
        game.run("tp 110 64 110");
        List<ResourceLocation> filler = IntStream.range(0, 128).mapToObj(i -> new ResourceLocation("x:filler_" + i)).toList();
        List<ResourceLocation> ids = new ArrayList<>(filler);
        ids.add(FORT);
        assertThrows(IllegalArgumentException.class, () -> StructureNetwork.sendSubscription(ids));
        StructureServerTracker.subscribe(new StructureSubscriptionPayload(ids), game.main.serverPlayer);
        assertNull(BossMusicClient.currentStructure());
        // Repeats are dropped first, so x:fort is the 128th id and kept; the state is sent at once.
        List<ResourceLocation> repeated = new ArrayList<>(filler.subList(0, 127));
        repeated.addAll(filler.subList(0, 127));
        repeated.add(FORT);
        StructureServerTracker.subscribe(new StructureSubscriptionPayload(repeated), game.main.serverPlayer);
        assertEquals(FORT, BossMusicClient.currentStructure());
        StructureNetwork.sendSubscription(filler);
        assertNull(BossMusicClient.currentStructure());
        game.run("/bossmusic reload");
        assertEquals(FORT, BossMusicClient.currentStructure());
        game.run("tp 0 64 0", "tick 20");
    }
}
