/*
 * Mod entry point that wires networking and server-side hooks when the mod is constructed. It
 * registers commands, runs a structure tracker update for each server player at the end of its
 * tick, and cleans that player up on logout. Client setup runs only when the physical side is the
 * client.
 */
package com.od105.bossmusic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(BossMusic.MODID)
public final class BossMusic {
    public static final String MODID = "bossmusic";

    public BossMusic() {
        StructureNetwork.register();
        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent event) ->
            BossMusicServerCommand.register(event.getDispatcher()));
        MinecraftForge.EVENT_BUS.addListener((TickEvent.PlayerTickEvent event) -> {
            // Only the END phase and only server-side players pass, so each player's tracker
            // advances once per tick.
            if (event.phase == TickEvent.Phase.END
                && event.player instanceof ServerPlayer player) {
                StructureServerTracker.tick(player);
            }
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                StructureServerTracker.logout(player);
            }
        });

        if (FMLEnvironment.dist == Dist.CLIENT) {
            ForgeClientEntrypoint.init(FMLJavaModLoadingContext.get().getModEventBus());
        }
    }
}
