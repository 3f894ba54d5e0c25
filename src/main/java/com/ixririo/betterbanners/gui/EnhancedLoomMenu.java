/*
 * A loom-style menu takes a banner, flag or painting in input slot 0 and an optional pattern item
 * in slot 1, and builds one output item that carries a canvas component. Any change to the inputs
 * calls slotsChanged, which rebuilds the output from the cached activeCanvas. That cache is
 * rebuilt only when the input stack differs from lastBanner, so edits pushed through
 * updateOutputCanvas survive recomputation. Taking the output consumes one input item, and closing
 * the menu hands the inputs back to the player.
 */
package com.ixririo.betterbanners.gui;

import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.component.TriptychData;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public class EnhancedLoomMenu extends AbstractContainerMenu {
    /**
     * Overriding setChanged routes every change in either input slot into slotsChanged, so the
     * output is recomputed on each insert, removal or count change.
     */
    private final SimpleContainer inputContainer = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            EnhancedLoomMenu.this.slotsChanged(this);
        }
    };
    /**
     * The output only holds a derived copy, which is why removed clears only the input container.
     */
    private final SimpleContainer outputContainer = new SimpleContainer(1);
    private final ContainerLevelAccess access;
    private final Block block;

    /**
     * Compared with the input by item and components, ignoring count; it decides whether
     * activeCanvas must be rebuilt.
     */
    private ItemStack lastBanner = ItemStack.EMPTY;
    /**
     * The working canvas, including edits from updateOutputCanvas; it stays across recomputations
     * while the same input item stays in slot 0.
     */
    private CanvasData activeCanvas = null;

    public EnhancedLoomMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // This constructor reads a block position from the buffer and looks up the block entity
        // there, which may be null.
        this(containerId, playerInventory, playerInventory.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public EnhancedLoomMenu(int containerId, Inventory playerInventory, BlockEntity blockEntity) {
        super(ModMenuTypes.ENHANCED_LOOM_MENU.get(), containerId);
        // With no block entity or level, access is NULL and block stays null, which makes
        // stillValid always return true.
        this.access = blockEntity != null && blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;
        this.block = blockEntity != null ? blockEntity.getBlockState().getBlock() : null;

        // Input banner slot
        this.addSlot(new Slot(this.inputContainer, 0, 16, 26) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return BannerItemHelper.isBannerOrFlag(stack);
            }
        });

        // Input pattern slot
        this.addSlot(new Slot(this.inputContainer, 1, 16, 48));

        // Output slot
        this.addSlot(new Slot(this.outputContainer, 0, 142, 37) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // Only the banner slot loses an item; the pattern item in slot 1 is left in place
                // for further use.
                EnhancedLoomMenu.this.inputContainer.removeItem(0, 1);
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

    public static int getBannerBaseColor(ItemStack stack) {
        return BannerItemHelper.getBaseColor(stack);
    }

    @Override
    public void slotsChanged(Container container) {
        ItemStack input = this.inputContainer.getItem(0);
        ItemStack patternInput = this.inputContainer.getItem(1);

        if (!input.isEmpty() && BannerItemHelper.isBannerOrFlag(input)) {
            // A painting input yields a fresh custom painting item, so no components of the input
            // are copied; the canvas is attached further down.
            boolean isPainting = input.is(Items.PAINTING)
                    || input.is(com.ixririo.betterbanners.init.ModItems.CUSTOM_PAINTING.get());
            ItemStack result = isPainting
                    ? new ItemStack(com.ixririo.betterbanners.init.ModItems.CUSTOM_PAINTING.get())
                    : input.copy();
            result.setCount(1);

            // An input without a resolution component is treated as tier 0.
            int currentTier = input.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);

            // Count is ignored, so taking the output and shrinking the input stack does not reset
            // the canvas.
            if (!ItemStack.isSameItemSameComponents(input, this.lastBanner)) {
                this.lastBanner = input.copy();

                // Only reset if we actually loaded a new banner
                int baseColor = isPainting ? 0xFFE0D8C3 : getBannerBaseColor(input);
                int[] dims = CanvasData.getDimensionsForItem(input, currentTier);

                if (input.has(ModDataComponents.CANVAS_DATA.get())) {
                    this.activeCanvas = input.get(ModDataComponents.CANVAS_DATA.get());
                } else {
                    // A blank canvas has width times height entries, for example 16 by 32 gives
                    // 512, all filled with the base color.
                    int[] px = new int[dims[0] * dims[1]];
                    java.util.Arrays.fill(px, baseColor);
                    this.activeCanvas = new CanvasData(currentTier, dims[0], dims[1], px);
                }
            }

            // This fallback covers the case where activeCanvas is still null after the check
            // above, for example when updateOutputCanvas was passed null.
            CanvasData canvas = this.activeCanvas != null ? this.activeCanvas
                    : result.get(ModDataComponents.CANVAS_DATA.get());
            if (canvas == null) {
                int baseColor = isPainting ? 0xFFE0D8C3 : getBannerBaseColor(input);
                int[] dims = CanvasData.getDimensionsForItem(input, currentTier);
                int[] px = new int[dims[0] * dims[1]];
                java.util.Arrays.fill(px, baseColor);
                canvas = new CanvasData(currentTier, dims[0], dims[1], px);
                this.activeCanvas = canvas;
            }

            // --- APPLY STAGED PATTERNS TO ALL FRAMES ---
            if (!patternInput.isEmpty() && patternInput.has(ModDataComponents.PATTERN_DATA.get())) {
                // Apply pixels to output canvas (scale pattern to fit tier dimensions)
                PatternData patternData = patternInput.get(ModDataComponents.PATTERN_DATA.get());
                if (patternData != null) {
                    // A frameCount of zero is raised to one so the pattern still reaches a
                    // single-frame canvas.
                    int frameCount = Math.max(1, canvas.frameCount());
                    int frameSize = canvas.width() * canvas.height();
                    int[] newPixels = java.util.Arrays.copyOf(canvas.pixels(), canvas.pixels().length);

                    for (int frame = 0; frame < frameCount; frame++) {
                        int frameOffset = frame * frameSize;
                        // Stops before writing past the array when the pixel array holds fewer
                        // frames than frameCount declares.
                        if (frameOffset + frameSize > newPixels.length)
                            break;

                        for (int y = 0; y < canvas.height(); y++) {
                            // Nearest-neighbour scaling: with canvas height 32 and pattern height
                            // 16, y = 5 maps to 2.5, truncated to 2, and y = 31 maps to 15, so the
                            // index stays inside the pattern.
                            int py = (int) ((float) y / canvas.height() * patternData.height());
                            for (int x = 0; x < canvas.width(); x++) {
                                int px = (int) ((float) x / canvas.width() * patternData.width());
                                int pCol = patternData.pixels()[py * patternData.width() + px];
                                // Only pixels with non-zero alpha overwrite the canvas; fully
                                // transparent pattern pixels leave the canvas color showing.
                                if (pCol >>> 24 > 0) {
                                    newPixels[frameOffset + (y * canvas.width() + x)] = pCol;
                                }
                            }
                        }
                    }
                    // All fields are carried over except the new pixels and the raised frameCount.
                    canvas = new CanvasData(
                            canvas.resolutionTier(),
                            canvas.width(),
                            canvas.height(),
                            newPixels,
                            canvas.glowing(),
                            frameCount,
                            canvas.frameTicks(),
                            canvas.isTapestry(),
                            canvas.isPingPong(),
                            canvas.redstoneMode(),
                            canvas.redstoneAction(),
                            canvas.rangeStart(),
                            canvas.rangeEnd(),
                            canvas.resetTimeoutTicks());
                    // The patterned canvas becomes the working canvas, so later edits and
                    // recomputations start from it.
                    this.activeCanvas = canvas;
                }
            }

            result.set(ModDataComponents.CANVAS_DATA.get(), canvas);
            // Only non-painting results get the resolution component.
            if (!isPainting) {
                result.set(ModDataComponents.BANNER_RESOLUTION.get(), canvas.resolutionTier());
            }
            this.outputContainer.setItem(0, result);
        } else {
            // Clearing both the cache and lastBanner means putting the same banner back in starts
            // from its stored or blank canvas.
            this.lastBanner = ItemStack.EMPTY;
            this.activeCanvas = null;
            this.outputContainer.setItem(0, ItemStack.EMPTY);
        }
        super.slotsChanged(container);
    }

    /**
     * Replaces the working canvas and writes it onto the current output stack in place. When the
     * output is empty, only the cache changes, and the next slotsChanged uses it as long as the
     * same input stays.
     */
    public void updateOutputCanvas(CanvasData canvasData) {
        this.activeCanvas = canvasData;
        ItemStack result = this.outputContainer.getItem(0);
        if (!result.isEmpty()) {
            // General part: Update the item with the new canvas data
            result.set(ModDataComponents.CANVAS_DATA.get(), canvasData);
            // The resolution is set here whatever the output item is, paintings included.
            result.set(ModDataComponents.BANNER_RESOLUTION.get(), canvasData.resolutionTier());

            // Triptych part: Update center canvas in the item being crafted
            if (result.has(ModDataComponents.TRIPTYCH_DATA.get())) {
                TriptychData trip = result.get(ModDataComponents.TRIPTYCH_DATA.get());
                if (trip != null) {
                    // Only the center canvas is replaced; the side canvases, cuts, spacing and
                    // side width are kept.
                    result.set(ModDataComponents.TRIPTYCH_DATA.get(), new TriptychData(
                            trip.leftCanvas(), java.util.Optional.ofNullable(canvasData), trip.rightCanvas(),
                            trip.leftCut(), trip.centerCut(), trip.rightCut(),
                            trip.spacing(), trip.sideWidth()));
                }
            }
        }
    }

    public CanvasData getActiveCanvas() {
        return this.activeCanvas;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.block == null || stillValid(this.access, player, this.block);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Returns whatever remains in both input slots to the player.
        this.clearContainer(player, this.inputContainer);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);

        if (slot != null && slot.hasItem()) {
            ItemStack stack = slot.getItem();
            moved = stack.copy();

            // Shift-clicking the output fills player slots from the hotbar end first, then
            // onQuickCraft runs.
            if (index == 2) {
                if (!this.moveItemStackTo(stack, 3, 39, true)) {
                    return ItemStack.EMPTY;
                }
                slot.onQuickCraft(stack, moved);
            } else if (index == 0 || index == 1) {
                if (!this.moveItemStackTo(stack, 3, 39, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (BannerItemHelper.isBannerOrFlag(stack)) {
                if (!this.moveItemStackTo(stack, 0, 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else {
                if (!this.moveItemStackTo(stack, 1, 2, false)) {
                    return ItemStack.EMPTY;
                }
            }

            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            // Returning EMPTY when nothing moved ends the caller's repeat loop for this click.
            if (stack.getCount() == moved.getCount()) {
                return ItemStack.EMPTY;
            }

            // For the output slot, this consumes one input banner through the override above.
            slot.onTake(player, stack);
        }

        return moved;
    }
}
