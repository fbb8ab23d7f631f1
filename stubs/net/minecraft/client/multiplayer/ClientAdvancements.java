// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.multiplayer;

import com.od105.bossmusic.mixin.ClientAdvancementsAccessor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

/** The advancements the server sent; implements the mod's accessor as the Mixin transformer would. */
public class ClientAdvancements implements ClientAdvancementsAccessor {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    @Override public Map<Advancement, AdvancementProgress> bossmusic$getProgress() { return progress; }
}
