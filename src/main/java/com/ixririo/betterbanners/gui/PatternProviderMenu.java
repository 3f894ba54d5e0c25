package com.ixririo.betterbanners.gui;

import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModMenuTypes;
import com.ixririo.betterbanners.util.BannerItemHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Menu of the Pattern Provider: slot 0 takes an empty or custom pattern, slot 1 a banner whose
 * canvas the screen can start from, and slot 2 shows the custom pattern the screen draws.
 */
public class PatternProviderMenu extends AbstractContainerMenu {
    private final SimpleContainer inputContainer = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            PatternProviderMenu.this.slotsChanged(this);
        }
    };
    private final SimpleContainer outputContainer = new SimpleContainer(1);
    private final ContainerLevelAccess access;
    private final Block block;

    public PatternProviderMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, playerInventory.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public PatternProviderMenu(int containerId, Inventory playerInventory, BlockEntity blockEntity) {
        super(ModMenuTypes.PATTERN_PROVIDER_MENU.get(), containerId);
        this.access = blockEntity != null && blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;
        this.block = blockEntity != null ? blockEntity.getBlockState().getBlock() : null;

        // Pattern input slot
        this.addSlot(new Slot(this.inputContainer, 0, 16, 26) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return isPattern(stack);
            }
        });

        // Banner slot, read by the screen as a starting canvas
        this.addSlot(new Slot(this.inputContainer, 1, 16, 48) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return BannerItemHelper.isClothBannerOrFlag(stack);
            }
        });

        // Output slot
        this.addSlot(new Slot(this.outputContainer, 0, 142, 37) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                PatternProviderMenu.this.inputContainer.removeItem(0, 1);
                super.onTake(player, stack);
            }
        });

        // Standard player inventory slots
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                this.addSlot(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 84 + i * 18));
            }
        }
        for (int k = 0; k < 9; k++) {
            this.addSlot(new Slot(playerInventory, k, 8 + k * 18, 142));
        }
    }

    private static boolean isPattern(ItemStack stack) {
        return stack.is(ModItems.EMPTY_PATTERN.get()) || stack.is(ModItems.CUSTOM_PATTERN.get());
    }

    @Override
    public void slotsChanged(Container container) {
        // Without a pattern to draw on there is nothing to hand out.
        if (this.inputContainer.getItem(0).isEmpty()) {
            this.outputContainer.setItem(0, ItemStack.EMPTY);
        }
        super.slotsChanged(container);
    }

    /**
     * Puts a custom pattern carrying the drawn pixels and name in the output. It keeps the input
     * pattern's resolution tier; with no pattern in slot 0 nothing happens.
     */
    public void updateOutputPattern(PatternData patternData) {
        ItemStack input = this.inputContainer.getItem(0);
        if (input.isEmpty() || patternData == null) {
            return;
        }
        ItemStack result = new ItemStack(ModItems.CUSTOM_PATTERN.get());
        result.set(ModDataComponents.PATTERN_DATA.get(), patternData);
        result.set(ModDataComponents.BANNER_RESOLUTION.get(), input.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0));
        if (patternData.name() != null && !patternData.name().isBlank()) {
            result.set(DataComponents.CUSTOM_NAME, Component.literal(patternData.name()));
        }
        this.outputContainer.setItem(0, result);
    }

    @Override
    public boolean stillValid(Player player) {
        return this.block == null || stillValid(this.access, player, this.block);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.clearContainer(player, this.inputContainer);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);

        if (slot != null && slot.hasItem()) {
            ItemStack stack = slot.getItem();
            moved = stack.copy();

            if (index == 2) {
                if (!this.moveItemStackTo(stack, 3, 39, true)) {
                    return ItemStack.EMPTY;
                }
                slot.onQuickCraft(stack, moved);
            } else if (index == 0 || index == 1) {
                if (!this.moveItemStackTo(stack, 3, 39, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (isPattern(stack)) {
                if (!this.moveItemStackTo(stack, 0, 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (BannerItemHelper.isClothBannerOrFlag(stack)) {
                if (!this.moveItemStackTo(stack, 1, 2, false)) {
                    return ItemStack.EMPTY;
                }
            } else {
                return ItemStack.EMPTY;
            }

            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            if (stack.getCount() == moved.getCount()) {
                return ItemStack.EMPTY;
            }

            slot.onTake(player, stack);
        }

        return moved;
    }
}
