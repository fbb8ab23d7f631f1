/*
 * Parses rule conditions with RuleConditions.parse and evaluates them on the live client, in a
 * RuleContext whose structure set holds only x:fort and whose triggers are TRIGGERS. Each parse
 * clears ISSUES first, so issues() describes only the latest holds or eval call. The tests set up
 * the world with console lines, check matches, traces and issues, and then restore the weather,
 * dimension and held item they changed.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rule conditions evaluated on the running game; single quotes in conditions stand for double quotes. */
class RuleConditionsRulesTest {
    static Game game;
    static Minecraft mc;
    /**
     * Filled by the first test and never emptied, so later evaluations also see x:boss.
     */
    static final Set<ResourceLocation> TRIGGERS = new HashSet<>();
    static final List<RuleValidationIssue> ISSUES = new ArrayList<>();

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = new Game(dir);
        game.start();
        mc = game.main.minecraft;
    }

    static RuleCondition parse(String when) {
        ISSUES.clear();
        // Turns single quotes into double quotes; the pack path and rule id that the issues carry
        // are fixed as packs/t.json and r.
        return RuleConditions.parse(JsonParser.parseString(when.replace('\'', '"')), "packs/t.json", "r", ISSUES);
    }

    static RuleEvaluation eval(String when) {
        // A new context on every call, so changes made through game.run show up in the next
        // evaluation.
        return parse(when).evaluate(new RuleContext(mc, Set.of(new ResourceLocation("x:fort")), TRIGGERS));
    }

    static boolean holds(String when) {
        return eval(when).matches();
    }

    static List<String> issues() {
        return ISSUES.stream().map(issue -> issue.severity() + " " + issue.message()).toList();
    }

    @Test
    void levelAndPlayerConditions() {
        // Sets every fact the combined condition below checks; the tag lines put x:ash into x:hot
        // and the stick into x:wood.
        game.run("set dimension minecraft:the_nether", "set biome x:ash", "set weather thunder", "set time 24500", "tp 0 64 0",
            "hold minecraft:stick", "effect minecraft:speed", "advancement x:story/won", "tag biome x:hot x:ash", "tag item x:wood minecraft:stick");
        TRIGGERS.add(new ResourceLocation("x:boss"));
        // Weather is compared ignoring case, so THUNDER matches the thunder set above.
        assertTrue(holds("{'dimension':'minecraft:the_nether','biome':'x:ash','biome_tag':'x:hot','weather':'THUNDER','held_item':'minecraft:stick',"
            + "'equipped_item':'minecraft:stick','held_item_tag':'x:wood','effect':'minecraft:speed','advancement':'x:story/won','structure':'x:fort',"
            + "'server_trigger':'x:boss'}"));
        // Each of these fails on its single field.
        for (String no : List.of("{'dimension':'minecraft:overworld'}", "{'biome':'x:sea'}", "{'biome_tag':'x:cold'}", "{'weather':'rain'}",
            "{'advancement':'x:story/lost'}", "{'structure':'x:town'}", "{'held_item_tag':'x:stone'}", "{'server_trigger':'x:other'}")) assertFalse(holds(no), no);
        // Altitude bounds are inclusive and one bound alone is open on the other side.
        assertTrue(holds("{'min_y':64}") && holds("{'max_y':64}") && holds("{'min_y':60,'max_y':70}"));
        // 64.5 lies above the player and 63 below.
        assertFalse(holds("{'min_y':64.5}") || holds("{'max_y':63}"));
        // Day time 24500 is 500; a range with after > before wraps past midnight.
        assertTrue(holds("{'time_after':13000,'time_before':1000}") && holds("{'time_before':500}") && holds("{'time_after':500}"));
        // 500 is before 600; the wrapped range from 13000 to 400 leaves out 500.
        assertFalse(holds("{'time_after':600}") || holds("{'time_after':13000,'time_before':400}"));
        // Unknown items and effects warn and never match.
        assertFalse(holds("{'effect':'x:slow','held_item':'x:nothing'}"));
        // The item issue comes before the effect issue, although effect comes first in the JSON.
        assertEquals(List.of("WARNING Unknown item ID 'x:nothing'", "WARNING Unknown effect ID 'x:slow'"), issues());
        game.run("set dimension minecraft:overworld", "set weather clear", "hold minecraft:air");
    }

    @Test
    void nearbyEntityFilters() {
        // Golems at 10 and 30 blocks, the nearer one at health 5 of 20, which is 0.25; a dead
        // y:dead at 3 blocks.
        game.run("tp 0 64 0", "spawn x:golem 10 64 0 5 20", "spawn x:golem 30 64 0", "kill " + game.spawn("y:dead 3 64 0"), "tag entity_type x:big x:golem");
        // The golem at exactly 10 passes radius 10, so the radius is inclusive.
        assertEquals(List.of("PASS entity=x:golem radius=10.0 nearest=10m"), eval("{'entity':'x:golem','radius':10}").trace());
        assertFalse(holds("{'entity':'x:golem','radius':9.9}"));
        // The namespace ' X ' still matches x:golem, and health 0.25 passes both health_below and
        // health_above 0.25.
        assertTrue(holds("{'entity_namespace':' X ','health_below':0.25,'health_above':0.25}") && holds("{'entity_tag':'x:big','radius':12}"));
        String near = "{'entity':'x:golem','radius':12,";
        // Within 12 blocks only the 0.25 golem counts, which is neither below 0.2 nor above 0.3.
        assertFalse(holds(near + "'health_below':0.2}") || holds(near + "'health_above':0.3}"));
        // Health 5 is synced as data 9: the filter compares its text and, ignoring case, its type.
        assertTrue(holds(near + "'synced_data':{'data_id':9,'type':'FLOAT','equals':'5.0'}}"));
        // The text '5' differs from 5.0, and the type int differs from float.
        assertFalse(holds(near + "'synced_data':{'data_id':9,'equals':'5'}}") || holds(near + "'synced_data':{'data_id':9,'type':'int','equals':'5.0'}}"));
        // A radius below 1 counts as 1, a dead entity never counts.
        assertEquals("FAIL entity=y:dead radius=1.0", eval("{'entity':'y:dead','radius':0}").trace().get(0));
        assertFalse(holds("{'entity':'y:dead','radius':20}"));
        // A radius that is not a number still lets the golem match.
        assertTrue(holds("{'entity':'x:golem','radius':'far'}"));
        // issues() holds only the second parse: a namespace of blank space counts as no entity
        // filter.
        assertFalse(holds("{'radius':100}") || holds("{'entity_namespace':' ','health_below':0.5}"));
        assertEquals(List.of("ERROR Entity condition requires entity, entity_tag or entity_namespace"), issues());
        // A broken synced_data is an error, and the rest of the condition still applies.
        assertTrue(holds(near + "'synced_data':{'type':'float'}}"));
        assertEquals(List.of("ERROR Invalid synced_data condition"), issues());
        assertFalse(holds("{'entity':'z:unknown'}"));
        assertEquals(List.of("WARNING Unknown entity ID 'z:unknown'"), issues());
    }

    @Test
    void compositesTracesAndMistakes() {
        game.run("set weather rain");
        // The top-level object is traced as an all over its two keys: the inner all fails on
        // clear, not passes because clear fails, and the outer all(2) fails.
        RuleEvaluation all = eval("{'all':[{'weather':'rain'},{'weather':'clear'}],'not':{'weather':'clear'}}");
        assertFalse(all.matches());
        assertEquals(List.of("PASS weather=rain", "FAIL weather=clear", "FAIL all(2)", "FAIL weather=clear", "PASS not", "FAIL all(2)"), all.trace());
        assertTrue(holds("{'any':[{'weather':'clear'},{'weather':'rain'}],'time_after':0}"));
        assertFalse(holds("{'not':{'any':[{'weather':'clear'},{'weather':'rain'}]}}"));
        // Each case gives the condition, whether it holds, and the single issue its parse reports.
        String[][] cases = {{"{'all':[]}", "true", "WARNING Empty 'all' condition"}, {"{'any':[]}", "false", "WARNING Empty 'any' condition"},
            {"{'all':{'weather':'rain'}}", "false", "ERROR 'all' must be a list"}, {"{'all':[{'weather':'rain'},'rain']}", "false", "ERROR 'when' must be an object"},
            // Unknown keys warn while the known ones still apply; a condition with none always holds.
            {"{'wether':'rain','weather':'clear'}", "false", "WARNING Unknown condition field 'wether'"}, {"{'wether':'x'}", "true", "WARNING Unknown condition field 'wether'"},
            // An id that does not parse is an error and its condition never matches.
            {"{'dimension':'Not An Id','weather':'rain'}", "false", "ERROR Invalid resource ID in 'dimension'"}};
        for (String[] c : cases) {
            assertEquals(Boolean.parseBoolean(c[1]), holds(c[0]), c[0]);
            assertEquals(List.of(c[2]), issues(), c[0]);
        }
        // A JSON null condition holds.
        assertTrue(holds("null"));
        Set<ResourceLocation> ids = new HashSet<>();
        // The walk goes into all, any and not, and the weather field adds nothing.
        parse("{'structure':'x:a','all':[{'structure':'x:b'}],'any':[{'not':{'structure':'x:c'}}],'weather':'rain'}").collectStructureIds(ids);
        assertEquals(Set.of(new ResourceLocation("x:a"), new ResourceLocation("x:b"), new ResourceLocation("x:c")), ids);
        game.run("set weather clear");
    }

    @Test
    void syncedDataValueFormats() {
        // Spawned at z 50 so that it can be found again by its position below.
        int n = game.spawn("x:data 0 64 50");
        for (String data : List.of("20 byte 3", "21 int -7", "22 long 9000000000", "23 float 1.5", "24 string Hi There", "25 boolean true",
            "26 pose crouching", "27 component Big Boss", "28 optional_component empty", "29 optional_component Named", "31 int 1")) {
            game.run("data " + n + " " + data);
        }
        Entity entity = mc.f_91073_.entities().stream().filter(each -> each.m_20189_() == 50).findFirst().orElseThrow();
        // Both optional_component values come back typed as component, one empty and one named.
        assertEquals(List.of("20 byte 3", "21 int -7", "22 long 9000000000", "23 float 1.5", "24 string Hi There", "25 boolean true", "26 pose crouching",
            "27 component Big Boss", "28 component empty", "29 component Named", "31 int 1"),
            SyncedDataInspector.snapshot(entity).stream().filter(value -> value.id() >= 20).map(value -> value.id() + " " + value.type() + " " + value.value()).toList());
        assertEquals(new SyncedDataInspector.Value(26, "pose", "crouching"), SyncedDataInspector.value(entity, 26));
        // 30 and 32 sit on either side of 31, which was set, and -1 is no id at all.
        for (int id : new int[] {5, 30, 32, -1}) assertNull(SyncedDataInspector.value(entity, id));
    }
}
