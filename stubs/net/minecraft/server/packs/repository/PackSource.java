// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.server.packs.repository;

public final class PackSource {
    public static final PackSource f_10527_ = new PackSource();
}
