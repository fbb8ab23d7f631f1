// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    public void addStart(StructureStart start) { starts.add(start); }
    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        return starts.stream().filter(start -> start.structure() == structure && start.contains(pos)).findFirst().orElse(StructureStart.f_73561_);
    }
}
