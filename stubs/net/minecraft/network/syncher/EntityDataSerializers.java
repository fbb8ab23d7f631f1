// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Pose;

public final class EntityDataSerializers {
    private static final List<EntityDataSerializer<?>> REGISTRY = new ArrayList<>();
    public static final EntityDataSerializer<Byte> f_135027_ = register();
    public static final EntityDataSerializer<Integer> f_135028_ = register();
    public static final EntityDataSerializer<Long> f_244073_ = register();
    public static final EntityDataSerializer<Float> f_135029_ = register();
    public static final EntityDataSerializer<String> f_135030_ = register();
    public static final EntityDataSerializer<Component> f_135031_ = register();
    public static final EntityDataSerializer<Optional<Component>> f_135032_ = register();
    public static final EntityDataSerializer<Boolean> f_135035_ = register();
    public static final EntityDataSerializer<CompoundTag> f_135042_ = register();
    public static final EntityDataSerializer<Pose> f_135045_ = register();

    private EntityDataSerializers() {}

    /**
     * Each serializer is an empty object that reads and writes nothing, unlike vanilla's. Its id
     * follows field order, so Boolean gets 7 and Pose 9, lower than vanilla's.
     */
    private static <T> EntityDataSerializer<T> register() { EntityDataSerializer<T> serializer = new EntityDataSerializer<>() {}; REGISTRY.add(serializer); return serializer; }
    public static int m_135052_(EntityDataSerializer<?> serializer) { return REGISTRY.indexOf(serializer); }
}
