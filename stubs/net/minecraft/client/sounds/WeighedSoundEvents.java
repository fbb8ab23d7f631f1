// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.sounds;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** One sound event of a sounds.json: the sound files it may play. */
public record WeighedSoundEvents(ResourceLocation event, List<ResourceLocation> sounds) {
}
