// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.gui;

import com.od105.bossmusic.mixin.GuiAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Implements the mod's accessor as the Mixin transformer would make it. */
public class Gui implements GuiAccessor {
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
    }

    /** The action bar shows the text for 60 ticks unless the time is set after. */
    public void m_93063_(Component message, boolean animateColor) {
        System.out.println("[action bar] " + message.getString());
        overlayMessageTime = 60;
    }

    @Override
    public void bossmusic$setOverlayMessageTime(int time) {
        overlayMessageTime = time;
    }
}
