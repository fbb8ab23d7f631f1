// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(Registries.f_256939_, null);
    public static final Registry<Item> f_257033_ = new Registry<>(Registries.f_256913_, new ResourceLocation("air"));
    public static final Registry<MobEffect> f_256974_ = new Registry<>(Registries.f_256929_, null);
}
