// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public record Holder<T>(Registry<T> registry, ResourceKey<T> key, T value) {
    public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
    public boolean m_203656_(TagKey<T> tag) { return registry.isIn(value, tag); }
}
