// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;

/** A world without blocks: time, weather, one biome everywhere, and its entities. */
public abstract class Level {
    private final RegistryAccess registries;
    public long gameTime, dayTime;
    public boolean raining, thundering;
    public ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    private ResourceLocation biome = new ResourceLocation("plains");

    protected Level(RegistryAccess registries) { this.registries = registries; }

    public abstract List<Entity> entities();
    public void setBiome(ResourceLocation id) { biome = id; }

    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public boolean m_46470_() { return thundering; }
    public boolean m_46471_() { return raining; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public RegistryAccess m_9598_() { return registries; }
    /**
     * The position is ignored, so the one set biome is everywhere, unlike Minecraft, and an
     * unknown id is registered on demand.
     */
    public Holder<Biome> m_204166_(BlockPos pos) {
        Registry<Biome> registry = registries.m_175515_(Registries.f_256952_);
        Biome value = registry.m_7804_(biome) ? registry.m_7745_(biome) : registry.register(biome, new Biome());
        return new Holder<>(registry, ResourceKey.m_135785_(Registries.f_256952_, biome), value);
    }
}
