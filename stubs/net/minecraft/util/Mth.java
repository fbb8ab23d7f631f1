// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
}
