// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

import org.slf4j.Logger;

public final class Pack {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final String id;
    private final boolean required;
    private final ResourcesSupplier resources;

    private Pack(String id, boolean required, ResourcesSupplier resources) {
        this.id = id; this.required = required; this.resources = resources;
    }

    /** Reads pack.mcmeta from the pack's root; null (logged) when it is missing or unreadable. */
    @Nullable
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources, PackType type, Position position, PackSource source) {
        try (PackResources pack = resources.open(id)) {
            IoSupplier<InputStream> meta = pack.m_8017_("pack.mcmeta");
            if (meta == null) { LOGGER.warn("Missing metadata in pack {}", id); return null; }
            try (InputStream in = meta.get()) {
                // pack_format is only checked to be a readable number. The title, type, position
                // and source are dropped, while vanilla keeps them and judges the format's
                // compatibility.
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("pack").get("pack_format").getAsInt();
            }
            return new Pack(id, required, resources);
        } catch (Exception e) {
            LOGGER.warn("Failed to read pack {} metadata", id, e);
            return null;
        }
    }

    public String m_10446_() { return id; }
    public boolean m_10449_() { return required; }
    public PackResources m_10445_() { return resources.open(id); }

    @FunctionalInterface
    public interface ResourcesSupplier { PackResources open(String id); }

    public enum Position { TOP, BOTTOM }
}
