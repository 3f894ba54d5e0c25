// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.PacketDistributor: delivers a payload in this process to the handler registered for it, after a round trip through its STREAM_CODEC.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** The one connection: the server player that the client (Minecraft.getInstance()) plays as; null when none is connected. */
    public static ServerPlayer connectedPlayer;

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        if (connectedPlayer != null) deliver(payload, true, connectedPlayer);
    }

    /** The connected player tracks every chunk of its level. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload) {
        if (connectedPlayer != null && connectedPlayer.level() == level) deliver(payload, false, Minecraft.getInstance().player);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("No " + (toServer ? "server" : "client") + "-bound payload registered as " + payload.type().id());
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, payload);
        T received = registration.codec().decode(buf);
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public void enqueueWork(Runnable work) {
                // The work runs on the calling thread before handle returns; NeoForge queues it
                // for the main thread.
                work.run();
            }
        });
    }
}
