// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A living entity: health (synced as data 9), effects and equipment. At zero health it is dying. */
public class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = new EntityDataAccessor<>(9, EntityDataSerializers.f_135029_);
    private final float maxHealth;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public int deathTime;

    public LivingEntity(EntityType<?> type, Level level, float maxHealth) {
        super(type, level);
        this.maxHealth = maxHealth;
        entityData.m_135372_(DATA_HEALTH_ID, maxHealth);
    }

    public void setHealth(float health) {
        entityData.m_135381_(DATA_HEALTH_ID, Math.max(0.0F, Math.min(maxHealth, health)));
        // Zero health sets the dying pose at once, while Minecraft does that in its death step,
        // not in setHealth.
        if (m_21223_() <= 0.0F) setPose(Pose.DYING);
    }
    /**
     * A second effect of the same kind replaces the first, while Minecraft merges it into the one
     * already held.
     */
    public void addEffect(MobEffectInstance effect) { effects.put(effect.m_19544_(), effect); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public float m_21223_() { return entityData.m_135370_(DATA_HEALTH_ID); }
    public float m_21233_() { return maxHealth; }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    /** No blocks stand in the way here, so sight only ends at 128 blocks. */
    public boolean m_142582_(Entity other) { return m_20280_(other) < 128.0 * 128.0; }
    @Override public boolean m_6084_() { return super.m_6084_() && m_21223_() > 0.0F; }
    @Override public boolean m_6087_() { return !isRemoved(); }
}
