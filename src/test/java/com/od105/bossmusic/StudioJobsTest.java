/*
 * Drives the running game through Game.run commands and checks its text log of chat, screen,
 * sound, resource and open events. Commands include chat commands, ticks, clicks and typing on
 * screen widgets by index, and key presses. The game starts with only calm.ogg and no config
 * files. The tests share one game and its config folder: recording leaves a pack the studio opens
 * next, the studio test writes my_pack.json, and later tests add audio files while the game runs.
 */
package com.od105.bossmusic;

import static com.od105.bossmusic.Game.has;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Recording, the Audio Studio, its key and reload, and the starter files, in a game started
 * without config files. Ordered: the studio opens on the last recording, so recording goes first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StudioJobsTest {
    @TempDir static Path dir;
    static Game g;

    @BeforeAll
    static void start() {
        g = new Game(dir).ogg("calm.ogg", 5);
        g.start();
    }

    @Test
    @Order(1)
    void recordWritesADisabledDraftAndAReport() throws IOException {
        // Looking at nothing fails to start, so the mark that follows finds no recording.
        has(g.run("tp 1000 64 0", "/bossmusic record start", "/bossmusic record mark"),
            "[chat] Look directly at an entity within 64 blocks", "[chat] No recording is active");
        int n = g.spawn("minecraft:wither 1006 64 0 300 300");
        // Synced data id 20 is set before recording starts, so its later change to true is seen as
        // a transition.
        has(g.run("data " + n + " 20 boolean false", "look " + n, "/bossmusic record start"), "[chat] Recording minecraft:wither. Mark phase");
        // The 25 and 5 ticks after start give the 1.5 s in the status line, at 20 ticks per
        // second.
        has(g.run("data " + n + " 20 boolean true", "tick 25", "health " + n + " 100", "/bossmusic record mark", "tick 5", "/bossmusic record status"),
            "[chat] Marker added", "[chat] Recording minecraft:wither for 1.5s: 1 transition(s), 1 marker(s), 0 event(s)");
        String out = g.run("/bossmusic record stop", "screen", "close");
        has(out, "[chat] Recording of minecraft:wither finished: 2 suggested phase(s) in recording_minecraft_wither_",
            "[screen] open AudioStudioScreen", "Enabled: OFF", "[screen]   recording_minecraft_wither_", "Rule 1 of 3");
        // Cuts the generated pack name, up to .json, out of the chat line, since its suffix cannot
        // be predicted.
        String name = out.replaceAll("(?s).* in (recording_\\S+)\\.json.*", "$1");
        // The recorded data change and the health drop become the conditions of phase_2 and
        // phase_3, in a pack saved as disabled.
        has(Files.readString(g.config.resolve("packs/" + name + ".json")), "\"enabled\": false", "\"id\": \"phase_2\"",
            "\"data_id\": 20", "\"equals\": \"true\"", "\"id\": \"phase_3\"", "\"health_below\": 0.34");
        has(Files.readString(g.config.resolve("recordings/" + name + ".md")), "- Completion: stopped by creator", "- Suggested phases: 2");
        has(g.run("/bossmusic record start", "/bossmusic record cancel", "/bossmusic record status"),
            "[chat] Recording minecraft:wither", "[chat] Recording cancelled", "[chat] No recording is active");
        // A recording also ends by itself when the boss dies.
        has(g.run("/bossmusic record start", "kill " + n, "tick"), "[chat] Recording of minecraft:wither finished: 0 suggested phase(s)");
        g.run("tick 20");
    }

    @Test
    @Order(2)
    void studioOpensOnTheLastRecordingWhileItsFileIsThere() throws IOException {
        has(g.run("/bossmusic studio", "screen", "close"), "[screen] open AudioStudioScreen", "[screen]   recording_minecraft_wither_");
        // Deleting every pack, the recording included, makes the studio fall back to a new, empty
        // pack.
        try (var files = Files.list(g.config.resolve("packs"))) {
            for (Path file : files.toList()) Files.delete(file);
        }
        has(g.run("/bossmusic studio", "screen", "close"), "[screen]   New pack", "[screen]   Ready");
    }

    @Test
    @Order(3)
    void audioStudioEditsValidatesPreviewsAndSaves() throws IOException {
        g.run("/bossmusic studio", "type 3 my_pack", "type 7 fight");
        // Widgets are addressed by index, so reordering the screen's widgets changes what each
        // click hits. Here 12 and 11 step between rules.
        has(g.run("click 12", "screen"), "EditBox \"Rule id\" = \"phase_2\"", "EditBox \"Priority\" = \"110\"", "Rule 2 of 2");
        has(g.run("click 11", "screen"), "EditBox \"Rule id\" = \"fight\"", "Rule 1 of 2");
        // Pack fields typed just before Remove are kept.
        has(g.run("click 14", "type 5 Me", "click 13", "screen"), "EditBox \"Author\" = \"Me\"", "EditBox \"Rule id\" = \"fight\"",
            "Button \"Remove\" (inactive)", "Rule 1 of 1");
        // Back from the first page wraps to the last; two steps on is the Audio page.
        has(g.run("click 0", "screen", "click 2", "click 2", "click 2", "screen"), "Button \"Mix\" (inactive)", "Button \"Audio\" (inactive)");
        // Preview checks the music folder and shows a message instead of playing.
        has(g.run("type 4 nothere.ogg", "click 15", "screen"), "No audio file called 'nothere.ogg' in the music folder");
        // calm.ogg was created 5 s long, which shows as 100 ticks.
        has(g.run("type 4 calm.ogg", "click 15", "screen"), "[sound] play bossmusic:calm (music, volume 1.00, 100 ticks)", "[screen]   Previewing calm.ogg");
        has(g.run("click 14", "screen"), "1 problem(s): ERROR packs/my_pack.json [fight]: Entity condition requires entity");
        // Saving is allowed despite the validation error, and the message reports the problem
        // count.
        has(g.run("click 16", "screen"), "[screen]   my_pack.json", "[screen]   Saved my_pack.json (1 problem(s))");
        // Key 83 is GLFW's S, so Ctrl+S saves once the entity is filled in.
        has(g.run("click 0", "type 3 minecraft:wither", "key 83 ctrl", "screen"), "Saved my_pack.json (");
        has(Files.readString(g.config.resolve("packs/my_pack.json")), "\"id\": \"my_pack\"", "\"enabled\": true", "\"id\": \"fight\"",
            "\"entity\": \"minecraft:wither\"", "\"body\": \"calm.ogg\"");
        has(g.run("/bossmusic validate"), "[chat] Rule packs: 1 rule(s)");
        // These clicks open the config folder, stop the running preview and close the screen.
        has(g.run("click 13", "click 17"), "[open] " + g.config, "[sound] stop bossmusic:calm", "[screen] closed");
    }

    @Test
    @Order(4)
    void keyOpensTheStudio() {
        // The key press alone opens no screen; the studio appears on the next tick.
        String pressed = g.run("key 296");
        assertFalse(pressed.contains("[screen]"), pressed);
        has(g.run("tick", "close"), "[screen] open AudioStudioScreen");
    }

    @Test
    @Order(5)
    void filesAddedWhileTheStudioIsOpenAreServedAfterSaveAndReload() {
        // The studio rescans the folder itself; Save and a later reload still reload the resources.
        g.run("/bossmusic studio", "type 3 songs", "click 2", "type 3 minecraft:wither", "click 2");
        // Added after startup, so it plays only because Save reloads the resources.
        g.ogg("new_song.ogg", 1);
        has(g.run("type 4 new_song.ogg", "click 16", "close", "/bossmusic simulate songs:phase_1", "tick"),
            "[resources] reloaded: [bossmusic]", "[sound] play bossmusic:new_song (music");
        g.ogg("other.ogg", 1);
        // A second new file is caught by /bossmusic reload, which reports the change and reloads
        // again.
        has(g.run("/bossmusic stoprule", "/bossmusic studio", "click 16", "close", "/bossmusic reload"), "[chat] Music files changed, reloading resources...");
    }

    @Test
    void missingConfigFilesGetStarterTemplates() throws IOException {
        for (String file : new String[] {"tracks.json", "books.json", "structures.json"}) {
            has(Files.readString(g.config.resolve(file)), "\"_help\"", "Run /bossmusic reload after editing.");
        }
        // The tracks.json example names a file that is not in the music folder, so it plays nothing.
        has(Files.readString(g.config.resolve("tracks.json")), "\"music\": \"warden.ogg\"");
        // warden.ogg is absent, so the template track is dropped and none load.
        has(g.run("/bossmusic reload"), "[chat] 0 track(s) loaded");
    }
}
