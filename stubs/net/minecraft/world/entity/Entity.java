// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** An entity in a world without blocks: a position, a rotation, a hitbox and synced data. */
public class Entity {
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = new EntityDataAccessor<>(0, EntityDataSerializers.f_135027_);
    protected static final EntityDataAccessor<Integer> DATA_AIR_SUPPLY_ID = new EntityDataAccessor<>(1, EntityDataSerializers.f_135028_);
    protected static final EntityDataAccessor<Pose> DATA_POSE = new EntityDataAccessor<>(6, EntityDataSerializers.f_135045_);
    /**
     * Nothing here advances this count, unlike Minecraft, where each entity tick increments it.
     */
    public int f_19797_;
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData = new SynchedEntityData();
    private double x, y, z;
    public float yRot, xRot;
    private boolean invulnerable, removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type; this.level = level;
        entityData.m_135372_(DATA_SHARED_FLAGS_ID, (byte) 0);
        entityData.m_135372_(DATA_AIR_SUPPLY_ID, 300);
        entityData.m_135372_(DATA_POSE, Pose.STANDING);
    }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPose(Pose pose) { entityData.m_135381_(DATA_POSE, pose); }
    public void discard() { removed = true; }
    public boolean isRemoved() { return removed; }

    public SynchedEntityData m_20088_() { return entityData; }
    public Pose m_20089_() { return entityData.m_135370_(DATA_POSE); }
    /**
     * Nothing sets this flag, so it stays false, while Minecraft lets it be set.
     */
    public boolean m_20147_() { return invulnerable; }
    public UUID m_20148_() { return uuid; }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public AABB m_20191_() { return new AABB(x - type.width / 2, y, z - type.width / 2, x + type.width / 2, y + type.height, z + type.width / 2); }
    /**
     * The eye height is fixed for every pose, unlike Minecraft, where pose changes such as
     * crouching change it.
     */
    protected float eyeHeight() { return type.height * 0.85F; }
    /**
     * The partial tick is ignored here and in the view vector, unlike Minecraft, which blends the
     * last and current values.
     */
    public Vec3 m_20299_(float partialTick) { return new Vec3(x, y + eyeHeight(), z); }
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    public double m_20280_(Entity other) { double dx = x - other.x, dy = y - other.y, dz = z - other.z; return dx * dx + dy * dy + dz * dz; }
    /** The world has no blocks, so a pick always misses at the end of the ray. */
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        return new HitResult(HitResult.Type.MISS, m_20299_(partialTick).m_82549_(m_20252_(partialTick).m_82490_(distance)));
    }
    public boolean m_5833_() { return false; }
    public boolean m_6084_() { return !removed; }
    public boolean m_6087_() { return false; }
    public EntityType<?> m_6095_() { return type; }
    public Component m_7755_() {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(type);
        return Component.m_237115_("entity." + id.m_135827_() + "." + id.m_135815_());
    }
    public Level m_9236_() { return level; }
}
