// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public record Style(@Nullable ChatFormatting color, boolean underlined, @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent) {
    public static final Style f_131099_ = new Style(null, false, null, null);

    /**
     * Every format except UNDERLINE becomes the color, while vanilla treats BOLD, ITALIC and RESET
     * separately.
     */
    public Style m_131140_(ChatFormatting format) { return new Style(format == ChatFormatting.UNDERLINE ? color : format, underlined || format == ChatFormatting.UNDERLINE, clickEvent, hoverEvent); }
    public Style m_131162_(Boolean value) { return new Style(color, value, clickEvent, hoverEvent); }
    public Style m_131142_(ClickEvent event) { return new Style(color, underlined, event, hoverEvent); }
    public Style m_131144_(HoverEvent event) { return new Style(color, underlined, clickEvent, event); }
}
