// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    @Nullable IoSupplier<InputStream> m_8017_(String... path);
    @Nullable IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location);
    void m_8031_(PackType type, String namespace, String prefix, ResourceOutput output);
    Set<String> m_5698_(PackType type);
    String m_5542_();
    @Override void close();

    interface ResourceOutput extends BiConsumer<ResourceLocation, IoSupplier<InputStream>> {}
}
