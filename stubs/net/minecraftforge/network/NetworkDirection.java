// Stand-in for Forge 47 (not served here): only the members the mod and the console host call.
package net.minecraftforge.network;

public enum NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT }
