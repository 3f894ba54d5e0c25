// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer: the server's player; opening a menu keeps the extra data the game would send the client.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    private int containerCounter;
    /** The extra data sent with the last open-screen packet (what the client menu constructor reads). */
    public RegistryFriendlyByteBuf lastMenuData;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu != null) {
            containerMenu = menu;
            lastMenuData = new RegistryFriendlyByteBuf(Unpooled.buffer());
            extraDataWriter.accept(lastMenuData);
        }
    }
}
