// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    private Items() {}
    public static final Item f_41852_ = BuiltInRegistries.f_257033_.register(new ResourceLocation("air"), new Item());
    public static final Item f_42615_ = BuiltInRegistries.f_257033_.register(new ResourceLocation("written_book"), new Item());
}
