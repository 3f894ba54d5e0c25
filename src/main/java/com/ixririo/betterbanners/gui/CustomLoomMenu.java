package com.ixririo.betterbanners.gui;

import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModMenuTypes;
import com.ixririo.betterbanners.util.BannerItemHelper;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Menu of the Custom Loom: slot 0 takes a cloth banner or flag, and slot 1 shows it with the
 * chosen cut and the painted canvas.
 */
public class CustomLoomMenu extends LoomMenu {
    /**
     * Kept as a copy and compared by item and components, so a change of the slot's stack is
     * caught.
     */
    private ItemStack lastInput = ItemStack.EMPTY;
    private BannerCut selectedCut = BannerCut.RECTANGLE;
    /**
     * Null means the output keeps whatever canvas the input banner already has.
     */
    private CanvasData outputCanvas = null;

    public CustomLoomMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side constructor: reads the block position that LoomBlock writes when it opens
        // the menu.
        this(containerId, playerInventory, playerInventory.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public CustomLoomMenu(int containerId, Inventory playerInventory, BlockEntity blockEntity) {
        super(ModMenuTypes.CUSTOM_LOOM_MENU.get(), containerId, blockEntity, 1);

        // Input banner or flag slot
        this.addSlot(new Slot(this.inputContainer, 0, 24, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only cloth banners and flags fit here.
                return BannerItemHelper.isClothBannerOrFlag(stack);
            }
        });

        // Output slot
        this.addOutputSlot(138, 35);

        // Standard player inventory slots
        this.addPlayerSlots(playerInventory, 8, 84, 142);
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
        this.selectedCut = cut;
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
            // Copied, because the slot's stack can change in place and a live reference would
            // always compare equal.
            this.lastInput = input.copy();
            this.outputCanvas = null;
            // A banner with no stored cut starts as a rectangle.
            this.selectedCut = input.getOrDefault(ModDataComponents.BANNER_CUT.get(), BannerCut.RECTANGLE);
            this.updateOutput();
        }
        super.slotsChanged(container);
    }

    private void updateOutput() {
        ItemStack input = this.inputContainer.getItem(0);
        if (input.isEmpty()) {
            // An empty input also empties the output.
            this.outputContainer.setItem(0, ItemStack.EMPTY);
            return;
        }
        // One banner out, whatever the input's count.
        ItemStack result = input.copyWithCount(1);
        result.set(ModDataComponents.BANNER_CUT.get(), this.selectedCut);
        if (this.outputCanvas != null) {
            result.set(ModDataComponents.CANVAS_DATA.get(), this.outputCanvas);
            // The resolution is taken from the canvas so the two never disagree.
            result.set(ModDataComponents.BANNER_RESOLUTION.get(), this.outputCanvas.resolutionTier());
        }
        this.outputContainer.setItem(0, result);
    }
}
