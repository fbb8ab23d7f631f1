// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.gui;

/** Text is recorded by GuiGraphics, not laid out, so the font holds nothing. */
public class Font {
}
