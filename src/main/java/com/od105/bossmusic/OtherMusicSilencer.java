package com.od105.bossmusic;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEventListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Keeps other music from playing over a boss track.
 *
 * <p>Collects MUSIC and RECORDS sounds as they start so they can be stopped before they are
 * heard.</p>
 */
public class OtherMusicSilencer implements SoundEventListener {
  private final Queue<SoundInstance> pending = new ConcurrentLinkedQueue<>();
  /**
   * Guards against registering twice, which would queue every sound twice.
   */
  private boolean attached;

  @Override
  public void m_6985_(SoundInstance sound, WeighedSoundEvents events) {
    SoundSource source = sound.m_8070_();
    // Only these two categories are queued. Sounds from any other source are never stopped here.
    if (source == SoundSource.MUSIC || source == SoundSource.RECORDS) {
      pending.add(sound);
    }
  }

  public void attach(Minecraft minecraft) {
    if (!attached) {
      attached = true;
      minecraft.m_91106_().m_120374_(this);
    }
  }

  /** Stops all music and records currently playing. */
  public void silenceAll(Minecraft minecraft) {
    SoundManager sounds = minecraft.m_91106_();
    sounds.m_120386_(null, SoundSource.MUSIC);
    sounds.m_120386_(null, SoundSource.RECORDS);
    // Queued sounds were just stopped with the rest, so they are dropped.
    pending.clear();
  }

  /** Stops anything new, except the boss track and a boss voice sound that is meant to play. */
  public void silenceNew(Minecraft minecraft, SoundInstance music, @Nullable SoundInstance voice) {
    SoundInstance sound;
    while ((sound = pending.poll()) != null) {
      // Compared by identity, so only those exact instances keep playing.
      if (sound != music && sound != voice) {
        minecraft.m_91106_().m_120399_(sound);
      }
    }
  }

  /** Stops anything new except the allowed sounds. */
  public void silenceNew(Minecraft minecraft, Collection<? extends SoundInstance> allowed) {
    SoundInstance sound;
    while ((sound = pending.poll()) != null) {
      // Uses the collection's own contains, so whether a sound is kept follows that collection's
      // equality.
      if (!allowed.contains(sound)) {
        minecraft.m_91106_().m_120399_(sound);
      }
    }
  }

  /**
   * Drops queued sounds without stopping them.
   */
  public void forget() {
    pending.clear();
  }
}
