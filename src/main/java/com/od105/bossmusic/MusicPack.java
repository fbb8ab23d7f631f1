/*
 * Serves the tracks of a shared MusicFolder as client resources in the bossmusic namespace.
 * pack.mcmeta and sounds.json are built in memory on each request, and audio files are read from
 * disk through the folder's id-to-path map. Every lookup reads folder.tracks() live, so results
 * follow the folder's most recent scan, and a track added on disk stays invisible until the folder
 * is scanned again.
 */
package com.od105.bossmusic;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * Serves the music folder as the synthetic bossmusic resource pack, with a generated sounds.json.
 */
public class MusicPack extends AbstractPackResources {
  private static final int PACK_FORMAT = 15;
  private static final String SOUNDS_JSON = "sounds.json";
  private static final String SOUNDS_DIR = "sounds/";
  private static final String EXTENSION = ".ogg";

  private final MusicFolder folder;

  public MusicPack(String location, MusicFolder folder) {
    super(location, true);
    this.folder = folder;
  }

  @Override
  public IoSupplier<InputStream> m_8017_(String... path) {
    // pack.mcmeta is the only root-level file; every other root path gets null.
    return path.length == 1 && "pack.mcmeta".equals(path[0]) ? bytes(packMeta()) : null;
  }

  @Override
  public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
    // Server data requests and other namespaces get null, matching the namespace set reported by
    // m_5698_.
    if (type != PackType.CLIENT_RESOURCES || !"bossmusic".equals(location.m_135827_())) return null;

    String path = location.m_135815_();
    if (SOUNDS_JSON.equals(path)) return bytes(soundsJson());

    if (path.startsWith(SOUNDS_DIR) && path.endsWith(EXTENSION)) {
      // Strips the folder prefix and the extension, so sounds/dungeon_a/theme.ogg becomes
      // dungeon_a/theme, which is the key MusicFolder stores.
      String id = path.substring(SOUNDS_DIR.length(), path.length() - EXTENSION.length());
      Path file = folder.tracks().get(new ResourceLocation("bossmusic", id));
      // Checks readability at request time, so a file deleted since the scan yields null instead
      // of a failing supplier.
      if (file != null && Files.isReadable(file)) return IoSupplier.m_246697_(file);
    }
    return null;
  }

  @Override
  public void m_8031_(PackType type, String namespace, String prefix, PackResources.ResourceOutput output) {
    if (type != PackType.CLIENT_RESOURCES || !"bossmusic".equals(namespace)) return;
    // Any prefix starting with "sounds" lists every track, even a deeper prefix.
    if (!prefix.startsWith("sounds")) return;

    for (Map.Entry<ResourceLocation, Path> entry : folder.tracks().entrySet()) {
      ResourceLocation location = new ResourceLocation("bossmusic", SOUNDS_DIR + entry.getKey().m_135815_() + EXTENSION);
      output.accept(location, IoSupplier.m_246697_(entry.getValue()));
    }
  }

  @Override
  public Set<String> m_5698_(PackType type) {
    return type == PackType.CLIENT_RESOURCES ? Set.of("bossmusic") : Set.of();
  }

  /**
   * Nothing to release, because each supplier opens its own stream.
   */
  @Override
  public void close() {
  }

  private String packMeta() {
    return """
      {"pack":{"pack_format":%d,"description":"Boss Music - files from config/%s/music"}}""".formatted(PACK_FORMAT, "bossmusic");
  }

  /**
   * Builds one event per track, keyed by the track path. The sound name is the full id, e.g.
   * {"dungeon_a/theme":{"category":"music","sounds":[{"name":"bossmusic:dungeon_a/theme","stream":true}]}}.
   * An empty folder gives {}.
   */
  private String soundsJson() {
    StringBuilder json = new StringBuilder("{");
    boolean first = true;
    for (ResourceLocation id : folder.tracks().keySet()) {
      if (!first) json.append(',');
      first = false;
      // stream: true plays the files without loading them whole.
      json.append("\"").append(id.m_135815_()).append("\":")
        .append("{\"category\":\"music\",\"sounds\":[{\"name\":\"").append(id).append("\",\"stream\":true}]}");
    }
    return json.append('}').toString();
  }

  /**
   * Encodes once; each supplier call returns a fresh stream over the same bytes.
   */
  private static IoSupplier<InputStream> bytes(String content) {
    byte[] raw = content.getBytes(StandardCharsets.UTF_8);
    return () -> new ByteArrayInputStream(raw);
  }
}
