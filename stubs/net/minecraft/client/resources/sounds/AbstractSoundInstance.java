// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Holds a sound's id, category, volume, position and loop flag; unlike Minecraft, the constructor
 * drops its random source instead of storing it.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation f_119570_;
    protected final SoundSource f_119571_;
    protected float f_119573_ = 1.0F;
    protected double f_119575_, f_119576_, f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) { this(event.location(), source, random); }
    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) { f_119570_ = location; f_119571_ = source; }

    @Override public ResourceLocation m_7904_() { return f_119570_; }
    @Override public SoundSource m_8070_() { return f_119571_; }
    @Override public boolean m_7775_() { return f_119578_; }
    @Override public float m_7769_() { return f_119573_; }
    @Override public double m_7772_() { return f_119575_; }
    @Override public double m_7780_() { return f_119576_; }
    @Override public double m_7778_() { return f_119577_; }
}
