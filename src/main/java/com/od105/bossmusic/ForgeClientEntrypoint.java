/*
 * Connects the mod's client side to Forge: it initialises BossMusicClient and registers key
 * mappings on the given mod bus. It then hooks commands, client ticks, login and logout on the
 * global Forge bus to the matching BossMusicClient calls.
 */
package com.od105.bossmusic;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

final class ForgeClientEntrypoint {
    static void init(IEventBus eventBus) {
        BossMusicClient.init();
        eventBus.addListener((RegisterKeyMappingsEvent event) -> BossMusicKeyMappings.register(event::register));
        MinecraftForge.EVENT_BUS.addListener((RegisterClientCommandsEvent event) -> BossMusicCommand.register(event.getDispatcher()));
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> {
            // Client ticks fire in two phases; filtering on END runs the mod's tick once per tick.
            if (event.phase == TickEvent.Phase.END) BossMusicClient.tick();
        });
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> BossMusicClient.joined());
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> BossMusicClient.disconnected());
    }
}
