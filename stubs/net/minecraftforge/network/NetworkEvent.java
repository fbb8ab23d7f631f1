// Stand-in for Forge 47 (not served here): only the members the mod and the console host call.
package net.minecraftforge.network;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        @Nullable private final ServerPlayer sender;

        public Context(@Nullable ServerPlayer sender) { this.sender = sender; }

        /** The sending player for a message to the server, null on the client. */
        @Nullable public ServerPlayer getSender() { return sender; }
    }
}
