// Stand-in for Forge 47 (not served here): only the members the mod and the console host call.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}
    public static Dist dist = Dist.CLIENT;
}
