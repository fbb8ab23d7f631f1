// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation m_7904_();
    SoundSource m_8070_();
    boolean m_7775_();
    float m_7769_();
    double m_7772_();
    double m_7780_();
    double m_7778_();
    default boolean m_7784_() { return false; }

    enum Attenuation { NONE, LINEAR }
}
