// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte m_7060_() { return TAG_COMPOUND; }
    public void m_128365_(String key, Tag tag) { tags.put(key, tag); }
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }
    public boolean m_128425_(String key, int type) { Tag tag = tags.get(key); return tag != null && tag.m_7060_() == type; }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** An empty list when the key is missing or its list holds another element type. */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).m_7060_() == type) ? list : new ListTag();
    }
}
