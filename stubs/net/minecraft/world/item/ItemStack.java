// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_);
    private final Item item;
    @Nullable private CompoundTag tag;

    public ItemStack(Item item) { this.item = item; }

    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; }
    public boolean m_150930_(Item other) { return item == other; }
    public boolean m_204117_(TagKey<Item> tag) { return BuiltInRegistries.f_257033_.isIn(item, tag); }
    /**
     * An empty tag counts here, while Minecraft also needs a non-empty tag and stack.
     */
    public boolean m_41782_() { return tag != null; }
    @Nullable public CompoundTag m_41783_() { return tag; }
}
