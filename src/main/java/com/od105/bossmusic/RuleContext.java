/*
 * Gives rule conditions read access to client state: the player, level, biome, weather, day time,
 * held and equipped items, effects, advancements and nearby entities. It also holds two ID sets
 * supplied by the caller, one for structures and one for server triggers. The entity list is built
 * on first request and then reused, so entities that appear later are not seen by the same
 * context. Its static helpers healthRatio and entityId are used by NearbyEntity while filtering.
 */
package com.od105.bossmusic;

import com.od105.bossmusic.mixin.ClientAdvancementsAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;

public final class RuleContext
{
    private final Minecraft minecraft;
    private final Set<ResourceLocation> structures;
    private final Set<ResourceLocation> serverTriggers;
    /**
     * Filled on first call to entities() and kept for the rest of this context's life.
     */
    private List<Entity> entities;

    public RuleContext(Minecraft minecraft, Set<ResourceLocation> structures, Set<ResourceLocation> serverTriggers)
    {
        this.minecraft = minecraft;
        // structures is copied, so later changes to the caller's set do not reach this context;
        // serverTriggers is kept as passed.
        this.structures = Set.copyOf(structures);
        this.serverTriggers = serverTriggers;
    }

    public Minecraft minecraft()
    {
        return minecraft;
    }

    public Player player()
    {
        return minecraft.f_91074_;
    }

    public boolean insideStructure(ResourceLocation id)
    {
        return structures.contains(id);
    }

    public boolean serverTriggered(ResourceLocation id)
    {
        return serverTriggers.contains(id);
    }

    /**
     * Collects the entities from m_104735_ except the player itself and any for which m_6084_ is
     * false. With no level the list stays empty, and that empty list is kept as well.
     */
    public List<Entity> entities()
    {
        if (entities == null)
        {
            entities = new ArrayList<>();
            if (minecraft.f_91073_ != null)
            {
                for (Entity entity : minecraft.f_91073_.m_104735_())
                {
                    if (entity != minecraft.f_91074_ && entity.m_6084_())
                    {
                        entities.add(entity);
                    }
                }
            }
        }
        return entities;
    }

    /**
     * Precondition: a level must be loaded, because f_91073_ is read here without a null check;
     * the same holds for weather and dayTime.
     */
    public ResourceLocation dimension()
    {
        return minecraft.f_91073_.m_46472_().m_135782_();
    }

    @Nullable
    public ResourceLocation biome()
    {
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null)
        {
            return null;
        }
        Holder<Biome> holder = minecraft.f_91073_.m_204166_(minecraft.f_91074_.m_20183_());
        return holder.m_203543_().map(ResourceKey::m_135782_).orElse(null);
    }

    public boolean biomeIs(TagKey<Biome> tag)
    {
        return minecraft.f_91073_ != null && minecraft.f_91074_ != null && minecraft.f_91073_.m_204166_(minecraft.f_91074_.m_20183_()).m_203656_(tag);
    }

    /**
     * Checks run in this order and the first true one wins. 'thunder', 'rain' and 'clear' are the
     * texts the Weather condition compares against.
     */
    public String weather()
    {
        if (minecraft.f_91073_.m_46470_())
        {
            return "thunder";
        }
        return minecraft.f_91073_.m_46471_() ? "rain" : "clear";
    }

    public long dayTime()
    {
        // Reduces the level time to a place within one day, 0 to 23999 for non-negative time; for
        // example 30000 becomes 6000.
        return minecraft.f_91073_.m_46468_() % 24000L;
    }

    public boolean hasItem(ResourceLocation id, boolean equipped)
    {
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        // An ID that yields null or Items.f_41852_ never matches, so such a stack is never counted
        // as the requested item.
        if (item == null || item == Items.f_41852_)
        {
            return false;
        }
        return itemStacks(equipped).stream().anyMatch(stack -> stack.m_150930_(item));
    }

    public boolean hasItem(TagKey<Item> tag, boolean equipped)
    {
        return itemStacks(equipped).stream().anyMatch(stack -> stack.m_204117_(tag));
    }

    /**
     * A new list is built on each call. With equipped it holds one stack per EquipmentSlot value;
     * otherwise it holds the two stacks from m_21205_ and m_21206_.
     */
    private List<ItemStack> itemStacks(boolean equipped)
    {
        List<ItemStack> stacks = new ArrayList<>();
        if (equipped)
        {
            for (EquipmentSlot slot : EquipmentSlot.values())
            {
                stacks.add(player().m_6844_(slot));
            }
        }
        else
        {
            stacks.add(player().m_21205_());
            stacks.add(player().m_21206_());
        }
        return stacks;
    }

    public boolean hasEffect(ResourceLocation id)
    {
        MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(id);
        // A null lookup result counts as not having the effect.
        return effect != null && player().m_21023_(effect);
    }

    public boolean advancementDone(ResourceLocation id)
    {
        if (minecraft.m_91403_() == null)
        {
            return false;
        }
        // Reads the client's progress map through the mixin accessor. Matches when an entry's
        // advancement ID equals id and its progress reports m_8193_. Without m_91403_ the method
        // has already returned false.
        Map<Advancement, AdvancementProgress> progress = ((ClientAdvancementsAccessor) minecraft.m_91403_().m_105145_()).bossmusic$getProgress();
        return progress.entrySet().stream().anyMatch(entry -> entry.getKey().m_138327_().equals(id) && entry.getValue().m_8193_());
    }

    public static double healthRatio(Entity entity)
    {
        // Returns m_21223_ divided by m_21233_ for a living entity, so 25 of 100 gives 0.25.
        // Non-living entities, or a divisor of 0, give NaN, which fails any health bound in
        // NearbyEntity.
        if (entity instanceof LivingEntity living && living.m_21233_() > 0.0F)
        {
            return living.m_21223_() / living.m_21233_();
        }
        return Double.NaN;
    }

    public static ResourceLocation entityId(Entity entity)
    {
        // Looks up the registry ID of the entity's type; NearbyEntity uses it for the ID and
        // namespace filters.
        return BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
    }
}
