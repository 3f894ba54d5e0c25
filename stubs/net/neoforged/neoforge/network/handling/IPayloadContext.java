// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.handling.IPayloadContext: the receiving side of a payload; work runs at once (one thread here).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The server player for a server-bound payload, the client player for a client-bound one. */
    Player player();

    /**
     * Returns nothing here; NeoForge's returns a CompletableFuture.
     */
    void enqueueWork(Runnable work);
}
