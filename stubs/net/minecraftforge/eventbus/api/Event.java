// Stand-in for Forge 47 (not served here): only the members the mod and the console host call.
package net.minecraftforge.eventbus.api;

public class Event {
}
