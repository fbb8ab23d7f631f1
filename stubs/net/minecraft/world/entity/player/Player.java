// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>(0.6F, 1.8F);
    private final Inventory inventory = new Inventory();

    protected Player(Level level) { super(TYPE, level, 20.0F); }

    public Inventory m_150109_() { return inventory; }
    public abstract void m_5661_(Component message, boolean actionBar);
    @Override protected float eyeHeight() { return 1.62F; }
    @Override public Component m_7755_() { return Component.m_237113_("Player"); }
}
