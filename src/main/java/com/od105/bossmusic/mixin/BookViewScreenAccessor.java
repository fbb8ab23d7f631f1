package com.od105.bossmusic.mixin;

import net.minecraft.client.gui.screens.inventory.BookViewScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BookViewScreen.class)
public interface BookViewScreenAccessor {
	/**
	 * Getter for the "bookAccess" field of BookViewScreen, the pages the open screen shows.
	 */
	@Accessor("bookAccess")
	BookViewScreen.BookAccess bossmusic$getBookAccess();
}
