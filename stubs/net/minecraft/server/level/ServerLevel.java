// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;

public class ServerLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();
    private final StructureManager structures = new StructureManager();

    public ServerLevel(RegistryAccess registries) { super(registries); }

    @Override public List<Entity> entities() { return entities; }
    public StructureManager m_215010_() { return structures; }
}
