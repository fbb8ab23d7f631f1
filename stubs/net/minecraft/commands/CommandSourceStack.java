// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: its entity, permission level and, on the server side, the server. */
public class CommandSourceStack implements SharedSuggestionProvider {
    @Nullable public final Entity entity;
    @Nullable public final MinecraftServer server;
    private final int permission;

    public CommandSourceStack(@Nullable Entity entity, @Nullable MinecraftServer server, int permission) { this.entity = entity; this.server = server; this.permission = permission; }

    public boolean m_6761_(int level) { return permission >= level; }
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { Minecraft.chat(message.get()); }
}
