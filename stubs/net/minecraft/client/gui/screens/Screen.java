// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * The console host uses a screen through the host* hooks: a listing of its widgets and drawn text,
 * clicks and typing by widget index, and keys.
 */
public abstract class Screen {
    /** Held down only while hostKey delivers a key with ctrl. */
    private static boolean controlDown;
    protected final Component f_96539_;
    @Nullable
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    @Nullable
    private AbstractWidget focused;

    protected Screen(Component title) {
        f_96539_ = title;
    }

    public void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_232761_();
    }

    protected void m_7856_() {
    }

    protected void m_232761_() {
        widgets.clear();
        focused = null;
        m_7856_();
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_264313_(@Nullable AbstractWidget widget) {
        focused = widget;
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public static boolean m_96637_() {
        return controlDown;
    }

    /**
     * Host hook: one line per widget, '[index] Kind "message"', with ' = "value"' for an edit box
     * and ' (inactive)' for an inactive widget; then the other texts a render draws (labels,
     * titles, status), in draw order, indented by two spaces. Each widget draws one line first.
     */
    public List<String> hostDescribe() {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            lines.add("[" + i + "] " + widget.getClass().getSimpleName() + " \"" + widget.m_6035_().getString() + "\""
                + (widget instanceof EditBox box ? " = \"" + box.m_94155_() + "\"" : "") + (widget.f_93623_ ? "" : " (inactive)"));
        }
        GuiGraphics graphics = new GuiGraphics();
        m_88315_(graphics, 0, 0, 0F);
        graphics.hostLines().stream().skip(widgets.size()).forEach(text -> lines.add("  " + text));
        return lines;
    }

    /** Host hook: clicks widget index, which takes the focus; false when there is none or it is inactive. */
    public boolean hostClick(int index) {
        if (index < 0 || index >= widgets.size() || !widgets.get(index).f_93623_) return false;
        focused = widgets.get(index);
        focused.onClick();
        return true;
    }

    /** Host hook: clicks edit box index and replaces its value; false when it is no active edit box. */
    public boolean hostType(int index, String text) {
        if (index < 0 || index >= widgets.size() || !(widgets.get(index) instanceof EditBox box) || !box.f_93623_) return false;
        focused = box;
        box.m_94144_(text);
        return true;
    }

    /** Host hook: a key press, with ctrl held or not; whether the screen handled it. */
    public boolean hostKey(int keyCode, boolean ctrl) {
        controlDown = ctrl;
        try {
            return m_7933_(keyCode, 0, ctrl ? GLFW.GLFW_MOD_CONTROL : 0);
        } finally {
            controlDown = false;
        }
    }
}
