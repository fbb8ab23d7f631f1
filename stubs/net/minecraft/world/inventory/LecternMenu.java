// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class LecternMenu {
    private final ItemStack book;

    public LecternMenu(ItemStack book) {
        this.book = book;
    }

    public ItemStack m_39835_() {
        return book;
    }
}
