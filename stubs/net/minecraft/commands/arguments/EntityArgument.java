// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Player selectors: @a, @p, @r, @s or the name "Player" (the console game has one player). */
public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91470_() { return new EntityArgument(); }

    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> players = switch (selector) {
            case "@a", "@p", "@r", "Player" -> source.server.players();
            case "@s" -> source.entity instanceof ServerPlayer player ? List.of(player) : List.of();
            default -> List.of();
        };
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players;
    }

    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.readUnquotedString();
        if (text.startsWith("@") && !List.of("@a", "@p", "@s", "@r", "@e").contains(text)) throw new CommandSyntaxException("Unknown selector type '" + text + "'");
        return text;
    }
}
