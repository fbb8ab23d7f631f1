// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.server.packs;

public abstract class AbstractPackResources implements PackResources {
    private final String name;

    protected AbstractPackResources(String name, boolean isBuiltin) { this.name = name; }

    @Override public String m_5542_() { return name; }
}
