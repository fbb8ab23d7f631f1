package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MusicFolderParsingTest {
    @TempDir Path dir;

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
        assertEquals(Set.of(id("boss_fight/final_"), id("theme"), id("clash"), id("a/same"), id("b/same")), folder.tracks().keySet());
        // With or without the folder or the extension; a bare name goes to the first path that has it.
        for (String name : List.of("Boss Fight/Final!.ogg", "Boss Fight/Final!", "Final!")) assertEquals(id("boss_fight/final_"), folder.soundFor(name));
        assertEquals(id("theme"), folder.soundFor("THEME.OGG"));
        assertEquals(id("a/same"), folder.soundFor("same.ogg"));
        assertEquals(id("b/same"), folder.soundFor("b/same"));
        // "Clash.ogg" sorts first and keeps the id; the other is ignored.
        assertEquals(folder.musicDir().resolve("Clash.ogg"), folder.tracks().get(id("clash")));
        assertNull(folder.soundFor("clash.ogg"));
        assertNull(folder.soundFor("song"));
    }

    @Test
    void musicPackServesSoundsJsonAndFiles() throws Exception {
        MusicFolder folder = scanned();
        MusicPack pack = new MusicPack("bossmusic", folder);
        assertEquals(15, json(pack.m_8017_("pack.mcmeta")).getAsJsonObject("pack").get("pack_format").getAsInt());
        assertNull(pack.m_8017_("other.json"));
        JsonObject sounds = json(pack.m_214146_(PackType.CLIENT_RESOURCES, id("sounds.json")));
        assertEquals(5, sounds.size());
        assertEquals("{\"category\":\"music\",\"sounds\":[{\"name\":\"bossmusic:boss_fight/final_\",\"stream\":true}]}", sounds.get("boss_fight/final_").toString());
        try (InputStream in = pack.m_214146_(PackType.CLIENT_RESOURCES, id("sounds/boss_fight/final_.ogg")).get()) {
            assertArrayEquals(Files.readAllBytes(folder.musicDir().resolve("Boss Fight/Final!.ogg")), in.readAllBytes());
        }
        assertNull(pack.m_214146_(PackType.CLIENT_RESOURCES, id("sounds/missing.ogg")));
        assertNull(pack.m_214146_(PackType.CLIENT_RESOURCES, new ResourceLocation("minecraft", "sounds.json")));
        assertNull(pack.m_214146_(PackType.SERVER_DATA, id("sounds.json")));
        List<ResourceLocation> listed = new ArrayList<>();
        for (String prefix : List.of("sounds", "textures")) pack.m_8031_(PackType.CLIENT_RESOURCES, "bossmusic", prefix, (location, supplier) -> listed.add(location));
        pack.m_8031_(PackType.SERVER_DATA, "bossmusic", "sounds", (location, supplier) -> listed.add(location));
        assertTrue(listed.contains(id("sounds/a/same.ogg")) && listed.size() == 5, listed.toString());
        assertEquals(List.of(Set.of("bossmusic"), Set.of()), List.of(pack.m_5698_(PackType.CLIENT_RESOURCES), pack.m_5698_(PackType.SERVER_DATA)));
    }

    static JsonObject json(IoSupplier<InputStream> supplier) throws Exception {
        try (InputStream in = supplier.get()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
