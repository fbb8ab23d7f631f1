/*
 * Accessor exposing the private itemsById map of synched entity data, mapping integer ids to their
 * data items.
 */
package com.od105.bossmusic.mixin;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.network.syncher.SynchedEntityData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SynchedEntityData.class)
public interface SynchedEntityDataAccessor {
	@Accessor("itemsById")
	Int2ObjectMap<SynchedEntityData.DataItem<?>> bossmusic$getItemsById();
}
