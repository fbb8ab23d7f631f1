// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) { super(level); }

    @Override public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) Minecraft.m_91087_().f_91065_.m_93063_(message, false);
        else Minecraft.chat(message);
    }
}
