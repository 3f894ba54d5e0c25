// Stand-in for Minecraft 1.21.1's net.minecraft.network.RegistryFriendlyByteBuf: a FriendlyByteBuf used for play packets.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * Takes no RegistryAccess here; Minecraft's constructor needs one.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
