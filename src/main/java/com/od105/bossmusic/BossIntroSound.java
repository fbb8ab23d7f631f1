package com.od105.bossmusic;

import java.util.Objects;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;

/** Non-attenuated boss voice that follows the player instead of a fixed spot. */
public class BossIntroSound extends AbstractTickableSoundInstance {
    public BossIntroSound(Track track) {
        // requireNonNull throws NullPointerException when the track has no voice sound, so only
        // build this for tracks that have one.
        super(
            SoundEvent.m_262824_(Objects.requireNonNull(track.voiceSound())),
            track.voiceSource(),
            RandomSource.m_216327_()
        );
        // Only LOOP mode affects this instance, and the settings mirror BookNarrationSound.
        f_119578_ = track.voicePlayback().mode() == PlaybackSettings.Mode.LOOP;
        f_119579_ = 0;
        f_119582_ = true;
        f_119580_ = SoundInstance.Attenuation.NONE;
        f_119573_ = track.voiceVolume();
    }

    @Override
    public void m_7788_() {
        // Intentionally empty: the voice needs no per-tick updates.
    }
}
