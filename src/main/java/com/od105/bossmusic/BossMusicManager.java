package com.od105.bossmusic;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;

/**
 * Plays the tracks.json music and voice of the nearest configured boss for one encounter at a
 * time. Rule packs take precedence: while they control the music no fight music starts, and a
 * playing one fades out.
 */
public final class BossMusicManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final TrackList tracks; private final RandomSource random = RandomSource.m_216327_();
    private final OtherMusicSilencer silencer = new OtherMusicSilencer();
    /** Music still fading after a phase change or the end of a fight, kept so stopNow can cut it. */
    private final List<MusicSound> fading = new ArrayList<>();
    @Nullable private Entity boss;
    /** base is the configured track; current holds the files selected for this encounter or phase. */
    @Nullable private Track base, current;
    private int phase = -1;
    @Nullable private MusicSound music; @Nullable private BossIntroSound voice;
    private boolean musicStarted, voiceStarted;
    private int musicIntervalLeft, voiceIntervalLeft, musicInactiveTicks, voiceInactiveTicks;

    public BossMusicManager(TrackList tracks) { this.tracks = tracks; }

    /** True for the whole encounter, also between interval plays, so structure music stays away. */
    public boolean isPlaying() { return boss != null; }

    /** Phases are listed from first to last, so the highest matching index is the deepest. */
    static int phaseFor(Entity entity, Track track) {
        for (int i = track.phases().size() - 1; i >= 0; i--) if (track.phases().get(i).matches(entity)) return i;
        return -1;
    }

    public void tick(Minecraft minecraft, boolean rulesControlMusic) {
        silencer.attach(minecraft);
        fading.removeIf(sound -> !minecraft.m_91106_().m_120403_(sound));
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null || rulesControlMusic) {
            end(minecraft);
        } else {
            if (boss != null && !engaged(minecraft, player)) end(minecraft);
            if (boss == null) start(minecraft, player);
            if (boss != null) { advancePhase(minecraft); maintainMusic(minecraft); maintainVoice(minecraft); }
        }
        // As in StructureMusicManager, other music is kept out only while this music plays.
        if (music == null) silencer.forget(); else if (current.muteOtherMusic()) silencer.silenceNew(minecraft, music, voice);
    }

    /** m_6084_ turns false when the boss dies or is removed; another level means it is gone too. */
    private boolean engaged(Minecraft minecraft, LocalPlayer player) {
        return boss.m_6084_() && boss.m_9236_() == minecraft.f_91073_ && boss.m_20280_(player) <= base.radius() * base.radius();
    }

    /** Follows the nearest living configured boss within its track's radius (and in sight if required). */
    private void start(Minecraft minecraft, LocalPlayer player) {
        Entity nearest = null; Track nearestTrack = null; double best = Double.MAX_VALUE;
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity == player || !entity.m_6084_()) continue;
            Track track = tracks.byEntity().get(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()));
            if (track == null) continue;
            double distance = entity.m_20280_(player);
            if (distance > track.radius() * track.radius() || distance >= best) continue;
            if (track.requireLineOfSight() && !player.m_142582_(entity)) continue;
            nearest = entity; nearestTrack = track; best = distance;
        }
        if (nearest == null) return;
        boss = nearest; base = nearestTrack; phase = -1; current = base.selectForEncounter(random); resetRepeatState();
        if (base.muteOtherMusic()) { minecraft.m_91397_().m_120186_(); silencer.silenceAll(minecraft); }
        LOGGER.info("[{}] Boss encounter started: {} ({})", "bossmusic", base.entity(), current.file());
    }

    /**
     * Phases only advance. The new phase's music and voice take over at once (maintainMusic and
     * maintainVoice play them this tick); the old music fades and the old voice stops, since it
     * belongs to the phase that ended.
     */
    private void advancePhase(Minecraft minecraft) {
        int deeper = phaseFor(boss, base);
        if (deeper <= phase) return;
        phase = deeper; current = base.selectForPhase(random, deeper);
        if (music != null) { music.fadeOut(); fading.add(music); music = null; }
        if (voice != null) { minecraft.m_91106_().m_120399_(voice); voice = null; }
        resetRepeatState();
        // Numbered like /bossmusic debug: the phase before the first configured one is 1.
        LOGGER.info("[{}] {} reached phase {} of {} ({})", "bossmusic", base.entity(), phase + 2, base.phases().size() + 1, current.file());
    }

    /** The music fades out while the voice stops at once. Does nothing when no encounter is on. */
    private void end(Minecraft minecraft) {
        if (boss == null) return;
        LOGGER.info("[{}] Boss encounter ended: {}", "bossmusic", base.entity());
        if (music != null) { music.fadeOut(); fading.add(music); music = null; }
        if (voice != null) { minecraft.m_91106_().m_120399_(voice); voice = null; }
        boss = null; base = null; current = null; phase = -1; resetRepeatState();
    }

    public void stopNow(Minecraft minecraft) {
        if (music != null) minecraft.m_91106_().m_120399_(music);
        if (voice != null) minecraft.m_91106_().m_120399_(voice);
        fading.forEach(sound -> minecraft.m_91106_().m_120399_(sound));
        fading.clear(); music = null; voice = null;
        boss = null; base = null; current = null; phase = -1; resetRepeatState(); silencer.forget();
    }

    /** Same schedule as StructureMusicManager.maintainMusic: 5 ticks of grace, then the mode decides. */
    private void maintainMusic(Minecraft minecraft) {
        Track track = current;
        if (music != null && minecraft.m_91106_().m_120403_(music)) { musicInactiveTicks = 0; return; }
        if (music != null && ++musicInactiveTicks <= 5) return;
        if (music != null) { music = null; musicInactiveTicks = 0; if (track.musicPlayback().mode() == PlaybackSettings.Mode.INTERVAL) musicIntervalLeft = track.musicPlayback().intervalTicks(); }
        boolean ready = !musicStarted || switch (track.musicPlayback().mode()) { case LOOP -> true; case ONCE -> false; case INTERVAL -> musicIntervalLeft <= 0 || --musicIntervalLeft <= 0; };
        if (ready) { music = new MusicSound(track); minecraft.m_91106_().m_120367_(music); musicStarted = true; musicInactiveTicks = 0; }
    }

    /** Mirrors maintainMusic with its own counters; a selection without voice plays none. */
    private void maintainVoice(Minecraft minecraft) {
        Track track = current; if (track.voiceSound() == null) return;
        if (voice != null && minecraft.m_91106_().m_120403_(voice)) { voiceInactiveTicks = 0; return; }
        if (voice != null && ++voiceInactiveTicks <= 5) return;
        if (voice != null) { voice = null; voiceInactiveTicks = 0; if (track.voicePlayback().mode() == PlaybackSettings.Mode.INTERVAL) voiceIntervalLeft = track.voicePlayback().intervalTicks(); }
        boolean ready = !voiceStarted || switch (track.voicePlayback().mode()) { case LOOP -> true; case ONCE -> false; case INTERVAL -> voiceIntervalLeft <= 0 || --voiceIntervalLeft <= 0; };
        if (ready) { voice = new BossIntroSound(track); minecraft.m_91106_().m_120367_(voice); voiceStarted = true; voiceInactiveTicks = 0; }
    }

    private void resetRepeatState() { musicStarted = false; voiceStarted = false; musicIntervalLeft = 0; voiceIntervalLeft = 0; musicInactiveTicks = 0; voiceInactiveTicks = 0; }

    /** The selected music of a track, faded like StructureMusicSound. */
    private static final class MusicSound extends AbstractTickableSoundInstance {
        private final Track track; private int fadeInLeft, fadeOutLeft; private boolean stopping;
        MusicSound(Track track) {
            super(SoundEvent.m_262824_(track.sound()), track.source(), RandomSource.m_216327_());
            this.track = track; f_119578_ = track.musicPlayback().mode() == PlaybackSettings.Mode.LOOP; f_119579_ = 0; f_119582_ = true;
            f_119580_ = SoundInstance.Attenuation.NONE; fadeInLeft = Math.max(0, track.fadeIn()); f_119573_ = fadeInLeft > 0 ? 0.0f : track.volume();
        }
        @Override public boolean m_7784_() { return true; }
        /** Scaled by the current volume, so a fade begun mid fade-in does not jump. */
        void fadeOut() { if (stopping) return; stopping = true; float progress = track.volume() <= 0.0f ? 0.0f : f_119573_ / track.volume(); fadeOutLeft = Math.max(1, Math.round(track.fadeOut() * progress)); }
        @Override public void m_7788_() {
            if (stopping) {
                if (--fadeOutLeft <= 0) { f_119573_ = 0.0f; m_119609_(); }
                else f_119573_ = track.volume() * ((float) fadeOutLeft / Math.max(1, track.fadeOut()));
                return;
            }
            if (fadeInLeft <= 0) return;
            fadeInLeft--; f_119573_ = track.volume() * Mth.m_14036_(1.0f - (float) fadeInLeft / Math.max(1, track.fadeIn()), 0.0f, 1.0f);
        }
    }
}
