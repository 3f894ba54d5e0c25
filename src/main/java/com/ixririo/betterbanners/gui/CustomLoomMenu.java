package com.ixririo.betterbanners.gui;

import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModMenuTypes;
import com.ixririo.betterbanners.util.BannerItemHelper;

import net.minecraft.network.FriendlyByteBuf;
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
 * Menu of the Custom Loom: slot 0 takes a cloth banner or flag, and slot 1 shows it with the
 * chosen cut and the painted canvas.
 */
public class CustomLoomMenu extends AbstractContainerMenu {
    private final SimpleContainer inputContainer = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            CustomLoomMenu.this.slotsChanged(this);
        }
    };
    private final SimpleContainer outputContainer = new SimpleContainer(1);
    private final ContainerLevelAccess access;
    private final Block block;

    private ItemStack lastInput = ItemStack.EMPTY;
    private BannerCut selectedCut = BannerCut.RECTANGLE;
    private CanvasData outputCanvas = null;

    public CustomLoomMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, playerInventory.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public CustomLoomMenu(int containerId, Inventory playerInventory, BlockEntity blockEntity) {
        super(ModMenuTypes.CUSTOM_LOOM_MENU.get(), containerId);
        this.access = blockEntity != null && blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;
        this.block = blockEntity != null ? blockEntity.getBlockState().getBlock() : null;

        // Input banner or flag slot
        this.addSlot(new Slot(this.inputContainer, 0, 24, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return BannerItemHelper.isClothBannerOrFlag(stack);
            }
        });

        // Output slot
        this.addSlot(new Slot(this.outputContainer, 0, 138, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                CustomLoomMenu.this.inputContainer.removeItem(0, 1);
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

    /**
     * The banner in slot 0, or ItemStack.EMPTY; never null.
     */
    public ItemStack getFrontBanner() {
        return this.inputContainer.getItem(0);
    }

    public BannerCut getSelectedCut() {
        return this.selectedCut;
    }

    /**
     * The cut and the canvas come in separate packets, in either order, so each one rebuilds the
     * output with both.
     */
    public void setSelectedCut(BannerCut cut) {
        this.selectedCut = cut != null ? cut : BannerCut.RECTANGLE;
        this.updateOutput();
    }

    public void updateOutputCanvas(CanvasData canvasData) {
        this.outputCanvas = canvasData;
        this.updateOutput();
    }

    @Override
    public void slotsChanged(Container container) {
        ItemStack input = this.inputContainer.getItem(0);
        // A new banner starts from its own cut; the previous banner's canvas no longer applies.
        if (!ItemStack.isSameItemSameComponents(input, this.lastInput)) {
            this.lastInput = input.copy();
            this.outputCanvas = null;
            this.selectedCut = input.getOrDefault(ModDataComponents.BANNER_CUT.get(), BannerCut.RECTANGLE);
            this.updateOutput();
        }
        super.slotsChanged(container);
    }

    private void updateOutput() {
        ItemStack input = this.inputContainer.getItem(0);
        if (input.isEmpty()) {
            this.outputContainer.setItem(0, ItemStack.EMPTY);
            return;
        }
        ItemStack result = input.copyWithCount(1);
        result.set(ModDataComponents.BANNER_CUT.get(), this.selectedCut);
        if (this.outputCanvas != null) {
            result.set(ModDataComponents.CANVAS_DATA.get(), this.outputCanvas);
            result.set(ModDataComponents.BANNER_RESOLUTION.get(), this.outputCanvas.resolutionTier());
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

            if (index == 1) {
                if (!this.moveItemStackTo(stack, 2, 38, true)) {
                    return ItemStack.EMPTY;
                }
                slot.onQuickCraft(stack, moved);
            } else if (index == 0) {
                if (!this.moveItemStackTo(stack, 2, 38, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (BannerItemHelper.isClothBannerOrFlag(stack)) {
                if (!this.moveItemStackTo(stack, 0, 1, false)) {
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
