// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

/** The client's side of the link; serverPlayer is the player the integrated server holds for it. */
public class ClientPacketListener {
    private final Connection connection = new Connection();
    private final ClientAdvancements advancements = new ClientAdvancements();
    public final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) { this.serverPlayer = serverPlayer; }

    public Connection m_104910_() { return connection; }
    public ClientAdvancements m_105145_() { return advancements; }
}
