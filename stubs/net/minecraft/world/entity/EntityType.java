// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

/** An entity type with its hitbox size; the console host registers one for each new type it spawns. */
public class EntityType<T extends Entity> {
    public final float width, height;

    public EntityType(float width, float height) { this.width = width; this.height = height; }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return BuiltInRegistries.f_256780_.isIn(this, tag); }
}
