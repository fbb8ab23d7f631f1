package com.od105.bossmusic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

/**
 * Test helper: the console game (stubs' Main) with a config folder of its own. Files are written
 * before start, then lines run as on standard input and their printed output is returned.
 */
final class Game {
    final Path config;
    Main main;

    Game(Path gameDir) {
        config = gameDir.resolve("config/bossmusic");
        try {
            Files.createDirectories(config.resolve("music"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    Game file(String name, String content) {
        try {
            Files.createDirectories(config.resolve(name).getParent());
            Files.writeString(config.resolve(name), content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** A minimal Ogg Vorbis file in music/: an identification header page and a last page with the length. */
    Game ogg(String name, double seconds) {
        ByteBuffer data = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        data.put("OggS".getBytes(StandardCharsets.US_ASCII)).put(new byte[22]).put((byte) 1).put((byte) 30);
        data.put((byte) 1).put("vorbis".getBytes(StandardCharsets.US_ASCII)).putInt(0).put((byte) 1).putInt(8000).put(new byte[14]);
        data.put("OggS".getBytes(StandardCharsets.US_ASCII)).put((byte) 0).put((byte) 4).putLong((long) (seconds * 8000)).put(new byte[13]);
        try {
            Path file = config.resolve("music").resolve(name);
            Files.createDirectories(file.getParent());
            Files.write(file, java.util.Arrays.copyOf(data.array(), data.position()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Starts the game (the mod loads its files now) and returns what the start printed. */
    String start() {
        return capture(() -> main = new Main(config.getParent().getParent()));
    }

    String run(String... lines) {
        return capture(() -> {
            for (String line : lines) main.line(line);
        });
    }

    /** Spawns an entity ("type x y z [health max]") and returns its number for the entity lines. */
    int spawn(String entity) {
        return Integer.parseInt(run("spawn " + entity).replaceAll("(?s).*entity (\\d+):.*", "$1"));
    }

    /** Fails unless the output holds every part, in order, showing the output. */
    static void has(String out, String... parts) {
        int at = 0;
        for (String part : parts) {
            at = out.indexOf(part, at);
            org.junit.jupiter.api.Assertions.assertTrue(at >= 0, "missing '" + part + "' (in this order) in:\n" + out);
        }
    }

    private static String capture(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        original.print(text);
        return text;
    }
}
