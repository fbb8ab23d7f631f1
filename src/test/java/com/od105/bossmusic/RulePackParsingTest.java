/*
 * Tests how rule pack files and the studio's draft of one are parsed, using a fresh temp folder
 * per test built by folder(). Each test loads a RulePackList or StudioPackDraft from that folder
 * and checks the resulting rules, settings and reported issues. The draft tests go round trip:
 * they load a pack file into string fields, edit them, save, and reload the file as a RulePackList
 * to see what the game would read.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** packs/*.json and the Audio Studio's draft of one. Single quotes stand for double quotes. */
class RulePackParsingTest {
    @TempDir Path dir;

    /**
     * Arguments come in path and content pairs, so an odd count would index past the end. Every
     * folder also holds a.ogg and b.ogg, which rules name as 'a' and 'b'.
     */
    MusicFolder folder(String... files) {
        Game game = new Game(dir).ogg("a.ogg", 1).ogg("b.ogg", 1);
        for (int i = 0; i < files.length; i += 2) game.file(files[i], files[i + 1].replace('\'', '"'));
        MusicFolder folder = new MusicFolder(game.config);
        folder.scan();
        return folder;
    }

    /** Without a game no entity is registered, which only warns. */
    static List<String> errors(List<?> issues) {
        // Matches on the rendered text rather than on a severity field, so a change to the ERROR
        // prefix in toString would make this return an empty list and hide failures.
        return issues.stream().map(Object::toString).filter(issue -> issue.startsWith("ERROR")).toList();
    }

    @Test
    void packsLoadInFileOrderAndReportProblems() {
        RulePackList packs = new RulePackList();
        packs.load(folder(
            "packs/a.json", "{'pack':{'id':'one'},'rules':[{'id':'r1','audio':{'body':'a'}},{'audio':{'body':'a'}},{'id':'Bad Id','audio':{'body':'a'}},"
                + "{'id':'r1','audio':{'body':'b'}},{'id':'silent','audio':{'body':'missing'}},{'id':'typed','priority':'high','audio':{'body':'a'}},"
                + "{'id':'flag','audio':{'body':'a','shuffle':'yes'}},{'id':'r2','when':{'weather':'rain','colour':'red'},'audio':{'outro':['missing','b']}}]}",
            "packs/b.json", "{'pack':{'id':'one'},'rules':[{'id':'r2','audio':{'body':'a'}},{'id':'r3','audio':{'body':'a'}}]}",
            "packs/c.json", "{'pack':{'id':'off','enabled':false},'rules':[{'id':'r','audio':{'body':'a'}}]}",
            "packs/d.json", "{'pack':{'id':'Bad Pack'},'rules':[]}", "packs/e.json", "{'pack':{},'rules':[]}", "packs/f.json", "{'pack':{'id':'norules'}}",
            "packs/g.json", "{'pack':{'id':'empty'},'rules':[]}", "packs/h.json", "[1]", "packs/readme.txt", "{}"));
        // Only three rules survive: the first r1, the r2 from a.json, and r3. The r2 in b.json is
        // refused, every rule of the disabled pack c is absent, and each rule that reported an
        // error is gone. Ids take the pack id as their namespace.
        assertEquals(List.of("one:r1", "one:r2", "one:r3"), packs.rules().stream().map(rule -> rule.id().toString()).toList());
        // The first of two equal ids wins, in a pack and across packs.
        assertEquals(List.of("a", 1), List.of(packs.byId().get(new ResourceLocation("one:r1")).audio().body().files().get(0).file(),
            packs.byId().get(new ResourceLocation("one:r2")).audio().outro().files().size()));
        // Joined into the failure message, so a wrong count prints every issue actually reported.
        String issues = String.join("\n", packs.issues().stream().map(RuleValidationIssue::toString).toList());
        assertEquals(15, packs.issues().size(), issues);
        Game.has(issues, "ERROR packs/a.json: A rule has no id", "a.json [Bad Id]: Invalid rule id", "a.json [r1]: Duplicate rule id",
            "a.json [silent]: Audio file 'missing' (body) is not in the music folder", "a.json [silent]: Nothing to play",
            "[typed]: Malformed rule: 'priority' must be a number", "[flag]: Malformed rule: 'shuffle' must be true or false",
            "WARNING packs/a.json [r2]: Unknown condition field 'colour'", "ERROR packs/b.json [r2]: Rule one:r2 is already defined",
            "d.json: Invalid pack id 'Bad Pack'", "e.json: Missing pack id", "f.json: Missing 'rules' list", "WARNING packs/g.json: The pack has no rules",
            "h.json: Not a readable JSON object");
    }

    /**
     * Flattens all settings into one list so a single assertEquals shows every mismatch. A missing
     * subtitle becomes the text "null".
     */
    static List<Object> settings(AudioRule rule) {
        AudioRule.Audio a = rule.audio();
        return List.of(rule.exclusiveGroup(), rule.priority(), rule.order(), rule.activationDelayTicks(), rule.minimumActiveTicks(), rule.cooldownTicks(),
            a.playback(), a.shuffle(), a.muteOtherMusic(), a.restartAfterPreempt(), List.copyOf(a.duckGroups()), a.duckVolume(), a.volume(), a.category(),
            a.fadeIn(), a.fadeOut(), a.outro().subtitleTicks(), a.intro().files().size(), a.body().files().size(), String.valueOf(a.outro().subtitle()));
    }

    @Test
    void ruleSettingsHaveDefaultsAndSecondsBecomeTicks() {
        RulePackList packs = new RulePackList();
        packs.load(folder("packs/p.json", "{'pack':{'id':'p'},'rules':[{'id':'plain','audio':{'body':'a'}},{'id':'set','exclusive_group':' ','priority':7.9,"
            + "'order':-2,'activation_delay_seconds':1.5,'minimum_active_seconds':-1,'cooldown_seconds':0.25,'audio':{'intro':'b','body':['a','b','a'],"
            + "'subtitle':'Hi','subtitle_seconds':1,'mode':'INTERVAL','interval_seconds':0.5,'shuffle':true,'mute_other_music':false,'restart_after_preempt':true,"
            + "'duck_groups':['voice','voice','ambient'],'duck_volume':2,'volume':-1,'category':'Record','fade_in':0,'fade_out':5}},"
            + "{'id':'odd','audio':{'body':'a','category':'loud'}}]}"));
        // Defaults: group main_music, zero timings, loop with a 600-tick interval, no shuffle,
        // other music muted, duck volume 0.5, fades of 40 and 60, 60 subtitle ticks, no intro and
        // one body file.
        assertEquals(List.of("main_music", 0, 0, 0, 0, 0, new PlaybackSettings(PlaybackSettings.Mode.LOOP, 600), false, true, false, List.of(), 0.5f, 1f,
            SoundSource.MUSIC, 40, 60, 60, 0, 1, "null"), settings(packs.rules().get(0)));
        // Seconds times 20 give ticks: 1.5 s becomes 30, 0.25 s becomes 5, 0.5 s becomes 10 and 1
        // s becomes 20, while fades stay as given. Priority 7.9 truncates to 7, and a negative
        // minimum becomes 0. Duck volume 2 and volume -1 clamp to 1 and 0. A blank group falls
        // back to main_music, and duplicate duck groups and the repeated body file a are dropped.
        // Record matches RECORDS.
        assertEquals(List.of("main_music", 7, -2, 30, 0, 5, new PlaybackSettings(PlaybackSettings.Mode.INTERVAL, 10), true, false, true, List.of("voice", "ambient"),
            1f, 0f, SoundSource.RECORDS, 0, 5, 20, 1, 2, "Hi"), settings(packs.rules().get(1)));
        assertEquals(SoundSource.MUSIC, packs.rules().get(2).audio().category());
        // The unknown category is the first issue, so the two valid rules before it report
        // nothing.
        assertEquals("WARNING packs/p.json [odd]: Unknown category 'loud', using music", packs.issues().get(0).toString());
    }

    @Test
    void draftLoadsEditsAndSavesAsARulePack() throws IOException {
        MusicFolder folder = folder("packs/rec.json", "{'$schema':'../x.json','pack':{'id':'rec','name':'Recorded','version':'1.0.0','enabled':false},'rules':["
            + "{'id':'phase_1','priority':100,'activation_delay_seconds':1,'when':{'entity':'x:boss','radius':64},'audio':{'body':'a','fade_in':40,'subtitle':'One'}},"
            + "{'id':'phase_2','priority':120,'exclusive_group':'main_music','when':{'entity':'x:boss','radius':64,'health_below':0.51,"
            + "'synced_data':{'data_id':20,'type':'int','equals':'2'}},'audio':{'body':['a','b'],'stinger':'b','mode':'interval','interval_seconds':2,"
            + "'category':'record','mute_other_music':false}}]}");
        StudioPackDraft draft = StudioPackDraft.load(folder.root().resolve("packs/rec.json"));
        // The file has no author, and it comes back as an empty string, not null.
        assertEquals(List.of("rec", "Recorded", "", false, 2), List.of(draft.packId, draft.packName, draft.author, draft.enabled, draft.rules.size()));
        StudioPackDraft.Rule one = draft.rules.get(0), two = draft.rules.get(1);
        // Keys the file leaves out stay empty rather than taking a new rule's values.
        assertEquals(List.of("100", "", "x:boss", "64", "", "", "a", "", "", "One", PlaybackSettings.Mode.LOOP, true), List.of(one.priority, one.group,
            one.entity, one.radius, one.healthBelow, one.dataId, one.body, one.stinger, one.intervalSeconds, one.subtitle, one.mode, one.muteOtherMusic));
        // Numbers come back as their JSON text, and a body list is joined with a comma and a
        // space. The lowercase interval and record match the enum values regardless of case.
        assertEquals(List.of("0.51", "20", "int", "2", "a, b", "2", PlaybackSettings.Mode.INTERVAL, SoundSource.RECORDS, false), List.of(two.healthBelow,
            two.dataId, two.dataType, two.dataValue, two.body, two.intervalSeconds, two.mode, two.category, two.muteOtherMusic));
        assertEquals(List.of(), errors(draft.validate(folder)));
        // Cleared fields drop their keys; keys the studio does not edit survive.
        draft.enabled = true;
        // Clearing health_below and the synced-data fields removes those keys from phase_2's when
        // object on save.
        two.healthBelow = two.dataId = two.dataType = two.dataValue = "";
        // Surrounding spaces and the empty item between the commas are dropped, which saves the
        // list as b, a in that order.
        two.body = " b ,, a ";
        one.volume = "0.5";
        // save writes to packs/<packId>.json under the folder root and returns that path, here
        // overwriting the loaded file.
        assertEquals(folder.root().resolve("packs/rec.json"), draft.save(folder));
        JsonObject saved = JsonParser.parseString(Files.readString(draft.file())).getAsJsonObject();
        Game.has(saved.toString(), "\"$schema\":\"../x.json\"", "\"version\":\"1.0.0\"", "\"when\":{\"entity\":\"x:boss\",\"radius\":64},\"audio\":{\"body\":[\"b\",\"a\"]");
        RulePackList packs = new RulePackList();
        packs.load(folder);
        assertEquals(List.of(), errors(packs.issues()));
        AudioRule phase1 = packs.byId().get(new ResourceLocation("rec:phase_1")), phase2 = packs.byId().get(new ResourceLocation("rec:phase_2"));
        // Reloaded as a real pack: the 1 s delay gives 20 ticks, the "0.5" volume string reads as
        // 0.5f, and the 2 s interval becomes 40 ticks. Setting enabled above lets these rules
        // load, as the disabled pack c shows.
        assertEquals(List.of(20, 0.5f, "main_music", 120, new PlaybackSettings(PlaybackSettings.Mode.INTERVAL, 40)),
            List.of(phase1.activationDelayTicks(), phase1.audio().volume(), phase1.exclusiveGroup(), phase2.priority(), phase2.audio().playback()));
    }

    @Test
    void draftValidationAndUnsafeIds() throws IOException {
        MusicFolder folder = folder("packs/empty.json", "{'pack':{'id':'empty'}}");
        // A pack file without a rules list still loads as a draft with one starter rule, phase_1.
        assertEquals("phase_1", StudioPackDraft.load(folder.root().resolve("packs/empty.json")).rules.get(0).id);
        // A new draft starts with one rule that has a radius but no entity and no audio, which
        // gives both errors below.
        StudioPackDraft draft = new StudioPackDraft();
        draft.packId = "drafts";
        StudioPackDraft.Rule first = draft.rules.get(0);
        String prefix = "ERROR packs/drafts.json [phase_1]: ";
        assertEquals(List.of(prefix + "Entity condition requires entity, entity_tag or entity_namespace",
            prefix + "Nothing to play: no intro, body, outro or stinger file was found"), errors(draft.validate(folder)));
        // Without a radius the rule is no longer an entity condition, so the error changes to the
        // plays-everywhere one.
        first.radius = "";
        first.body = "a";
        assertEquals(List.of(prefix + "No entity: the rule would play everywhere"), errors(draft.validate(folder)));
        first.entity = "x:boss";
        first.radius = "far";
        first.healthBelow = "half";
        first.intervalSeconds = "1.5";
        assertEquals(List.of(prefix + "'radius' must be a number, not 'far'", prefix + "'health_below' must be a number, not 'half'"), errors(draft.validate(folder)));
        // A path escape, an empty id and uppercase each make save throw, and nothing is written
        // outside packs.
        for (String unsafe : List.of("../evil", "", "Caps")) {
            draft.packId = unsafe;
            assertThrows(IOException.class, () -> draft.save(folder));
        }
        assertNull(draft.file());
        assertFalse(Files.exists(folder.root().resolve("evil.json")));
    }
}
