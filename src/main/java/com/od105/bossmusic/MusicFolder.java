package com.od105.bossmusic;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Scans the track folder and maps every .ogg file to a sound id.
 *
 * <p>Only Ogg Vorbis plays, so other files are skipped with a warning.</p>
 *
 * <p>Subfolders become part of the sound id, so music/dungeon_a/theme.ogg is served as
 * bossmusic:dungeon_a/theme.</p>
 */
public final class MusicFolder {
  private static final Logger LOGGER = LogUtils.getLogger();

  private static final String MUSIC_DIR = "music";
  private static final String EXTENSION = ".ogg";

  private final Path root;
  private final Path music;

  private final Map<ResourceLocation, Path> byId = new LinkedHashMap<>();
  private final Map<String, ResourceLocation> byFileName = new LinkedHashMap<>();

  public MusicFolder() {
    this.root = PortPlatform.configDirectory().resolve("bossmusic");
    this.music = root.resolve(MUSIC_DIR);
  }

  /** Points the scanner at the given folder instead of the config dir. */
  public MusicFolder(Path root) {
    // Only this constructor normalises the path. The default one uses the config path as resolved.
    this.root = root.toAbsolutePath().normalize();
    this.music = this.root.resolve(MUSIC_DIR);
  }

  public Path root() {
    return root;
  }

  public Path musicDir() {
    return music;
  }

  /**
   * Returns the live map, not a copy. Its contents are replaced on the next scan.
   */
  public Map<ResourceLocation, Path> tracks() {
    return byId;
  }

  /** Looks up the sound id for a file name, with or without its folder or the .ogg extension. */
  public ResourceLocation soundFor(String fileName) {
    // Matching is exact and case-sensitive against the relative path or the bare file name.
    ResourceLocation exact = byFileName.get(fileName);
    if (exact != null) return exact;
    // A name without .ogg still matches.
    return byFileName.get(fileName + EXTENSION);
  }

  /**
   * Both maps are cleared first, so a failed scan leaves no tracks at all.
   */
  public void scan() {
    byId.clear();
    byFileName.clear();
    try {
      Files.createDirectories(music);
    } catch (IOException e) {
      LOGGER.error("[{}] Could not create {}", "bossmusic", music, e);
      return;
    }

    try (Stream<Path> files = Files.walk(music)) {
      // Sorting keeps collisions deterministic: the path that sorts first keeps the id.
      files.filter(Files::isRegularFile)
        .sorted()
        .forEach(this::accept);
    } catch (IOException e) {
      LOGGER.error("[{}] Could not read {}", "bossmusic", music, e);
    }
  }

  private void accept(Path file) {
    // Backslashes become slashes so a file gets the same id on every platform.
    String name = music.relativize(file).toString().replace('\\', '/');
    // The extension check ignores case, so THEME.OGG is accepted and its four-character suffix is
    // stripped by length.
    if (!name.toLowerCase(Locale.ROOT).endsWith(EXTENSION)) {
      LOGGER.warn("[{}] Skipping {} - Minecraft only plays Ogg Vorbis, convert it to {}",
        "bossmusic", name, EXTENSION);
      return;
    }

    String bare = name.substring(0, name.length() - EXTENSION.length());
    // For example "Boss Fight/Final!.ogg" becomes bossmusic:boss_fight/final_.
    ResourceLocation id = new ResourceLocation("bossmusic", sanitizePath(bare));
    if (byId.putIfAbsent(id, file) != null) {
      LOGGER.warn("[{}] {} collides with another file once normalised to '{}', ignoring it",
        "bossmusic", name, id.m_135815_());
      return;
    }
    byFileName.put(name, id);
    // A name that omits the folder still works.
    String baseName = file.getFileName().toString();
    // The first file with a given base name keeps it. Relative paths are unique, so plain put is
    // enough for them.
    byFileName.putIfAbsent(baseName, id);
  }

  private static String sanitize(String name) {
    StringBuilder out = new StringBuilder(name.length());
    for (char c : name.toLowerCase(Locale.ROOT).toCharArray()) {
      // Resource ids allow [a-z0-9_.-], so anything else becomes an underscore.
      out.append((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-' ? c : '_');
    }
    return out.toString();
  }

  private static String sanitizePath(String path) {
    // Each folder segment is cleaned separately, so the slashes survive as id separators.
    return Arrays.stream(path.split("/")).map(MusicFolder::sanitize).collect(Collectors.joining("/"));
  }
}
