// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte m_7060_() { return TAG_LIST; }
    public String m_128778_(int index) { return index >= 0 && index < size() && get(index) instanceof StringTag s ? s.m_7916_() : ""; }
}
