package com.ixririo.betterbanners.gui;

import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModMenuTypes;
import com.ixririo.betterbanners.util.BannerItemHelper;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Menu of the Imagine Loom: slot 0 takes a banner, flag or painting, and slot 1 shows it carrying
 * the imported image.
 */
public class ImagineLoomMenu extends LoomMenu {
    /**
     * Compared by item and components only, so a count change in slot 0 (such as taking the
     * output) keeps the current canvas.
     */
    private ItemStack lastInput = ItemStack.EMPTY;
    private CanvasData activeCanvas = null;

    public ImagineLoomMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client side: the block position comes from the open-menu data. A block entity that is
        // not loaded gives null, which LoomMenu accepts.
        this(containerId, playerInventory, playerInventory.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public ImagineLoomMenu(int containerId, Inventory playerInventory, BlockEntity blockEntity) {
        super(ModMenuTypes.IMAGINE_LOOM_MENU.get(), containerId, blockEntity, 1);

        // Input banner, flag or painting slot
        this.addSlot(new Slot(this.inputContainer, 0, 18, 37) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return BannerItemHelper.isBannerOrFlag(stack);
            }
        });

        // Output slot
        this.addOutputSlot(18, 85);

        // Player inventory slots, moved right and down to make room for the image preview
        this.addPlayerSlots(playerInventory, 59, 129, 187);
    }

    private static boolean isPainting(ItemStack stack) {
        return stack.is(Items.PAINTING) || stack.is(ModItems.CUSTOM_PAINTING.get());
    }

    @Override
    public void slotsChanged(Container container) {
        ItemStack input = this.inputContainer.getItem(0);
        // A different input starts over: the old image and output belong to the previous item.
        if (!ItemStack.isSameItemSameComponents(input, this.lastInput)) {
            // A copy, because the slot's own stack can be shrunk in place and would then always
            // look unchanged.
            this.lastInput = input.copy();
            this.activeCanvas = null;
            this.outputContainer.setItem(0, ItemStack.EMPTY);
        }
        // Runs after the reset, so anything the parent does sees the new input's state.
        super.slotsChanged(container);
    }

    /**
     * The canvas being worked on: the last one set, else the input's own canvas, else a blank one
     * in the input's base colour at its size. Null when slot 0 is empty.
     */
    public CanvasData getActiveCanvas() {
        ItemStack input = this.inputContainer.getItem(0);
        if (input.isEmpty()) {
            return null;
        }
        if (this.activeCanvas == null) {
            CanvasData own = input.get(ModDataComponents.CANVAS_DATA.get());
            if (own != null) {
                // The input's own canvas object is kept as is, not copied.
                this.activeCanvas = own;
            } else {
                // No resolution component means tier 0.
                int tier = input.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);
                int[] dims = CanvasData.getDimensionsForItem(input, tier);
                // Example: dimensions 20 by 40 give 800 pixels, all filled with the base colour.
                int[] px = new int[dims[0] * dims[1]];
                java.util.Arrays.fill(px, BannerItemHelper.getBaseColor(input));
                this.activeCanvas = new CanvasData(tier, dims[0], dims[1], px);
            }
        }
        return this.activeCanvas;
    }

    /**
     * Stores the canvas and shows a copy of the input carrying it in the output. Both the screen
     * (client) and the payload handler (server) call this, so it touches only the menu's own
     * containers.
     */
    public void updateActiveCanvas(CanvasData canvasData) {
        this.activeCanvas = canvasData;
        ItemStack input = this.inputContainer.getItem(0);
        if (input.isEmpty()) {
            return;
        }
        // A painting always becomes a custom painting. Any other item keeps its type and
        // components, at count 1.
        ItemStack result = isPainting(input) ? new ItemStack(ModItems.CUSTOM_PAINTING.get()) : input.copyWithCount(1);
        result.set(ModDataComponents.CANVAS_DATA.get(), canvasData);
        // Paintings get no resolution component; other items take the canvas's tier.
        if (!isPainting(input)) {
            result.set(ModDataComponents.BANNER_RESOLUTION.get(), canvasData.resolutionTier());
        }
        this.outputContainer.setItem(0, result);
    }
}
