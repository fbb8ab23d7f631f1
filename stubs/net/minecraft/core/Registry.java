// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry of ids and values with tags; a defaulted registry answers unknown ids with its default. */
public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();
    private final Map<ResourceLocation, Set<T>> tags = new HashMap<>();
    @Nullable private final ResourceLocation defaultId;

    /** The key only gives the registry its value type. */
    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) { this.defaultId = defaultId; }

    public <V extends T> V register(ResourceLocation id, V value) { byId.put(id, value); byValue.put(value, id); return value; }
    @Nullable public T m_7745_(@Nullable ResourceLocation id) { T value = id == null ? null : byId.get(id); return value != null || defaultId == null ? value : byId.get(defaultId); }
    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
    @Nullable public ResourceLocation m_7981_(T value) { ResourceLocation id = byValue.get(value); return id != null ? id : defaultId; }
    /** Host hook: puts a value into a tag. */
    public void bind(TagKey<T> tag, T value) { tags.computeIfAbsent(tag.f_203868_(), k -> new HashSet<>()).add(value); }
    public boolean isIn(T value, TagKey<T> tag) { return tags.getOrDefault(tag.f_203868_(), Set.of()).contains(value); }
}
