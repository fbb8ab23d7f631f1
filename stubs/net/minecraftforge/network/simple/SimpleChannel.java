// Stand-in for Forge 47 (not served here): only the members the mod and the console host call.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * One channel between the console game's client and its integrated server: each message is encoded
 * into bytes, decoded on the other side and handed to its consumer there. Without the mod on the
 * server, the channel is absent and nothing is delivered.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    /**
     * The index is ignored here, unlike Forge, which uses it as the message's discriminator.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) { return new MessageBuilder<>(type, direction); }
    public boolean isRemotePresent(Connection connection) { return Connection.modOnServer; }
    public void sendToServer(Object message) { deliver(message, NetworkDirection.PLAY_TO_SERVER, Minecraft.m_91087_().m_91403_().serverPlayer); }
    /**
     * The target is ignored here, unlike Forge, which sends the message only to the target's
     * players.
     */
    public void send(PacketDistributor.PacketTarget target, Object message) { deliver(message, NetworkDirection.PLAY_TO_CLIENT, null); }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, net.minecraft.server.level.ServerPlayer sender) {
        MessageBuilder<M> type = (MessageBuilder<M>) messages.get(message.getClass());
        if (type == null || type.direction != direction) throw new IllegalArgumentException("No " + direction + " message " + message.getClass() + " on " + name);
        if (!Connection.modOnServer) return;
        FriendlyByteBuf out = new FriendlyByteBuf();
        type.encoder.accept(message, out);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // Decoding and the consumer run at once on the calling thread, unlike Forge's
        // consumerMainThread, which queues the handling on the receiving side's main thread.
        type.consumer.accept(type.decoder.apply(FriendlyByteBuf.reading(out.toByteArray())), () -> context);
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, NetworkDirection direction) { this.type = type; this.direction = direction; }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) { this.consumer = consumer; return this; }
        public void add() { messages.put(type, this); }
    }
}
