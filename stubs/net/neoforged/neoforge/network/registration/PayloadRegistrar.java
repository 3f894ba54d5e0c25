// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.registration.PayloadRegistrar: records each payload's codec and handler, by type, for PacketDistributor.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** A registered payload: which way it goes, its codec and its handler. */
    public record Registration<T extends CustomPacketPayload>(boolean toServer,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    /** Every payload registered so far, by type. */
    public static final Map<CustomPacketPayload.Type<?>, Registration<?>> REGISTERED = new ConcurrentHashMap<>();

    /**
     * The version is ignored here; NeoForge records it with each payload registered through this
     * registrar.
     */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        REGISTERED.put(type, new Registration<>(true, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        REGISTERED.put(type, new Registration<>(false, codec, handler));
        return this;
    }
}
