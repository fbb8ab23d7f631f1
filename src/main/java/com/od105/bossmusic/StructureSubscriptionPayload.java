/*
 * Client-to-server list of structure ids to track; the compact constructor stores an unmodifiable
 * copy of the list.
 */
package com.od105.bossmusic;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record StructureSubscriptionPayload(List<ResourceLocation> structures) {
    public static final ResourceLocation ID=new ResourceLocation("bossmusic","structure_subscription");
    public StructureSubscriptionPayload {structures=List.copyOf(structures);}
}
