/*
 * Server-to-client list of structure ids; the compact constructor makes the stored list an
 * unmodifiable copy.
 */
package com.od105.bossmusic;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record StructureStatePayload(List<ResourceLocation> structures) {
    public static final ResourceLocation ID=new ResourceLocation("bossmusic","structure_state");
    public StructureStatePayload {structures=List.copyOf(structures);}
}
