/*
 * Hooks pack discovery so that extra packs supplied through BossMusicClient.addPacks are merged
 * into the discovered map, but only for the client's resource pack repository.
 */
package com.od105.bossmusic.mixin;

import com.od105.bossmusic.BossMusicClient;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PackRepository.class)
public class PackRepositoryMixin {
	@Inject(method = "discoverAvailable", at = @At("RETURN"), cancellable = true)
	private void bossmusic$addAudioPack(CallbackInfoReturnable<Map<String, Pack>> cir) {
		// Only add packs to the client's resource pack repository
		if ((Object) this != Minecraft.m_91087_().m_91099_())
			return;
		// Copies the result first so the additions leave the originally returned map untouched.
		Map<String, Pack> packs = new HashMap<>(cir.getReturnValue());
		// Each pack is keyed by the string from m_10446_, so one sharing a discovered pack's key
		// replaces it.
		BossMusicClient.addPacks(pack -> packs.put(pack.m_10446_(), pack));
		cir.setReturnValue(packs);
	}
}
