/*
 * Plays one chosen narration file without positional attenuation, in the narration's sound
 * category and at its volume. It loops by itself only in LOOP mode; in the other modes, repeats
 * are driven by BookNarrationManager, and its per-tick method does nothing.
 */
package com.od105.bossmusic;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;

public final class BookNarrationSound extends AbstractTickableSoundInstance {
    public BookNarrationSound(BookNarration narration, BookNarration.Audio audio) {
        super(SoundEvent.m_262824_(audio.sound()), narration.source(), RandomSource.m_216327_());
        f_119578_ = narration.playback().mode() == PlaybackSettings.Mode.LOOP;
        f_119579_ = 0;
        f_119582_ = true;
        f_119580_ = SoundInstance.Attenuation.NONE;
        f_119573_ = narration.volume();
    }

    @Override
    public void m_7788_() {
        // Intentionally empty: the narration needs no per-tick updates.
    }
}
