// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The integrated server of the console game: one level, its players and the server commands. */
public class MinecraftServer {
    public final ServerLevel level = new ServerLevel(new RegistryAccess());
    private final List<ServerPlayer> players = new ArrayList<>();
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public List<ServerPlayer> players() { return players; }
}
