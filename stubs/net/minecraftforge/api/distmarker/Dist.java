// Stand-in for Forge 47 (not served here): only the members the mod and the console host call.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
