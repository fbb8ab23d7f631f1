// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** en_us translations: the mods' lang files on the class path, and the few vanilla keys the mod shows. */
public final class Language {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> table;

    private Language() {}

    private static synchronized Map<String, String> table() {
        if (table == null) {
            table = new HashMap<>(Map.of("gui.done", "Done"));
            try {
                for (URL url : java.util.Collections.list(Language.class.getClassLoader().getResources("assets/bossmusic/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        json.entrySet().forEach(entry -> table.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return table;
    }

    /** A key without text shows the key; %s and %1$s take the arguments in turn or by number. */
    public static String format(String key, Object[] args) {
        String pattern = table().get(key);
        if (pattern == null) return key;
        Matcher matcher = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (matcher.group(2).equals("s")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                replacement = index < args.length ? (args[index] instanceof net.minecraft.network.chat.Component c ? c.getString() : String.valueOf(args[index])) : "";
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(out).toString();
    }
}
