// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.sounds;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Vanilla's background music: the host's "play ... music" line starts it, and stopPlaying stops it. */
public class MusicManager {
    private final SoundManager sounds;
    @Nullable private SoundInstance current;

    public MusicManager(SoundManager sounds) { this.sounds = sounds; }

    public void startPlaying(SoundInstance music) { m_120186_(); current = music; sounds.m_120367_(music); }
    public void m_120186_() {
        if (current != null) { sounds.m_120399_(current); current = null; }
    }
}
