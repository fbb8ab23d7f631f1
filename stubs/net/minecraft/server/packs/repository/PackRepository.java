// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.server.packs.repository;

import com.od105.bossmusic.mixin.PackRepositoryMixin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Discovers the client's packs. The Mixin transformer's part is played plainly: this class extends
 * the mod's PackRepositoryMixin and calls its @Inject handler at the return of discoverAvailable.
 * Vanilla's own assets are not a pack here: minecraft: sounds are always known.
 */
public class PackRepository extends PackRepositoryMixin {
    private Map<String, Pack> available = Map.of();
    private final List<Pack> selected = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private Map<String, Pack> discoverAvailable() {
        CallbackInfoReturnable<Map<String, Pack>> cir = new CallbackInfoReturnable<>("discoverAvailable", true, new HashMap<>());
        try {
            Method handler = PackRepositoryMixin.class.getDeclaredMethod("bossmusic$addAudioPack", CallbackInfoReturnable.class);
            handler.setAccessible(true);
            handler.invoke(this, cir);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return cir.getReturnValue();
    }

    /** Rediscovers the packs and keeps selected those still there, plus every required pack. */
    public void m_10506_() {
        List<String> before = selected.stream().map(Pack::m_10446_).toList();
        available = discoverAvailable();
        selected.clear();
        available.values().stream().filter(pack -> pack.m_10449_() || before.contains(pack.m_10446_())).forEach(selected::add);
    }

    public List<Pack> m_10524_() { return List.copyOf(selected); }
}
