/*
 * Turns an entity's synchronized data into id, type-name and text-value records so they can be
 * compared against configured strings. items() copies the id-keyed map from the entity's data into
 * an array indexed by id, leaving null gaps. snapshot() lists every present entry, and value()
 * looks up a single id, which is the lookup Track.SyncedDataCondition relies on. typeName() and
 * stableValue() build the strings, so matching is done purely by text.
 */
package com.od105.bossmusic;

import com.od105.bossmusic.mixin.SynchedEntityDataAccessor;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData.DataItem;
import net.minecraft.world.entity.Entity;

/** Reads a boss's synchronized entity data without depending on optional mods. */
public final class SyncedDataInspector {
    private SyncedDataInspector() {}

    /**
     * Walks the id-indexed array, so entries come out in ascending array order with gaps skipped,
     * and the caller gets an unmodifiable copy.
     */
    public static List<Value> snapshot(Entity entity) {
        DataItem<?>[] items = items(entity);
        List<Value> values = new ArrayList<>(items.length);
        for (DataItem<?> item : items) {
            if (item != null) {
                values.add(new Value(
                        item.m_135396_().m_135015_(),
                        typeName(item.m_135396_().m_135016_(), item.m_135403_()),
                        stableValue(item.m_135403_())));
            }
        }
        return List.copyOf(values);
    }

    @Nullable
    public static Value value(Entity entity, int dataId) {
        DataItem<?>[] items = items(entity);
        // For map keys {0, 1, 5} the array has length 6, so ids 2 to 4 hit null gaps and id 6 is
        // out of range; each of these returns null.
        if (dataId < 0 || dataId >= items.length || items[dataId] == null) {
            return null;
        }
        DataItem<?> item = items[dataId];
        return new Value(dataId, typeName(item.m_135396_().m_135016_(), item.m_135403_()), stableValue(item.m_135403_()));
    }

    private static DataItem<?>[] items(Entity entity) {
        Int2ObjectMap<DataItem<?>> byId = ((SynchedEntityDataAccessor) entity.m_20088_()).bossmusic$getItemsById();
        // An empty map gives -1, so the array has length 0 and every later lookup falls outside
        // its range.
        int max = byId.keySet().intStream().max().orElse(-1);
        DataItem<?>[] result = new DataItem<?>[max + 1];
        byId.forEach((id, item) -> result[id] = item);
        return result;
    }

    /**
     * Known serializers are checked by identity first. Otherwise the registry id is used when it
     * is non-negative, and as a last resort the value's lowercased class name, or "unknown" when
     * the value is null.
     */
    private static String typeName(EntityDataSerializer<?> serializer, @Nullable Object value) {
        if (serializer == EntityDataSerializers.f_135027_) return "byte";
        if (serializer == EntityDataSerializers.f_135028_) return "int";
        if (serializer == EntityDataSerializers.f_244073_) return "long";
        if (serializer == EntityDataSerializers.f_135029_) return "float";
        if (serializer == EntityDataSerializers.f_135030_) return "string";
        if (serializer == EntityDataSerializers.f_135035_) return "boolean";
        if (serializer == EntityDataSerializers.f_135045_) return "pose";
        if (serializer == EntityDataSerializers.f_135042_) return "nbt";
        if (serializer == EntityDataSerializers.f_135031_ || serializer == EntityDataSerializers.f_135032_) {
            return "component";
        }
        int serializerId = EntityDataSerializers.m_135052_(serializer);
        if (serializerId >= 0) return "serializer_" + serializerId;
        return value == null ? "unknown" : value.getClass().getSimpleName().toLowerCase(Locale.ROOT);
    }

    /**
     * Optionals are unwrapped recursively, so Optional.of(Optional.empty()) gives "empty".
     * Components yield their plain text and enum constants their lowercased name (FOO becomes
     * "foo").
     */
    private static String stableValue(@Nullable Object value) {
        if (value == null) return "null";
        if (value instanceof Optional<?> optional) {
            return optional.map(SyncedDataInspector::stableValue).orElse("empty");
        }
        if (value instanceof OptionalInt optionalInt) {
            return optionalInt.isPresent() ? Integer.toString(optionalInt.getAsInt()) : "empty";
        }
        if (value instanceof Component component) return component.getString();
        if (value instanceof Enum<?> enumeration) return enumeration.name().toLowerCase(Locale.ROOT);
        return String.valueOf(value);
    }

    public record Value(int id, String type, String value) {}
}
