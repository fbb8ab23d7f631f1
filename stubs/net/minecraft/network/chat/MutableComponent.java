// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Literal text or a translation key with arguments, a style and appended siblings. */
public class MutableComponent implements Component {
    @Nullable private final String text;
    @Nullable private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent m_130940_(ChatFormatting format) { style = style.m_131140_(format); return this; }
    public MutableComponent m_130938_(UnaryOperator<Style> change) { style = change.apply(style); return this; }
    @Override public Style m_7383_() { return style; }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(text != null ? text : Language.format(key, args));
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }
    @Override public String toString() { return getString(); }
}
