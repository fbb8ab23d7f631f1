package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** tracks.json played by the running game: encounters and their phases. Single quotes stand for double quotes. */
class BossMusicRulesTest {
    static Game game;
    static int x;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = new Game(dir);
        for (String name : List.of("a", "v", "b", "c", "cv", "d", "w", "w2", "w3", "n", "r")) game.ogg(name + ".ogg", 5);
        game.ogg("o.ogg", 0.5);
        String quiet = "'fade_in':0,'fade_out':10";
        game.file("tracks.json", ("{'tracks':[{'entity':'x:wither','music':'a','voice':'v','radius':20,'fade_in':10,'fade_out':10,'phases':[{'health_below':0.75,'music':'b'},"
            + "{'health_below':0.5,'music':'c','voice':'cv'},{'health_below':0.25,'music':'d'}]},{'entity':'x:warden','music':'w'," + quiet
            + ",'phases':[{'when':{'data_id':20,'type':'int','equals':'2'},'music':'w2'},{'health_below':0.5,'music':'w3'}]},"
            + "{'entity':'x:near','music':'n','radius':200,'require_line_of_sight':true,'mute_other_music':false," + quiet + "}]}").replace('\'', '"'));
        game.file("packs/p.json", ("{'pack':{'id':'p'},'rules':[{'id':'r','when':{'weather':'rain'},'audio':{'body':'r','fade_in':0,'fade_out':5}},"
            + "{'id':'air','when':{'held_item':'minecraft:stick'},'audio':{'body':'r','outro':'o','category':'ambient','fade_in':0,'fade_out':5}}]}").replace('\'', '"'));
        game.start();
    }

    /** Spawns a boss at a fresh place, out of reach of earlier ones, once their music has faded. */
    static int boss(String type, int z) {
        x += 1000;
        game.run("tp " + x + " 64 0", "tick 20");
        return game.spawn(type + " " + x + " 64 " + z);
    }

    /** The phase of the newest boss of that type. */
    static int phase(String type) {
        ResourceLocation id = new ResourceLocation(type);
        Entity boss = game.main.minecraft.f_91073_.entities().stream().filter(entity -> id.equals(RuleContext.entityId(entity))).reduce((a, b) -> b).orElseThrow();
        return BossMusicManager.phaseFor(boss, BossMusicClient.tracks().byEntity().get(id));
    }

    static int ticksUntil(String text) {
        for (int i = 1; i <= 100; i++) if (game.run("tick").contains(text)) return i;
        return -1;
    }

    @Test
    void healthPhasesOnlyAdvanceAndTheEndFadesOut() {
        int n = boss("x:wither", 30);
        // Out of its radius of 20 nothing plays; within it the music fades in with the voice, and other music stops.
        assertFalse(game.run("play minecraft:music.game music", "tick").contains("bossmusic:a"));
        Game.has(game.run("tp " + x + " 64 25", "tick"), "stop minecraft:music.game", "play bossmusic:a (music, volume 0.00, loop)",
            "play bossmusic:v (voice, volume 1.00, 100 ticks)");
        Game.has(game.run("tick 5", "sounds"), "bossmusic:a (music, volume 0.50, loop)");
        assertEquals(-1, phase("x:wither"));
        String out = game.run("health " + n + " 15", "tick");
        assertTrue(out.contains("play bossmusic:b ") && out.contains("stop bossmusic:v") && !out.contains("stop bossmusic:a"), out);
        assertEquals(0, phase("x:wither"));
        // The deepest matching phase wins at once; the faded music stops after fade_out ticks.
        out = game.run("health " + n + " 4", "tick");
        assertTrue(out.contains("play bossmusic:d ") && !out.contains("bossmusic:c"), out);
        assertEquals(2, phase("x:wither"));
        out = game.run("health " + n + " 20", "tick 20");
        assertTrue(out.contains("stop bossmusic:a") && !out.contains("play"), out);
        // Death is seen on the next tick, then the music fades for fade_out ticks.
        game.run("kill " + n);
        assertEquals(11, ticksUntil("stop bossmusic:d"));
    }

    @Test
    void syncedDataPhasesKeepTheirFileOrder() {
        int n = boss("x:warden", 5);
        game.run("tick", "data " + n + " 20 int 1");
        assertFalse(game.run("tick").contains("play"));
        Game.has(game.run("data " + n + " 20 int 2", "tick"), "play bossmusic:w2 ");
        Game.has(game.run("health " + n + " 9", "tick"), "play bossmusic:w3 ");
        assertEquals(1, phase("x:warden"));
        assertFalse(game.run("data " + n + " 20 int 1", "health " + n + " 20", "tick").contains("play"));
        Game.has(game.run("remove " + n, "tick 11"), "stop bossmusic:w3");
    }

    @Test
    void encountersNeedSightAndYieldToRulePacks() {
        boss("x:near", 150);
        // 150 blocks off is past sight, though within the radius of 200; at 120 it can be seen. It does not mute other music.
        assertFalse(game.run("tick").contains("play bossmusic:n"));
        String out = game.run("play minecraft:music.game music", "tp " + x + " 64 30", "tick");
        assertTrue(out.contains("play bossmusic:n ") && !out.contains("stop minecraft:music.game"), out);
        // A muting rule cuts the fight music; it comes back once the rule's fade (5 ticks) and the engine grace are over.
        Game.has(game.run("set weather rain", "tick"), "stop bossmusic:n", "play bossmusic:r ");
        game.run("set weather clear");
        assertEquals(11, ticksUntil("play bossmusic:n "));
    }

    @Test
    void aMutingRuleOfAnotherCategoryHoldsBossMusicUntilItsOutroAndFadeEnd() {
        game.run("hold minecraft:stick");
        int n = boss("x:wither", 5);
        assertFalse(game.run("tick").contains("bossmusic:a"));
        // The ambient rule still mutes other music while its outro and fade-out play: the boss music starts once, after them.
        String out = game.run("hold minecraft:air", "tick 40");
        Game.has(out, "play bossmusic:o ", "stop bossmusic:r", "end bossmusic:o", "play bossmusic:a ");
        assertEquals(1, out.split("play bossmusic:a ", -1).length - 1, out);
        assertFalse(out.contains("stop bossmusic:a"), out);
        game.run("remove " + n, "tick 11");
    }
}
