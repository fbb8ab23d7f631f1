// Stand-in for Forge 47 (not served here): only the members the mod and the console host call.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** One hitbox of a multipart entity. */
public class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent, EntityType<?> type) { super(type, parent.m_9236_()); this.parent = parent; }

    public T getParent() { return parent; }
}
