package com.od105.bossmusic;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/**
 * One loaded rule of a rule pack. The id is {@code <pack id>:<rule id>}, and all times are in
 * ticks.
 */
public record AudioRule(ResourceLocation id, String exclusiveGroup, int priority, int order,
                        int activationDelayTicks, int minimumActiveTicks, int cooldownTicks,
                        RuleCondition condition, Audio audio) {
    /**
     * duckVolume multiplies the music of the groups in duckGroups while this rule plays.
     */
    public record Audio(AudioStage intro, AudioStage body, AudioStage outro, AudioStage stinger,
                        PlaybackSettings playback, boolean shuffle, boolean muteOtherMusic,
                        boolean restartAfterPreempt, Set<String> duckGroups, float duckVolume,
                        float volume, SoundSource category, int fadeIn, int fadeOut) {}

    /** An empty file list means the stage is skipped. */
    public record AudioStage(List<AudioFile> files, @Nullable String subtitle, int subtitleTicks) {}

    public record AudioFile(String file, ResourceLocation sound) {}
}
