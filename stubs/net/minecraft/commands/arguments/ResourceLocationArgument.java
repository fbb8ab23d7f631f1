// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

/**
 * Parses command ids with readUnquotedString, which stops at a colon; Minecraft reads them with
 * ResourceLocation.read.
 */
public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    public static ResourceLocationArgument m_106984_() { return new ResourceLocationArgument(); }
    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name) { return context.getArgument(name, ResourceLocation.class); }

    @Override public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.readUnquotedString();
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null) throw new CommandSyntaxException("Invalid ID: " + text);
        return id;
    }
}
