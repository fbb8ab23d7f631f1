package com.od105.bossmusic;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * One entry in tracks.json: which encounter it belongs to, plus the volume and
 * timing settings. Sensible defaults are used for anything left out.
 */
public record Track(
        ResourceLocation entity,
        String file,
        ResourceLocation sound,
        List<AudioFile> musicOptions,
        @Nullable String voiceFile,
        @Nullable ResourceLocation voiceSound,
        List<AudioFile> voiceOptions,
        List<Phase> phases,
        PlaybackSettings musicPlayback,
        PlaybackSettings voicePlayback,
        float voiceVolume,
        SoundSource voiceSource,
        double radius,
        float volume,
        SoundSource source,
        int fadeIn,
        int fadeOut,
        boolean requireLineOfSight,
        boolean muteOtherMusic) {
    /**
     * The pools are copied so later changes to the caller's lists cannot reach this record.
     * List.copyOf also rejects a null list or null elements.
     */
    public Track {
        musicOptions = List.copyOf(musicOptions);
        voiceOptions = List.copyOf(voiceOptions);
        phases = List.copyOf(phases);
    }

    public static final double DEFAULT_RADIUS = 48.0;
    public static final float DEFAULT_VOLUME = 1.0f;
    public static final SoundSource DEFAULT_SOURCE = SoundSource.MUSIC;
    public static final float DEFAULT_VOICE_VOLUME = 1.0f;
    public static final SoundSource DEFAULT_VOICE_SOURCE = SoundSource.VOICE;
    public static final int DEFAULT_FADE_IN = 40;
    public static final int DEFAULT_FADE_OUT = 60;

    /** Picks a random music file and voice file from the default pools for one encounter. */
    public Track selectForEncounter(RandomSource random) {
        return selectForPhase(random, -1);
    }

    /** Picks random files from the pools of the given phase; -1 uses the defaults. */
    public Track selectForPhase(RandomSource random, int phaseIndex) {
        // phaseIndex must be negative or a valid index into phases; any other value throws.
        List<AudioFile> phaseMusic = phaseIndex < 0 ? musicOptions : phases.get(phaseIndex).musicOptions();
        List<AudioFile> phaseVoices = phaseIndex < 0 ? voiceOptions : phases.get(phaseIndex).voiceOptions();
        // The music pool must not be empty. TrackList skips entries and phases whose music cannot
        // be resolved.
        AudioFile selectedMusic = phaseMusic.get(random.m_188503_(phaseMusic.size()));
        AudioFile selectedVoice = phaseVoices.isEmpty() ? null : phaseVoices.get(random.m_188503_(phaseVoices.size()));
        // The copy keeps every pool, so it can be selected again for a later phase. Only the
        // chosen file and sound fields differ.
        return new Track(entity, selectedMusic.file(), selectedMusic.sound(), musicOptions,
                selectedVoice == null ? null : selectedVoice.file(),
                selectedVoice == null ? null : selectedVoice.sound(),
                voiceOptions, phases, musicPlayback, voicePlayback, voiceVolume, voiceSource, radius, volume, source,
                fadeIn, fadeOut, requireLineOfSight, muteOtherMusic);
    }

    /** A configured file name paired with its sound id. */
    public record AudioFile(String file, ResourceLocation sound) {}

    /**
     * One phase of a fight: its music and voice pools apply while the boss's health
     * fraction is at or below {@code healthBelow} and/or the synced-data condition matches.
     */
    public record Phase(
            double healthBelow,
            @Nullable SyncedDataCondition when,
            List<AudioFile> musicOptions,
            List<AudioFile> voiceOptions) {
        public Phase {
            musicOptions = List.copyOf(musicOptions);
            voiceOptions = List.copyOf(voiceOptions);
        }

        /** Every configured condition must be true, making mixed health+data phases possible. */
        public boolean matches(Entity entity) {
            boolean healthMatches = true;
            // NaN means the phase has no health condition.
            if (!Double.isNaN(healthBelow)) {
                // A non-living entity, or one with zero or negative max health, never matches.
                // This also keeps the division below from dividing by zero.
                if (!(entity instanceof LivingEntity living) || living.m_21233_() <= 0.0f) return false;
                // Example: 30 health of 200 gives 0.15, which matches a healthBelow of 0.25.
                healthMatches = living.m_21223_() / living.m_21233_() <= healthBelow;
            }
            return healthMatches && (when == null || when.matches(entity));
        }
    }

    /**
     * Matches one synchronized entity data value by its string form, optionally also
     * checking its type name.
     */
    public record SyncedDataCondition(int dataId, @Nullable String type, String equals) {
        /**
         * A null or blank type skips the type check. The type is compared ignoring case, but the
         * value must match exactly, including case.
         */
        public boolean matches(Entity entity) {
            SyncedDataInspector.Value current = SyncedDataInspector.value(entity, dataId);
            return current != null
                    && (type == null || type.isBlank() || type.equalsIgnoreCase(current.type()))
                    && equals.equals(current.value());
        }
    }
}
