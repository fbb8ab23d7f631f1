/*
 * Keeps two static maps keyed by player UUID: the structure ids a player subscribed to, and the
 * ids the player was last reported to be inside. subscribe stores the list and always sends the
 * current state. tick rechecks every ten ticks and sends only when the found list changes. logout
 * drops both entries.
 */
package com.od105.bossmusic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureServerTracker {
    private static final Map<UUID,List<ResourceLocation>> SUBSCRIPTIONS=new HashMap<>();
    private static final Map<UUID,List<ResourceLocation>> CURRENT=new HashMap<>();
    private StructureServerTracker(){}

    public static void subscribe(StructureSubscriptionPayload payload, ServerPlayer player){
        // Deduplicate and cap the client's list.
        ArrayList<ResourceLocation> ids=new ArrayList<>(new LinkedHashSet<>(payload.structures()));
        // Lists of more than 128 ids keep only the first 128.
        if(ids.size()>128)ids=new ArrayList<>(ids.subList(0,128));
        // Removing CURRENT and forcing the update makes the client get a state message right after
        // subscribing, even an empty one.
        SUBSCRIPTIONS.put(player.m_20148_(),List.copyOf(ids)); CURRENT.remove(player.m_20148_()); update(player,true);
    }
    public static void tick(ServerPlayer player){
        // The check runs only when f_19797_ is a multiple of 10, and only for players with a
        // subscription.
        if(player.f_19797_%10==0&&SUBSCRIPTIONS.containsKey(player.m_20148_()))update(player,false);
    }
    public static void logout(ServerPlayer player){UUID id=player.m_20148_(); SUBSCRIPTIONS.remove(id); CURRENT.remove(id);}

    private static void update(ServerPlayer player,boolean force){
        List<ResourceLocation> found=find(player), previous=CURRENT.getOrDefault(player.m_20148_(),List.of());
        // An empty result removes the entry, which getOrDefault reads back as an empty list. The
        // comparison is order-sensitive, and the order follows the subscription list.
        if(force||!found.equals(previous)){if(found.isEmpty())CURRENT.remove(player.m_20148_());else CURRENT.put(player.m_20148_(),found);PortPlatform.sendStructures(player,found);}
    }

    private static List<ResourceLocation> find(ServerPlayer player){
        if(!(player.m_9236_() instanceof ServerLevel level))return List.of();
        Registry<Structure> registry=level.m_9598_().m_175515_(Registries.f_256944_);
        ArrayList<ResourceLocation> found=new ArrayList<>();
        for(ResourceLocation id:SUBSCRIPTIONS.getOrDefault(player.m_20148_(),List.of())){
            // Ids not present in the structure registry are skipped.
            Structure structure=registry.m_7745_(id); if(structure==null)continue;
            if(level.m_215010_().m_220494_(player.m_20183_(),structure).m_73603_())found.add(id);
        }
        return List.copyOf(found);
    }
}
