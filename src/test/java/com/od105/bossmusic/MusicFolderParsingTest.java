/*
 * Checks how MusicFolder turns the .ogg files under config/bossmusic/music into bossmusic sound
 * ids, and how soundFor resolves a name given with or without its folder and extension.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MusicFolderParsingTest {
    @TempDir Path dir;

    /**
     * Writes the same tree into each test's temporary directory and scans it; song.mp3 is a plain
     * file and gives no id.
     */
    MusicFolder scanned() {
        new Game(dir).ogg("Boss Fight/Final!.ogg", 1).ogg("THEME.OGG", 1).ogg("Clash.ogg", 1).ogg("clash.ogg", 1)
            .ogg("a/same.ogg", 1).ogg("b/same.ogg", 1).file("music/song.mp3", "x");
        MusicFolder folder = new MusicFolder(dir.resolve("config/bossmusic"));
        folder.scan();
        return folder;
    }

    static ResourceLocation id(String path) { return new ResourceLocation("bossmusic", path); }

    @Test
    void namesBecomeSanitisedIdsAndCollisionsKeepTheFirstPath() {
        MusicFolder folder = scanned();
        // Ids are lower-cased and spaces and '!' become '_', so Boss Fight/Final!.ogg becomes
        // boss_fight/final_, and THEME.OGG drops its upper-case extension.
        assertEquals(Set.of(id("boss_fight/final_"), id("theme"), id("clash"), id("a/same"), id("b/same")), folder.tracks().keySet());
        // With or without the folder or the extension; a bare name goes to the first path that has it.
        for (String name : List.of("Boss Fight/Final!.ogg", "Boss Fight/Final!", "Final!")) assertEquals(id("boss_fight/final_"), folder.soundFor(name));
        assertEquals(id("theme"), folder.soundFor("THEME.OGG"));
        assertEquals(id("a/same"), folder.soundFor("same.ogg"));
        assertEquals(id("b/same"), folder.soundFor("b/same"));
        // "Clash.ogg" sorts first and keeps the id; the other is ignored.
        assertEquals(folder.musicDir().resolve("Clash.ogg"), folder.tracks().get(id("clash")));
        // clash.ogg maps to the same id as Clash.ogg, yet its own name resolves to nothing.
        assertNull(folder.soundFor("clash.ogg"));
        // song.mp3 made no track, so its name has no id.
        assertNull(folder.soundFor("song"));
    }
}
