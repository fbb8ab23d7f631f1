package com.od105.bossmusic;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/** The key that opens the Audio Studio; BossMusicClient.tick consumes its clicks. */
public final class BossMusicKeyMappings {
    static final KeyMapping OPEN_STUDIO = new KeyMapping("key.bossmusic.studio", GLFW.GLFW_KEY_F7, "key.categories.bossmusic");

    private BossMusicKeyMappings() {
    }

    static void register(Consumer<KeyMapping> registrar) {
        registrar.accept(OPEN_STUDIO);
    }
}
