/*
 * Sets up one channel that carries three messages: the client's subscribed structure ids to the
 * server, and two server-to-client messages, the current structure list and an audio cue. The
 * subscription is handled on the server main thread by StructureServerTracker, and both client
 * messages are handed to BossMusicClient. Both version checks accept this version, an absent
 * channel or a vanilla peer, so a connection is not refused when the other side lacks the channel.
 */
package com.od105.bossmusic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class StructureNetwork {
    private static final String VERSION = "2";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("bossmusic", "port_v2"), () -> VERSION,
        version -> VERSION.equals(version) || NetworkRegistry.ABSENT.equals(version) || NetworkRegistry.ACCEPTVANILLA.equals(version),
        version -> VERSION.equals(version) || NetworkRegistry.ABSENT.equals(version) || NetworkRegistry.ACCEPTVANILLA.equals(version));
    private StructureNetwork(){}

    /**
     * The discriminators 0, 1 and 2 and the field order inside each message must match on both
     * sides.
     */
    public static void register(){
        CHANNEL.messageBuilder(StructureSubscriptionPayload.class,0,NetworkDirection.PLAY_TO_SERVER)
            .encoder((payload,buf)->writeIds(buf,payload.structures()))
            .decoder(buf->new StructureSubscriptionPayload(readIds(buf)))
            .consumerMainThread((payload,context)->{if(context.get().getSender()!=null)StructureServerTracker.subscribe(payload,context.get().getSender());}).add();
        CHANNEL.messageBuilder(StructureStatePayload.class,1,NetworkDirection.PLAY_TO_CLIENT)
            .encoder((payload,buf)->writeIds(buf,payload.structures())).decoder(buf->new StructureStatePayload(readIds(buf)))
            .consumerMainThread((payload,context)->BossMusicClient.structuresChanged(payload.structures())).add();
        CHANNEL.messageBuilder(ServerAudioCuePayload.class,2,NetworkDirection.PLAY_TO_CLIENT)
            .encoder((payload,buf)->{buf.m_130085_(payload.rule());buf.writeBoolean(payload.play());buf.m_130103_(payload.startGameTime());})
            .decoder(buf->new ServerAudioCuePayload(buf.m_130281_(),buf.readBoolean(),buf.m_130258_()))
            .consumerMainThread((payload,context)->BossMusicClient.serverCue(payload)).add();
    }

    public static void sendSubscription(List<ResourceLocation> ids){CHANNEL.sendToServer(new StructureSubscriptionPayload(ids));}
    private static void writeIds(FriendlyByteBuf buf, List<ResourceLocation> ids){
        // More than 128 ids makes encoding throw rather than truncate the list.
        if(ids.size()>128)throw new IllegalArgumentException("At most 128 structure IDs are allowed");
        buf.m_130130_(ids.size()); for(ResourceLocation id:ids)buf.m_130085_(id);
    }
    private static List<ResourceLocation> readIds(FriendlyByteBuf buf){
        // The count is checked before the list is allocated, so a negative or oversized count is
        // rejected up front. The result is an unmodifiable copy.
        int size=buf.m_130242_(); if(size<0||size>128)throw new IllegalArgumentException("Invalid structure subscription size");
        ArrayList<ResourceLocation> result=new ArrayList<>(size); for(int i=0;i<size;i++)result.add(buf.m_130281_()); return List.copyOf(result);
    }
}
