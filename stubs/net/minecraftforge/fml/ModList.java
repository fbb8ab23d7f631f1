// Stand-in for Forge 47 (not served here): only the members the mod and the console host call.
package net.minecraftforge.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = Set.of("minecraft", "forge", "bossmusic");

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
