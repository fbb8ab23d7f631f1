// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public interface Component extends FormattedText {
    Style m_7383_();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent m_237119_() { return m_237113_(""); }

    final class Serializer {
        private Serializer() {}
        /** Reads a JSON text component: a string, a list, or an object with "text" or "translate" and "extra". */
        public static MutableComponent m_130701_(String json) { return read(JsonParser.parseString(json)); }
        private static MutableComponent read(JsonElement element) {
            if (element.isJsonPrimitive()) return m_237113_(element.getAsString());
            if (element.isJsonArray()) {
                MutableComponent result = m_237119_();
                element.getAsJsonArray().forEach(part -> result.m_7220_(read(part)));
                return result;
            }
            var object = element.getAsJsonObject();
            MutableComponent result = object.has("translate") ? m_237115_(object.get("translate").getAsString())
                : m_237113_(object.has("text") ? object.get("text").getAsString() : "");
            if (object.has("extra")) object.getAsJsonArray("extra").forEach(part -> result.m_7220_(read(part)));
            return result;
        }
    }
}
