// Stand-in for Forge 47 (not served here): only the members the mod and the console host call.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    private MinecraftForge() {}
    public static final IEventBus EVENT_BUS = IEventBus.create();
}
