/*
 * Drives a running game harness through JSON rule packs and checks how the mod picks winning
 * rules, times them, plays audio stages and modes, ducks and mutes other sounds, and answers
 * server cues. One Game is started for the whole class with generated sound files of fixed
 * lengths. Each test calls pack to swap in its rules and reset the world, then advances ticks with
 * run. It reads the outcome from printed play and stop lines, active rule ids or reported volumes.
 * Timings assume 20 ticks a second, so 0.25 s is 5 ticks and 0.5 s is 10.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rule packs played by the running game. Each test loads its own pack; single quotes stand for double quotes. */
class UnifiedAudioRulesTest {
    /**
     * Shared by every test and started only once, so each test depends on pack to undo the
     * weather, held item and dimension left by the one before.
     */
    static Game game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = new Game(dir);
        // Sounds here last 1 second (20 ticks) and those below 0.25 seconds (5 ticks); the tests'
        // tick counts follow from these lengths.
        for (String name : List.of("a", "z", "k", "n", "m", "o", "st", "b", "i2")) game.ogg(name + ".ogg", 1);
        for (String name : List.of("i", "b1", "q1", "q2", "q3", "x1", "x2", "x3", "iv")) game.ogg(name + ".ogg", 0.25);
        game.start();
        game.run("hold minecraft:stick");
    }

    /** Loads one pack in place of the last, with the world back to clear weather, empty hands and the overworld. */
    static void pack(String id, String rules) {
        // Always written to the same path, so a reload drops the previous test's rules entirely.
        game.file("packs/p.json", ("{'pack':{'id':'" + id + "'},'rules':[" + rules + "]}").replace('\'', '"'));
        game.run("set weather clear", "hold minecraft:air", "set dimension minecraft:overworld", "/bossmusic reload");
        // A malformed rule fails here, at load, instead of surfacing later as a puzzling timing
        // assertion.
        assertEquals(List.of(), BossMusicClient.rulePacks().issues());
    }

    static boolean on(String id) {
        return BossMusicClient.ruleManager().activeRuleIds().contains(new ResourceLocation(id));
    }

    static int ticksUntil(String text) {
        // Counts from 1, so a text printed on the very next tick gives 1; after 100 silent ticks
        // it gives -1.
        for (int i = 1; i <= 100; i++) if (game.run("tick").contains(text)) return i;
        return -1;
    }

    static String volume(String sound) {
        // The sound name goes into the pattern unescaped, which works for the plain names used
        // here; "none" means no matching line, that is, the sound is not playing.
        Matcher matcher = Pattern.compile("bossmusic:" + sound + " \\(\\w+, volume ([\\d.]+)").matcher(game.run("sounds"));
        return matcher.find() ? matcher.group(1) : "none";
    }

    @Test
    void priorityThenOrderThenIdPickTheWinnerOfEachGroup() {
        // In group one, z and a tie on priority 5 with no order, so the id decides. In group two,
        // k loses on priority (4 against 5), and m beats n because its order is 2 against 1.
        pack("prio", "{'id':'z','priority':5,'exclusive_group':'one','audio':{'body':'z'}},{'id':'a','priority':5,'exclusive_group':'one','audio':{'body':'a'}},"
            + "{'id':'k','priority':4,'order':9,'exclusive_group':'two','audio':{'body':'k'}},{'id':'n','priority':5,'order':1,'exclusive_group':'two','audio':{'body':'n'}},"
            + "{'id':'m','priority':5,'order':2,'exclusive_group':'two','audio':{'body':'m'}}");
        game.run("tick");
        assertEquals(Set.of(new ResourceLocation("prio:a"), new ResourceLocation("prio:m")), BossMusicClient.ruleManager().activeRuleIds());
    }

    @Test
    void activationDelayCooldownAndForcing() {
        pack("wait", "{'id':'late','exclusive_group':'g1','activation_delay_seconds':0.5,'when':{'weather':'rain'},'audio':{'body':'a'}},"
            + "{'id':'cool','exclusive_group':'g2','cooldown_seconds':0.5,'when':{'held_item':'minecraft:stick'},'audio':{'body':'z'}}");
        // A tick without a match starts the delay again.
        game.run("set weather rain", "tick 5", "set weather clear", "tick", "set weather rain", "tick 10");
        // Only 10 matching ticks have passed since the clear tick reset the wait, and the 0.5 s
        // (10-tick) delay still holds the rule off; the 11th tick turns it on.
        assertFalse(on("wait:late"));
        game.run("tick");
        assertTrue(on("wait:late"));
        game.run("hold minecraft:stick", "tick", "hold minecraft:air", "tick", "hold minecraft:stick");
        // The stick is held again right after the rule ended, yet the 0.5 s cooldown keeps z
        // silent for 10 ticks.
        assertEquals(10, ticksUntil("play bossmusic:z"));
        // A forced rule skips the cooldown and its condition, until the force is cleared.
        game.run("hold minecraft:air", "tick");
        // The cooldown restarts at its full 10 ticks each time the rule ends.
        assertEquals(10, BossMusicClient.ruleManager().cooldown(new ResourceLocation("wait:cool")));
        // wait:cool plays even though the stick is no longer held and its cooldown is still
        // running.
        Game.has(game.run("suggest /bossmusic simulate wait:", "/bossmusic simulate wait:nope", "/bossmusic simulate wait:cool", "tick"), "[suggest] wait:cool",
            "[chat] No loaded rule is called wait:nope", "[chat] Forcing rule wait:cool; /bossmusic stoprule clears it", "play bossmusic:z");
        Game.has(game.run("/bossmusic stoprule", "tick"), "[chat] Forced rules cleared");
        assertFalse(on("wait:cool"));
    }

    @Test
    void minimumActiveTimeHoldsAgainstEqualPriorityOnly() {
        pack("hold", "{'id':'held','priority':5,'minimum_active_seconds':1,'when':{'weather':'rain'},'audio':{'body':'a'}},"
            + "{'id':'rival','priority':5,'order':5,'minimum_active_seconds':1,'when':{'held_item':'minecraft:stick'},'audio':{'body':'z'}},"
            + "{'id':'boss','priority':9,'when':{'dimension':'minecraft:the_end'},'audio':{'body':'k'}}");
        // held turned on during the single rain tick. It stays on for 19 more ticks after its
        // condition stops matching, 20 ticks in all, the 1 s minimum.
        game.run("set weather rain", "tick", "set weather clear", "hold minecraft:stick", "tick 19");
        assertTrue(on("hold:held"));
        game.run("tick");
        // On the 21st tick the minimum has run out and rival takes over.
        assertTrue(on("hold:rival"));
        // rival has been active only 1 of its 20 minimum ticks, but boss has priority 9, so it
        // still wins at once.
        game.run("set dimension minecraft:the_end", "tick");
        assertTrue(on("hold:boss"));
    }

    @Test
    void stagesPlayInOrderAndAReturnSkipsTheIntro() {
        pack("stage", "{'id':'s','when':{'weather':'rain'},'audio':{'intro':'i','body':'b','outro':'o','stinger':'st','fade_in':0,'fade_out':10}},"
            + "{'id':'again','exclusive_group':'g2','when':{'held_item':'minecraft:stick'},'audio':{'intro':'i2','body':'b','restart_after_preempt':true,'mute_other_music':false}}");
        // On the first tick the intro and the stinger start together; the body waits for the intro
        // to end.
        String out = game.run("set weather rain", "tick");
        Game.has(out, "play bossmusic:i ", "play bossmusic:st ");
        assertFalse(out.contains("bossmusic:b "));
        // The 5-tick intro ends on the 6th tick; 5 ticks on the body starts, looping by itself.
        assertEquals(11, ticksUntil("play bossmusic:b (music, volume 1.00, loop)"));
        // The body fades over fade_out (10) ticks while the outro plays.
        Game.has(game.run("set weather clear", "tick"), "play bossmusic:o ");
        // With fade_out 10, the body stops 10 ticks after the rule ends.
        assertEquals(10, ticksUntil("stop bossmusic:b"));
        out = game.run("set weather rain", "tick");
        // The intro is left out this time; the body and stinger start at once.
        assertTrue(out.contains("play bossmusic:b ") && out.contains("play bossmusic:st ") && !out.contains("bossmusic:i "), out);
        // again sets restart_after_preempt, and the test expects its intro i2 to play again on its
        // second activation, unlike s above.
        game.run("hold minecraft:stick", "tick", "hold minecraft:air", "tick");
        Game.has(game.run("hold minecraft:stick", "tick"), "play bossmusic:i2 ");
    }

    @Test
    void onceIntervalSequenceAndShuffleBag() {
        String audio = ",'fade_in':0,'mute_other_music':false}}";
        pack("modes", "{'id':'once','exclusive_group':'g1','audio':{'body':'b1','mode':'once'" + audio
            + ",{'id':'int','exclusive_group':'g2','audio':{'body':'iv','mode':'interval','interval_seconds':0.25" + audio
            + ",{'id':'seq','exclusive_group':'g3','audio':{'body':['q1','q2','q3']" + audio
            + ",{'id':'bag','exclusive_group':'g4','audio':{'body':['x1','x2','x3'],'shuffle':true" + audio);
        List<String> plays = new ArrayList<>();
        List<Integer> interval = new ArrayList<>(), loop = new ArrayList<>();
        // Covers 125 ticks, numbered from 0: enough for 9 interval plays (0 to 120) and 4 sequence
        // cycles.
        for (int tick = 0; tick < 125; tick++) {
            Matcher matcher = Pattern.compile("play bossmusic:(\\w+)").matcher(game.run("tick"));
            while (matcher.find()) {
                plays.add(matcher.group(1));
                if (matcher.group(1).equals("iv")) interval.add(tick);
                if (matcher.group(1).equals("q1")) loop.add(tick);
            }
        }
        // once plays its body a single time and never repeats it.
        assertEquals(1, plays.stream().filter("b1"::equals).count());
        // A 5-tick file ends on the 6th tick; 5 ticks on the loop moves on, and an interval of 5 ticks waits 4 more.
        assertEquals(List.of(0, 15, 30, 45, 60, 75, 90, 105, 120), interval);
        // Each 5-tick file takes 11 ticks (6 to end, 5 more before moving on), so three files make
        // a 33-tick cycle.
        assertEquals(List.of(0, 33, 66, 99), loop);
        assertEquals("q1q2q3q1q2q3q1q2q3q1q2q3", String.join("", plays.stream().filter(name -> name.startsWith("q")).toList()));
        List<String> bag = plays.stream().filter(name -> name.startsWith("x")).toList();
        // The sequence and the bag have the same timing, so the bag also gives 12 plays, 4 rounds
        // of 3.
        assertEquals(12, bag.size());
        for (int i = 0; i < 12; i++) {
            // Each round of three holds every file once.
            if (i % 3 == 0) assertEquals(Set.of("x1", "x2", "x3"), Set.copyOf(bag.subList(i, i + 3)), bag.toString());
            // No file repeats back to back, even where one round ends and the next begins.
            if (i > 0) assertNotEquals(bag.get(i - 1), bag.get(i), bag.toString());
        }
    }

    @Test
    void duckingTakesTheLowestVolumeAndReturnsToFull() {
        String audio = "'fade_in':0,'mute_other_music':false,'category':'voice',";
        pack("duck", "{'id':'m','exclusive_group':'music','audio':{'body':'a','fade_in':0}},"
            + "{'id':'d1','exclusive_group':'v1','when':{'weather':'rain'},'audio':{" + audio + "'body':'z','duck_groups':['music'],'duck_volume':0.5}},"
            + "{'id':'d2','exclusive_group':'v2','when':{'held_item':'minecraft:stick'},'audio':{" + audio + "'body':'k','duck_groups':['music','v1'],'duck_volume':0.3}}");
        game.run("hold minecraft:stick", "tick", "set weather rain", "tick");
        // a is ducked by both rules and takes the lower value, 0.3. z is ducked only by d2,
        // because d2 names its group v1, and k is not ducked at all.
        assertEquals(List.of("0.30", "0.30", "1.00"), List.of(volume("a"), volume("z"), volume("k")));
        game.run("hold minecraft:air", "tick");
        // With d2 gone, only d1's 0.5 applies to a, and z is back to full volume.
        assertEquals(List.of("0.50", "1.00"), List.of(volume("a"), volume("z")));
        game.run("set weather clear", "tick");
        assertEquals("1.00", volume("a"));
    }

    @Test
    void mutingStopsOtherMusicWhileItPlays() {
        pack("mute", "{'id':'loud','when':{'weather':'rain'},'audio':{'body':'a','fade_in':0}}");
        String out = game.run("play minecraft:music_disc.cat record", "play minecraft:ambient.cave ambient", "set weather rain", "tick",
            "play minecraft:music_disc.far record", "tick");
        // Records are stopped both when the rule starts and when one begins while it plays; the
        // ambient sound is left alone.
        assertTrue(out.contains("stop minecraft:music_disc.cat") && out.contains("stop minecraft:music_disc.far") && !out.contains("stop minecraft:ambient"), out);
        // pack resets the weather to clear, so rain has to be set again before calm can start.
        pack("calm", "{'id':'calm','when':{'weather':'rain'},'audio':{'body':'a','fade_in':0,'mute_other_music':false}}");
        out = game.run("play minecraft:music_disc.cat record", "set weather rain", "tick", "play minecraft:music_disc.far record", "tick");
        assertTrue(out.contains("play bossmusic:a") && !out.contains("stop minecraft:"), out);
    }

    @Test
    void serverCuesStartTwoTicksAheadSkipTheCooldownAndCancel() {
        // The weather never matches, so only a cue can start this rule; the 5 s cooldown is 100
        // ticks.
        pack("cue", "{'id':'r','cooldown_seconds':5,'when':{'weather':'never'},'audio':{'body':'a','fade_in':0}}");
        ResourceLocation rule = new ResourceLocation("cue:r");
        // The server command goes through BossMusicApi; the second round comes within the cooldown.
        for (int round = 0; round < 2; round++) {
            Game.has(game.run("/bossmusicserver play @r cue:r"), "[chat] Play cue sent to 1 player(s) for rule cue:r");
            // The body starts on the third tick after the cue is sent.
            assertEquals(3, ticksUntil("play bossmusic:a"));
            Game.has(game.run("/bossmusicserver stop @a cue:r", "tick"), "[chat] Stop cue sent to 1 player(s) for rule cue:r");
            assertFalse(on("cue:r"));
        }
        // Play and stop are both sent before any tick runs, and the later ticks show the stop
        // cancels the play before it starts.
        assertTrue(BossMusicApi.play(game.main.serverPlayer, rule));
        assertTrue(BossMusicApi.stop(game.main.serverPlayer, rule));
        game.run("tick 5");
        assertFalse(on("cue:r"));
        game.run("vanilla-server on");
        // With the harness's vanilla-server mode on, the API returns false and the command reaches
        // 0 players.
        assertFalse(BossMusicApi.play(game.main.serverPlayer, rule));
        Game.has(game.run("/bossmusicserver play @a cue:r", "tick 3"), "[chat] Play cue sent to 0 player(s) for rule cue:r");
        assertFalse(on("cue:r"));
        // Turned back off because the game is shared with the other tests.
        game.run("vanilla-server off");
    }
}
