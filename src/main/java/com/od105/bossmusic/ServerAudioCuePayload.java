package com.od105.bossmusic;

import net.minecraft.resources.ResourceLocation;

/**
 * A server cue for one rule: play from startGameTime, or stop (startGameTime 0).
 */
public record ServerAudioCuePayload(ResourceLocation rule, boolean play, long startGameTime) {
}
