/*
 * Tests how tracks.json and structures.json entries become Track, phase and StructureTrack
 * objects. folder() writes one config file beside five one-second audio files. load() and phases()
 * wrap snippets into a full tracks list, so each test writes only the part under test. Assertions
 * cover which entries are dropped, the defaults, clamping, ordering, and which duplicate wins.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** tracks.json, structures.json and the playback keys they share. Single quotes stand for double quotes. */
class TrackListParsingTest {
    @TempDir Path dir;

    MusicFolder folder(String file, String json) {
        Game game = new Game(dir).file(file, json.replace('\'', '"'));
        for (String name : List.of("a", "b", "c", "d", "v")) game.ogg(name + ".ogg", 1);
        MusicFolder folder = new MusicFolder(game.config);
        folder.scan();
        return folder;
    }

    TrackList load(String tracks) {
        TrackList list = new TrackList();
        list.load(folder("tracks.json", "{'tracks':[" + tracks + "]}"));
        return list;
    }

    List<Track.Phase> phases(String phases) {
        // Every phase belongs to a track for x:boss whose base music is a.
        return load("{'entity':'x:boss','music':'a','phases':[" + phases + "]}").byEntity().get(new ResourceLocation("x:boss")).phases();
    }

    static String music(List<Track.Phase> phases) {
        // Joins the first music file of each phase, so phase order reads as one string such as
        // cdb.
        return String.join("", phases.stream().map(phase -> phase.musicOptions().get(0).file()).toList());
    }

    @Test
    void healthPhasesReadPercentagesAndSortDeepestLast() {
        List<Track.Phase> phases = phases("{'health_below':25,'music':'b'},{'health':0.75,'music':'c'},{'health_below':0.5,'health':0.9,'music':'d','voice':'v'},"
            + "{'health_below':1.0,'music':'a'},{'health_below':100,'music':'a'},{'health_below':0,'music':'a'},{'health_below':150,'music':'a'},"
            + "{'music':'a'},{'health_below':0.3,'music':'missing'},{'health_below':0.4},'junk'");
        // The value 25 is read as a percentage, 0.25. health is used when health_below is absent
        // and is ignored otherwise. The thresholds 1.0, 100, 0 and 150 are dropped, as are phases
        // with no threshold, a missing file, no music, or no object. The rest sort from highest to
        // lowest: c at 0.75, d at 0.5, b at 0.25.
        assertEquals("cdb", music(phases));
        assertEquals(List.of(0.75, 0.5, 0.25), phases.stream().map(Track.Phase::healthBelow).toList());
        // Only the d phase names a voice.
        assertEquals("v", phases.get(1).voiceOptions().get(0).file());
        assertTrue(phases.get(0).voiceOptions().isEmpty());
    }

    @Test
    void syncedDataPhasesKeepFileOrderAndDropBadConditions() {
        List<Track.Phase> phases = phases("{'health_below':0.25,'music':'b'},{'when':{'data_id':20,'type':' INT ','equals':' On'},'music':'c'},"
            + "{'health_below':0.75,'when':{'data_id':21,'equals':'1'},'music':'d'},{'when':{'data_id':255,'equals':'1'},'music':'a'},"
            + "{'when':{'data_id':-1,'equals':'1'},'music':'a'},{'when':{'data_id':3},'music':'a'},{'when':'x','music':'a'},"
            + "{'health_below':2000,'when':{'data_id':4,'equals':'1'},'music':'a'}");
        // Phases with synced data are not sorted: b at 0.25 stays before d at 0.75. Data ids 255
        // and -1, a condition without equals, a non-object when, and a health_below of 2000 each
        // drop their phase.
        assertEquals("bcd", music(phases));
        // The type is trimmed, but the equals text keeps its leading space.
        assertEquals(new Track.SyncedDataCondition(20, "INT", " On"), phases.get(1).when());
        // A phase with only a data condition has NaN, not 0, as its health threshold.
        assertTrue(Double.isNaN(phases.get(1).healthBelow()));
        assertEquals(new Track.SyncedDataCondition(21, null, "1"), phases.get(2).when());
        assertEquals(0.75, phases.get(2).healthBelow());
    }

    static List<Object> settings(Track t) {
        return List.of(t.file(), String.valueOf(t.voiceFile()), t.musicPlayback(), t.voicePlayback(), t.radius(), t.volume(), t.voiceVolume(), t.source(),
            t.voiceSource(), t.fadeIn(), t.fadeOut(), t.requireLineOfSight(), t.muteOtherMusic());
    }

    @Test
    void entriesAreSkippedOrReadWithDefaultsAndClamps() {
        TrackList list = load("{'music':'a'},{'entity':'Not Valid','music':'a'},{'entity':'x:none','music':'missing'},'junk',"
            + "{'entity':'x:plain','music':[' b ','missing','b','a'],'intro':'v'},{'entity':'x:set','music':'a'},"
            + "{'entity':'x:set','music':'c','voice':['v'],'intro':'a','music_mode':'Interval','music_interval_seconds':1.5,'voice_mode':'bogus',"
            + "'voice_interval_seconds':-3,'volume':1.5,'voice_volume':-1,'category':'RECORD','voice_category':'loud','radius':'far','fade_in':5,"
            + "'fade_out':7,'require_line_of_sight':true,'mute_other_music':false}");
        // Only x:plain and x:set survive. Entries with no entity, an invalid id, only missing
        // music, or no object are skipped.
        assertEquals(2, list.byEntity().size());
        Track plain = list.byEntity().get(new ResourceLocation("x:plain"));
        // Names are trimmed, the missing file is dropped, and the repeated b is kept once.
        assertEquals(List.of("b", "a"), plain.musicOptions().stream().map(Track.AudioFile::file).toList());
        PlaybackSettings loop = new PlaybackSettings(PlaybackSettings.Mode.LOOP, 600), once = new PlaybackSettings(PlaybackSettings.Mode.ONCE, 600);
        // Defaults: loop music and once voice with 600-tick intervals, radius 48, full volumes,
        // MUSIC and VOICE categories, fades of 40 and 60, no line of sight, and other music muted.
        // With no voice list, intro v becomes the voice file. For the later x:set: 1.5 s gives 30
        // ticks, the bogus voice mode gives once, and -3 s gives 0. Volumes clamp to 1 and 0, and
        // RECORD matches RECORDS. The unknown voice category and the non-numeric radius keep their
        // defaults.
        assertEquals(List.of("b", "v", loop, once, 48.0, 1f, 1f, SoundSource.MUSIC, SoundSource.VOICE, 40, 60, false, true), settings(plain));
        // The last entry for an entity wins.
        assertEquals(List.of("c", "v", new PlaybackSettings(PlaybackSettings.Mode.INTERVAL, 30), new PlaybackSettings(PlaybackSettings.Mode.ONCE, 0),
            48.0, 1f, 0f, SoundSource.RECORDS, SoundSource.VOICE, 5, 7, true, false), settings(list.byEntity().get(new ResourceLocation("x:set"))));
    }

    @Test
    void aBrokenFileLeavesNoTracks() throws Exception {
        TrackList list = load("{'entity':'x:y','music':'a'}");
        assertFalse(list.isEmpty());
        Path file = dir.resolve("config/bossmusic/tracks.json");
        // The closing brace is missing, so the JSON cannot be parsed.
        Files.writeString(file, "{\"tracks\":[{\"entity\":\"x:y\",\"music\":\"a\"}]");
        // Loading the broken file clears the tracks from the earlier load instead of keeping them.
        list.load(new MusicFolder(file.getParent()));
        assertTrue(list.isEmpty());
    }

    @Test
    void structureEntriesNeedMusicOrNarrationAndKeepFileOrder() {
        StructureTrackList list = new StructureTrackList();
        MusicFolder folder = folder("structures.json", "{'structures':[{'structure':'x:talk','narration':'v','music':'missing'},"
            + "{'structure':'Bad Id','music':'a'},{'music':'a'},{'structure':'x:none','music':'missing'},{'structure':'x:odd','music':{}},"
            + "{'structure':'x:full','music':['a','b'],'narration':'v','narration_mode':'loop','music_mode':'once','narration_volume':0.5,"
            + "'narration_category':'ambient','mute_other_music':false},{'structure':'x:talk','music':'c'}]}");
        list.load(folder);
        // Entries with a bad id, no structure, only a missing file, or music given as an object
        // are skipped. Keys keep file order, and the later x:talk replaces the first one's content
        // but keeps its position.
        assertEquals(List.of(new ResourceLocation("x:talk"), new ResourceLocation("x:full")), List.copyOf(list.entries().keySet()));
        StructureTrack talk = list.entries().get(new ResourceLocation("x:talk")), full = list.entries().get(new ResourceLocation("x:full"));
        // Defaults: other music muted, and narration played once with a 600-tick interval in
        // VOICE. The first x:talk's narration did not carry over.
        assertEquals(List.of("c", 0, true, new PlaybackSettings(PlaybackSettings.Mode.ONCE, 600), SoundSource.VOICE),
            List.of(talk.music().get(0).file(), talk.narration().size(), talk.muteOtherMusic(), talk.narrationPlayback(), talk.narrationSource()));
        assertEquals(List.of(2, PlaybackSettings.Mode.ONCE, PlaybackSettings.Mode.LOOP, 0.5f, SoundSource.AMBIENT, false), List.of(full.music().size(),
            full.musicPlayback().mode(), full.narrationPlayback().mode(), full.narrationVolume(), full.narrationSource(), full.muteOtherMusic()));
    }
}
