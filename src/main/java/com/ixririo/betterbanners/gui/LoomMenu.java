package com.ixririo.betterbanners.gui;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The slots and rules the Pattern Provider, Imagine Loom and Custom Loom menus share: input slots
 * first, then one output slot whose taking uses up slot 0, then the player's inventory and hotbar.
 */
public abstract class LoomMenu extends AbstractContainerMenu {
    protected final SimpleContainer inputContainer;
    protected final SimpleContainer outputContainer = new SimpleContainer(1);
    private final ContainerLevelAccess access;
    private final Block block;

    protected LoomMenu(MenuType<?> menuType, int containerId, BlockEntity blockEntity, int inputSlots) {
        super(menuType, containerId);
        // Every change to the inputs, including those from slots and removeItem, reaches the
        // menu's slotsChanged.
        this.inputContainer = new SimpleContainer(inputSlots) {
            @Override
            public void setChanged() {
                super.setChanged();
                LoomMenu.this.slotsChanged(this);
            }
        };
        // With no block entity or no level, the menu has no world position to check against.
        this.access = blockEntity != null && blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;
        // A null block makes stillValid always true, so the menu never closes for distance or a
        // missing block.
        this.block = blockEntity != null ? blockEntity.getBlockState().getBlock() : null;
    }

    /** The output slot: nothing can be put in, and taking the result uses up one item of slot 0. */
    protected void addOutputSlot(int x, int y) {
        this.addSlot(new Slot(this.outputContainer, 0, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // Removing the item calls setChanged, so slotsChanged runs before the parent's
                // onTake.
                LoomMenu.this.inputContainer.removeItem(0, 1);
                super.onTake(player, stack);
            }
        });
    }

    /** The three inventory rows with their top-left slot at (left, top), and the hotbar at hotbarY. */
    protected void addPlayerSlots(Inventory playerInventory, int left, int top, int hotbarY) {
        // Inventory indices 9 to 35 fill the three rows and 0 to 8 the hotbar, 18 pixels apart.
        // Example: left 8, top 84 puts index 9 at (8, 84) and index 35 at (152, 120).
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                this.addSlot(new Slot(playerInventory, j + i * 9 + 9, left + j * 18, top + i * 18));
            }
        }
        for (int k = 0; k < 9; k++) {
            this.addSlot(new Slot(playerInventory, k, left + k * 18, hotbarY));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return this.block == null || stillValid(this.access, player, this.block);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the inputs go back to the player; whatever sits in the output goes away with the
        // menu.
        this.clearContainer(player, this.inputContainer);
    }

    /**
     * The output and the inputs move to the player's slots; a player's item moves to the first
     * input slot that accepts it.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        // This relies on subclasses adding slots in order: inputs, output, then player slots.
        // Example: two inputs give output index 2 and player slots 3 to 38.
        int output = this.inputContainer.getContainerSize();
        int playerStart = output + 1;
        int playerEnd = playerStart + 36;

        if (slot != null && slot.hasItem()) {
            ItemStack stack = slot.getItem();
            moved = stack.copy();

            if (index == output) {
                // The reverse fill puts results in the hotbar first.
                if (!this.moveItemStackTo(stack, playerStart, playerEnd, true)) {
                    return ItemStack.EMPTY;
                }
                slot.onQuickCraft(stack, moved);
            } else if (index < output) {
                if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) {
                    return ItemStack.EMPTY;
                }
            } else {
                int input = 0;
                // Input slots are tried in order. If none accepts the stack, nothing moves.
                while (input < output && !this.slots.get(input).mayPlace(stack)) {
                    input++;
                }
                // The whole stack goes to one input slot only.
                if (input == output || !this.moveItemStackTo(stack, input, input + 1, false)) {
                    return ItemStack.EMPTY;
                }
            }

            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            // Returning empty when nothing moved stops the caller from asking to move this slot
            // again.
            if (stack.getCount() == moved.getCount()) {
                return ItemStack.EMPTY;
            }

            // On the output slot, this uses up one item of slot 0.
            slot.onTake(player, stack);
        }

        return moved;
    }
}
