package com.od105.bossmusic.mixin;

import net.minecraft.client.gui.Gui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Gui.class)
public interface GuiAccessor {
	/**
	 * Setter for the "overlayMessageTime" field of Gui: the ticks the action-bar message stays, so a
	 * subtitle can last longer or shorter than setOverlayMessage's fixed time.
	 */
	@Accessor("overlayMessageTime")
	void bossmusic$setOverlayMessageTime(int time);
}
