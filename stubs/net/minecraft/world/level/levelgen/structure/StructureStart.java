// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/** A placed structure and the block box it covers (both corners inclusive). */
public record StructureStart(@Nullable Structure structure, BlockPos min, BlockPos max) {
    public static final StructureStart f_73561_ = new StructureStart(null, new BlockPos(0, 0, 0), new BlockPos(-1, -1, -1));

    public boolean m_73603_() { return structure != null; }
    public boolean contains(BlockPos pos) {
        return pos.x() >= min.x() && pos.x() <= max.x() && pos.y() >= min.y() && pos.y() <= max.y() && pos.z() >= min.z() && pos.z() <= max.z();
    }
}
