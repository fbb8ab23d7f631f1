// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.util;

import java.util.Random;

@FunctionalInterface
public interface RandomSource {
    int m_188503_(int bound);

    static RandomSource m_216327_() { return new Random()::nextInt; }
}
