// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.network.syncher;

import com.od105.bossmusic.mixin.SynchedEntityDataAccessor;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

/** An entity's synced values by id. It implements the mod's accessor, as the Mixin transformer would. */
public class SynchedEntityData implements SynchedEntityDataAccessor {
    private final Int2ObjectMap<DataItem<?>> itemsById = new Int2ObjectOpenHashMap<>();

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) { itemsById.put(accessor.m_135015_(), new DataItem<>(accessor, value)); }
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) { return ((DataItem<T>) itemsById.get(accessor.m_135015_())).value; }
    @SuppressWarnings("unchecked")
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) { ((DataItem<T>) itemsById.get(accessor.m_135015_())).value = value; }

    @Override public Int2ObjectMap<DataItem<?>> bossmusic$getItemsById() { return itemsById; }

    public static class DataItem<T> {
        private final EntityDataAccessor<T> accessor;
        private T value;

        public DataItem(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.value = value; }

        public EntityDataAccessor<T> m_135396_() { return accessor; }
        public T m_135403_() { return value; }
    }
}
