// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Records the text drawn on it, in draw order, for the console host to print. */
public class GuiGraphics {
    private final List<String> lines = new ArrayList<>();

    /** Returns the x after the text; the stand-in's glyphs are 6 px wide. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        lines.add(text);
        return x + text.length() * 6;
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        lines.add(text.getString());
    }

    /** Host hook: the text drawn so far. */
    public List<String> hostLines() {
        return lines;
    }
}
