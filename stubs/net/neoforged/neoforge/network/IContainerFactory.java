// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.IContainerFactory: builds a client menu from the extra data the server wrote.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> {
    T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data);
}
