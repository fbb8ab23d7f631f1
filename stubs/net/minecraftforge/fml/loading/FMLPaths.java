// Stand-in for Forge 47 (not served here): only the members the mod and the console host call.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** The game's folders; the host sets the game folder from --gameDir. */
public enum FMLPaths {
    CONFIGDIR;

    public static Path gameDir = Path.of(".");

    public Path get() { return gameDir.resolve("config"); }
}
