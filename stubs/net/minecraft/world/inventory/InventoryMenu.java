// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.InventoryMenu: the player's own inventory menu, open whenever no other menu is.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    /**
     * Adds no slots, unlike Minecraft, which adds 46.
     */
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
