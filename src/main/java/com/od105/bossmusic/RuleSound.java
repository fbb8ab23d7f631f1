package com.od105.bossmusic;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * The sound of one stage of a rule. Intro and body fade in, outro and stinger start at full
 * volume, and any of them can fade out the way StructureMusicSound does.
 */
public final class RuleSound extends AbstractTickableSoundInstance {
    public enum Stage { INTRO, BODY, OUTRO, STINGER }

    private final AudioRule rule;
    private final AudioRule.AudioFile file;
    private int fadeInLeft, fadeOutLeft;
    private boolean stopping;
    /** The fade level; the volume heard is this times the ducking multiplier. */
    private float level;
    private float mix = 1.0f;

    public RuleSound(AudioRule rule, AudioRule.AudioFile file, AudioRule.AudioStage stage, Stage kind, boolean engineLoop) {
        super(SoundEvent.m_262824_(file.sound()), rule.audio().category(), RandomSource.m_216327_());
        this.rule = rule;
        this.file = file;
        f_119578_ = engineLoop;
        f_119579_ = 0;
        f_119582_ = true;
        f_119580_ = SoundInstance.Attenuation.NONE;
        fadeInLeft = kind == Stage.INTRO || kind == Stage.BODY ? Math.max(0, rule.audio().fadeIn()) : 0;
        level = fadeInLeft > 0 ? 0.0f : rule.audio().volume();
        f_119573_ = level;
    }

    public AudioRule rule() {
        return rule;
    }

    public AudioRule.AudioFile file() {
        return file;
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    /** Ducking sets this every tick; 1 plays at the fade level. */
    public void setMixMultiplier(float multiplier) {
        mix = multiplier;
        f_119573_ = level * mix;
    }

    /**
     * The fade length scales with the current level, so a fade begun mid fade-in does not jump.
     */
    public void fadeOut() {
        if (stopping) return;
        stopping = true;
        float volume = rule.audio().volume();
        fadeOutLeft = Math.max(1, Math.round(rule.audio().fadeOut() * (volume <= 0.0f ? 0.0f : level / volume)));
    }

    @Override
    public void m_7788_() {
        float volume = rule.audio().volume();
        if (stopping) {
            if (--fadeOutLeft <= 0) {
                level = 0.0f;
                m_119609_();
            } else {
                level = volume * ((float) fadeOutLeft / Math.max(1, rule.audio().fadeOut()));
            }
        } else if (fadeInLeft > 0) {
            fadeInLeft--;
            level = volume * Mth.m_14036_(1.0f - (float) fadeInLeft / Math.max(1, rule.audio().fadeIn()), 0.0f, 1.0f);
        }
        f_119573_ = level * mix;
    }
}
