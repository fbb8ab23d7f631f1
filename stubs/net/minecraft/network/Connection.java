// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.network;

/** One end of the client-server link. modOnServer is false when the integrated server lacks the mod. */
public class Connection {
    public static boolean modOnServer = true;
}
