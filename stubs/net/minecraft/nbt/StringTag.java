// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.nbt;

public record StringTag(String m_7916_) implements Tag {
    public static StringTag m_129297_(String value) { return new StringTag(value); }
    @Override public byte m_7060_() { return TAG_STRING; }
}
