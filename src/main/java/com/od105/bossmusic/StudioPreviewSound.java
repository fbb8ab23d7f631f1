package com.od105.bossmusic;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * One non-attenuated play of a studio file. It never loops, so the screen only has to stop it
 * when it starts another preview or closes.
 */
public final class StudioPreviewSound extends AbstractSoundInstance {
    public StudioPreviewSound(ResourceLocation sound, SoundSource category, float volume) {
        super(sound, category, RandomSource.m_216327_());
        f_119573_ = volume;
        f_119578_ = false;
        f_119579_ = 0;
        f_119580_ = SoundInstance.Attenuation.NONE;
        f_119582_ = true;
    }
}
