// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    public int m_135015_() { return id; }
    public EntityDataSerializer<T> m_135016_() { return serializer; }
}
