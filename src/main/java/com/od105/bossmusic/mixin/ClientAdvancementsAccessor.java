/*
 * Accessor that gives read access to the client advancement tracker's private progress map, keyed
 * by advancement.
 */
package com.od105.bossmusic.mixin;

import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.multiplayer.ClientAdvancements;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientAdvancements.class)
public interface ClientAdvancementsAccessor {
	/**
	 * Mixin generates this getter's body when the class loads.
	 */
	@Accessor("progress")
	Map<Advancement, AdvancementProgress> bossmusic$getProgress();
}
