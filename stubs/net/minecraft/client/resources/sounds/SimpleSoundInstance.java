// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound that plays once at a spot; the console host's "play" line uses it. */
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, double x, double y, double z) {
        super(location, source, RandomSource.m_216327_());
        f_119575_ = x; f_119576_ = y; f_119577_ = z;
    }
}
