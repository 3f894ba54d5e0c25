/*
 * Drives a loom screen with two layouts: a compact panel that shows the slots and one button, and
 * a full-screen studio where the input item's pixel canvas is painted, split into frames and
 * animated. All frames live in one int array of ARGB pixels, with frame f starting at f *
 * canvasWidth * canvasHeight, and every edit path writes into that array. checkAndLoadInputCanvas
 * runs from init, toggleExpandedMode and every containerTick, and rebuilds the array only when the
 * input or pattern slot stack has changed. Mouse and key handlers pick a tool action, save an undo
 * snapshot first, change pixels, set isTextureDirty so the next render uploads fresh textures, and
 * call syncCanvas to send a CanvasData copy to the server and to the client menu.
 */
package com.ixririo.betterbanners.gui;

import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.util.BannerItemHelper;
import com.ixririo.betterbanners.util.BlendMode;
import com.ixririo.betterbanners.util.ClipboardSelection;
import com.ixririo.betterbanners.util.GradientTool;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EnhancedLoomScreen extends AbstractContainerScreen<EnhancedLoomMenu> {

    /**
     * The tool chosen by the toolbar buttons or the studio's letter keys. highlightActiveButtons
     * maps each constant to its button in a switch expression with no default, so a new constant
     * does not compile until it has a case there.
     */
    public enum Tool {
        BRUSH, LINE, CIRCLE, RECTANGLE, BUCKET, PICKER, ERASER, TEXT, MARQUEE, GRADIENT
    }

    // ── Canvas Sizes ──
    public static class PaintingSize {
        /**
         * Shown on the size button as "Size: " + name; width and height are canvas pixels.
         */
        public final String name;
        public final int width;
        public final int height;

        public PaintingSize(String name, int width, int height) {
            this.name = name;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Every entry uses 32 pixels per painting unit on each axis, so "3x2" is 96 by 64.
     * cyclePaintingSize walks this array in order and wraps, and index i becomes activeTier 101 +
     * i.
     */
    public static final PaintingSize[] PAINTING_SIZES = {
            new PaintingSize("1x1", 32, 32),
            new PaintingSize("2x1", 64, 32),
            new PaintingSize("1x2", 32, 64),
            new PaintingSize("2x2", 64, 64),
            new PaintingSize("3x2", 96, 64),
            new PaintingSize("3x3", 96, 96),
            new PaintingSize("4x2", 128, 64),
            new PaintingSize("4x3", 128, 96),
            new PaintingSize("4x4", 128, 128)
    };
    /**
     * Index into PAINTING_SIZES, saved in every snapshot and read back by restore to relabel the
     * size button, so it must stay inside that array. It starts at 0, so the first press of the
     * size button moves to "2x1".
     */
    private int activePaintingSizeIdx = 0;

    /**
     * Brush by default; a picker click switches back to BRUSH after reading a colour.
     */
    private Tool activeTool = Tool.BRUSH;
    /**
     * Passed to the rectangle and circle calls: true fills the shape, false draws only its
     * outline.
     */
    private boolean fillShape = true;
    /**
     * When set, every brush dab is also applied at x = canvasWidth - 1 - x on the same row,
     * mirroring across the vertical centre.
     */
    private boolean mirrorSymmetry = false;

    /**
     * ARGB; an alpha byte of zero marks the transparent cut colour, which the hex box shows as
     * "#CUT".
     */
    private int selectedColor = 0xFF000000;
    /**
     * Set by a right click on the colour wheel or palette and used as the end colour of gradients.
     */
    private int secondaryColor = 0xFFFFFFFF; // Right-click color
    /**
     * Sent as the tier in CanvasData; loaded from the canvas data or the item's resolution
     * component, or set to 101 + size index for paintings.
     */
    private int activeTier = 0;
    /**
     * The starting 20 by 40 size only lasts until an input item is loaded.
     */
    private int canvasWidth = 20;
    private int canvasHeight = 40;
    /**
     * Holds totalFrames frames back to back, each canvasWidth * canvasHeight pixels long, so
     * frame-based offsets break if the length and the three fields disagree.
     */
    private int[] canvasPixels;
    /**
     * The input's base colour: the eraser paints it, cut and delete fill a selection with it, and
     * pattern rebuilding falls back to it where stored base pixels are missing.
     */
    private int currentBaseColor = 0xFFFFFFFF;

    /**
     * A copy of the input stack last loaded, compared with ItemStack.matches on every check so an
     * unchanged slot does not reset the canvas.
     */
    private ItemStack lastLoadedInput = ItemStack.EMPTY;
    private ItemStack lastInputStack = ItemStack.EMPTY;
    private ItemStack lastPatternStack = ItemStack.EMPTY;
    /**
     * Forty entries, matching the 8 by 5 palette grid that is drawn and hit-tested by index r * 8
     * + c; the entry with alpha zero is drawn as the outlined cutout swatch.
     */
    private static final int[] DEFAULT_PALETTE = {
            0xFFFFFFFF, 0xFFE0E0E0, 0xFF9E9E9E, 0xFF616161, 0xFF37474F, 0xFF212121, 0xFF000000, 0x00000000,
            0xFFFF8A80, 0xFFFF5252, 0xFFFF1744, 0xFFD50000, 0xFF880E4F, 0xFFFF4081, 0xFFFF80AB, 0xFFFF6D00,
            0xFFFFD600, 0xFFFFAB00, 0xFFFF6F00, 0xFFF57F17, 0xFFE65100, 0xFF8D6E63, 0xFF5D4037, 0xFF3E2723,
            0xFFAEEA00, 0xFF76FF03, 0xFF00E676, 0xFF00C853, 0xFF1B5E20, 0xFF00B4D8, 0xFF0077B6, 0xFF023AA2,
            0xFF80D8FF, 0xFF40C4FF, 0xFF0091EA, 0xFF2979FF, 0xFF651FFF, 0xFF7C4DFF, 0xFFB388FF, 0xFFE040FB
    };
    /**
     * A per-screen copy of the defaults; the grid reads entries 0 to 39 from this array.
     */
    private final int[] customPalette = Arrays.copyOf(DEFAULT_PALETTE, DEFAULT_PALETTE.length);

    /**
     * Sets the 176 by 166 compact panel size and fills a starting 20 by 40 canvas (800 pixels)
     * with white so rendering and snapshots have a valid array before any input loads.
     */
    public EnhancedLoomScreen(EnhancedLoomMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        imageHeight = 166;
        this.canvasPixels = new int[canvasWidth * canvasHeight];
        Arrays.fill(canvasPixels, currentBaseColor);
    }

    /**
     * Index of the frame being edited and shown; every per-frame offset is activeFrame *
     * canvasWidth * canvasHeight.
     */
    private int activeFrame = 0;
    /**
     * At least 1; addNewFrame and duplicateFrame stop at 16, which is also how many cards the
     * filmstrip texture holds.
     */
    private int totalFrames = 1;
    /**
     * Game ticks per animation frame; playback turns this into milliseconds at 50 per tick, so 5
     * means 250 ms. cycleSpeed steps 2, 5, 10, 20 and back to 2.
     */
    private int frameTicks = 5;
    private boolean isPlaying = false;
    /**
     * Stored in and sent with the canvas data; the preview played in containerTick steps forward
     * and wraps.
     */
    private boolean isPingPong = false;
    /**
     * Wall-clock milliseconds of the last playback step.
     */
    private long lastAnimTick = 0;

    /**
     * A left press on a filmstrip card starts a drag; mouseReleased moves the frame to the card it
     * is dropped on.
     */
    private boolean isDraggingFrame = false;
    /**
     * -1 whenever no card is being dragged.
     */
    private int draggedFrameIdx = -1;
    /**
     * Screen coordinates where the ghost card is drawn, centred on the mouse.
     */
    private double dragMouseX = 0, dragMouseY = 0;

    /**
     * While true, the next click of any button goes to the menu and then closes it.
     */
    private boolean showFrameContextMenu = false;
    /**
     * The frame the menu acts on, set to the card that was right-clicked.
     */
    private int contextMenuFrameIdx = -1;
    /**
     * The right-click position; drawing and hit-testing both pull it in so the menu stays 10
     * pixels inside the screen.
     */
    private int contextMenuX = 0, contextMenuY = 0;
    /**
     * One frame's pixels from "Copy Frame"; null until a copy is made, and "Paste Frame" does
     * nothing while it is null.
     */
    private int[] frameClipboard = null;

    /**
     * Selection corners are canvas pixel coordinates and inclusive; code always takes min and max
     * of the two, so the drag can go in any direction.
     */
    private boolean hasSelection = false;
    /**
     * selX0 and selY0 are the press point; selX1 and selY1 follow the mouse while the marquee is
     * dragged.
     */
    private int selX0 = -1, selY0 = -1, selX1 = -1, selY1 = -1;
    /**
     * A pasted clip drawn over the active frame at floatingX, floatingY but not yet written; Enter
     * or a new marquee press stamps it, Esc drops it.
     */
    private ClipboardSelection floatingClipboard = null;
    private int floatingX = 0, floatingY = 0;
    /**
     * Set by Ctrl+C or Ctrl+X with heldX, heldY as the source's top-left corner; each Ctrl+V
     * floats a copy of it, and it stays for further pastes.
     */
    private ClipboardSelection heldClip = null;
    private int heldX = 0, heldY = 0;
    /**
     * True while a press that landed inside the floating clip is dragging it.
     */
    private boolean isDraggingFloating = false;

    /**
     * Each press of the gradient button flips this between linear and radial.
     */
    private GradientTool.Type gradientType = GradientTool.Type.LINEAR;
    /**
     * Passed straight to GradientTool for both gradient types.
     */
    private boolean gradientDither = true;
    /**
     * The gradient start pixel; -1 when no gradient drag is running.
     */
    private int gradStartX = -1, gradStartY = -1;
    private boolean isDraggingGradient = false;

    /**
     * One texel per canvas pixel of the active frame, built again whenever the canvas size
     * changes.
     */
    private net.minecraft.client.renderer.texture.DynamicTexture screenDynamicTexture = null;
    private net.minecraft.resources.ResourceLocation screenTextureLocation = null;
    /**
     * A fixed 544 by 68 strip holding up to 16 downscaled 34 by 68 frame cards side by side.
     */
    private net.minecraft.client.renderer.texture.DynamicTexture filmstripTexture = null;
    private net.minecraft.resources.ResourceLocation filmstripTextureLocation = null;
    /**
     * Set by every change to pixels, frame or floating clip; renderStudioCanvas re-uploads both
     * textures only while it is set.
     */
    private boolean isTextureDirty = true;

    /**
     * Static, so the wheel is built once and shared by every later instance of this screen.
     */
    private static net.minecraft.client.renderer.texture.DynamicTexture colorWheelTexture = null;
    private static net.minecraft.resources.ResourceLocation colorWheelLocation = null;

    /**
     * snapshot() stores a copy of the pixels but the cut mask array itself; the shown code
     * replaces cutPixelMask with new arrays rather than editing one already saved.
     */
    private record Snapshot(int[] pixels, int totalFrames, int activeFrame, int width, int height, int tier, int sizeIdx,
            boolean[] cutMask) {}
    /**
     * Newest snapshot at the head: push and pop work there, and removeLast drops the oldest.
     */
    private final Deque<Snapshot> undoStack = new ArrayDeque<>();
    private final Deque<Snapshot> redoStack = new ArrayDeque<>();
    /**
     * At most 40 undo steps; the 41st push drops the oldest.
     */
    private static final int MAX_UNDO = 40;

    /**
     * False shows the compact panel with slots; true shows the full-screen studio and consumes all
     * mouse input.
     */
    private boolean isExpandedMode = false;
    /**
     * Kept between 0.5 and 4.0 by zoomBy; buttons step by 0.25 and the scroll wheel by 0.15 per
     * notch.
     */
    private float zoomLevel = 1.0f;
    /**
     * Screen-pixel offsets added to the centred canvas position; middle-button drags add to them
     * and resetZoom zeroes them.
     */
    private float panOffsetX = 0.0f;
    private float panOffsetY = 0.0f;
    private boolean isPanning = false;
    /**
     * Recorded on a middle press.
     */
    private double lastMouseX = 0, lastMouseY = 0;

    /**
     * True from a canvas press with a stroke or shape tool until the release.
     */
    private boolean isDrawing = false;
    /**
     * For shapes, the anchor of the drag; for brush strokes, the last point painted; for a
     * floating clip drag, the last cell under the mouse.
     */
    private int dragStartX = -1, dragStartY = -1;
    /**
     * The canvas pixel under the mouse during a drag, used by the shape and gradient previews; -1
     * when no drag is running.
     */
    private int currentMouseCanvasX = -1;
    private int currentMouseCanvasY = -1;

    /**
     * A copy of the active frame taken at the start of each stroke; it and strokeAlpha are handed
     * to BrushEngine.applyBrushStroke with every dab.
     */
    private int[] strokeBasePixels = null;
    /**
     * One float per pixel of a frame, zeroed at each stroke start and release, and reallocated
     * only when the frame size changes.
     */
    private float[] strokeAlpha = null;

    /**
     * Horizontal scroll of the filmstrip in screen pixels, from 0 up to the limit set in
     * mouseScrolled.
     */
    private int filmstripScrollOffset = 0;
    /**
     * One flag per possible frame saying whether the custom pattern is laid over it; all start
     * false.
     */
    private boolean[] patternFrameEnabled = new boolean[16];

    private Button btnPencil, btnLine, btnCirc, btnRect, btnBucket, btnPicker, btnErase, btnText, btnMarquee,
            btnGradient;
    private Button btnBrushPresets, btnFill, btnSymmetry, brushMinus, brushPlus;
    private Button btnUndo, btnRedo, btnExportPng, btnTransp, btnPaintingSize;
    private EditBox hexInput, rInput, gInput, bInput, stampTextInput;

    private Button btnOpenStudio;
    private Button btnZoomOut, btnZoomIn, btnZoomReset;

    private Button btnPrevFrame, btnNextFrame, btnPlayPause, btnSpeed, btnAddFrame, btnDelFrame, btnPingPong,
            btnRedstone, btnSelectAll, btnDeselectAll;
    private Button btnCompact;
    /**
     * 0 to 3, cycled by its button and named by getRedstoneModeName; sent with the canvas data.
     */
    private int redstoneMode = 0;

    /**
     * The input's outline shape; RECTANGLE means the shape cuts nothing away.
     */
    private BannerCut activeBannerCut = BannerCut.RECTANGLE;
    /**
     * One flag per pixel of a frame, true for void pixels; null means only the shape decides, as
     * after a painting size change.
     */
    private boolean[] cutPixelMask = null;

    // ── Brush Studio Sidebar Inputs & Scrollbar State ──
    private EditBox brushSizeInput, brushOpacityInput, brushSoftnessInput;
    private Button btnBrushSizeMinus, btnBrushSizePlus;
    private Button btnBrushOpacityMinus, btnBrushOpacityPlus;
    private Button btnBrushSoftnessMinus, btnBrushSoftnessPlus;
    private Button btnBrushModeMinus, btnBrushMode, btnBrushModePlus;

    /**
     * Set while code writes into the brush boxes, so their responders do not write the same values
     * back into the preset.
     */
    private boolean isUpdatingBrushInputs = false;
    /**
     * Pixels scrolled in the preset list, clamped to 0 through maxScroll each render.
     */
    private float brushListScroll = 0.0f;
    private boolean isDraggingBrushScrollbar = false;
    /**
     * Starts at -1 so the first tick always refreshes the sidebar from the active preset.
     */
    private int lastActivePresetIndex = -1;
    private ItemStack lastLoadedPattern = ItemStack.EMPTY;
    /**
     * Set while the hex and RGB boxes are filled by code, so each box's responder does not feed
     * back into the other.
     */
    private boolean isUpdatingColorText = false;

    /**
     * The reload runs only when the input or pattern stack differs from the copies kept from the
     * last load. The canvas source is the menu's active canvas first, then the output slot's
     * canvas data, then the input's own; with none, a blank canvas sized for the input's tier is
     * made.
     */
    public void checkAndLoadInputCanvas() {
        ItemStack input = this.menu.getSlot(0).getItem();
        ItemStack pattern = this.menu.getSlot(1).getItem();

        // A change in the pattern slot alone reloads the canvas but keeps undo history and
        // selection.
        if (!ItemStack.matches(input, this.lastLoadedInput) || !ItemStack.matches(pattern, this.lastLoadedPattern)) {
            // Another input item starts a fresh history and drops the selection, as both belong to
            // the one before.
            if (!ItemStack.matches(input, this.lastLoadedInput)) {
                undoStack.clear();
                redoStack.clear();
                hasSelection = false;
            }
            // Copies are kept so later changes to the slot stacks cannot make them compare equal
            // by accident.
            this.lastLoadedInput = input.copy();
            this.lastLoadedPattern = pattern.copy();

            // An empty input is remembered but leaves the old canvas and cut state as they were.
            if (input.isEmpty()) {
                return;
            }

            this.activeBannerCut = input.getOrDefault(ModDataComponents.BANNER_CUT.get(), BannerCut.RECTANGLE);
            com.ixririo.betterbanners.component.CanvasData data = null;
            // The menu's active canvas wins, then the output's data, so edits already synced are
            // reloaded rather than the input's opening canvas.
            if (this.menu.getActiveCanvas() != null) {
                data = this.menu.getActiveCanvas();
            } else {
                ItemStack output = this.menu.getSlot(2).getItem();
                if (!output.isEmpty() && output.has(ModDataComponents.CANVAS_DATA.get())) {
                    data = output.get(ModDataComponents.CANVAS_DATA.get());
                } else if (input.has(ModDataComponents.CANVAS_DATA.get())) {
                    data = input.get(ModDataComponents.CANVAS_DATA.get());
                }
            }

            // Data with pixels is adopted as is; a missing or empty pixel array falls to the blank
            // canvas branch below.
            if (data != null && data.pixels() != null && data.pixels().length > 0) {
                this.activeTier = data.resolutionTier();
                this.canvasWidth = data.width();
                this.canvasHeight = data.height();
                // Frame count and speed are kept at 1 or more, so frame loops and playback timing
                // always have a positive value.
                this.totalFrames = Math.max(1, data.frameCount());
                this.frameTicks = Math.max(1, data.frameTicks());
                this.isPingPong = data.isPingPong();
                this.redstoneMode = data.redstoneMode();
                this.activeFrame = 0;
                // A copy, so painting here never writes into the component's own array.
                this.canvasPixels = java.util.Arrays.copyOf(data.pixels(), data.pixels().length);
                this.currentBaseColor = com.ixririo.betterbanners.gui.EnhancedLoomMenu.getBannerBaseColor(input);

                // Calculate pixel cutout mask
                int frameArea = canvasWidth * canvasHeight;
                // A pixel is void when its centre, normalised to 0..1, falls outside the cut
                // shape, or when the loaded data has alpha 0 at that index. With a width of 20,
                // column 0 tests x = 0.025 and column 19 tests x = 0.975.
                cutPixelMask = new boolean[frameArea];
                for (int y = 0; y < canvasHeight; y++) {
                    for (int x = 0; x < canvasWidth; x++) {
                        int idx = y * canvasWidth + x;
                        boolean isCut = false;

                        if (activeBannerCut != null && activeBannerCut != BannerCut.RECTANGLE) {
                            double nx = (x + 0.5) / canvasWidth;
                            double ny = (y + 0.5) / canvasHeight;
                            if (!activeBannerCut.isInside(nx, ny)) {
                                isCut = true;
                            }
                        }

                        // Only indices inside the first frame are read here, so a transparent
                        // pixel in frame 0 marks that pixel void for every frame.
                        if (idx < data.pixels().length && ((data.pixels()[idx] >>> 24) == 0)) {
                            isCut = true;
                        }

                        cutPixelMask[idx] = isCut;

                        // Void pixels are zeroed in every frame; the bounds check stops at a pixel
                        // array shorter than totalFrames frames.
                        if (isCut) {
                            for (int f = 0; f < totalFrames; f++) {
                                int fOffset = f * frameArea;
                                if (fOffset + idx < canvasPixels.length) {
                                    canvasPixels[fOffset + idx] = 0;
                                }
                            }
                        }
                    }
                }

                this.isTextureDirty = true;

                // On the call from init these buttons do not exist yet, so each is null-checked.
                if (this.btnSpeed != null) {
                    this.btnSpeed.setMessage(Component.literal(frameTicks + "t"));
                }
                if (this.btnPingPong != null) {
                    this.btnPingPong.setMessage(Component.literal(isPingPong ? "⇄ PingPong" : "↻ Loop"));
                }
                if (this.btnRedstone != null) {
                    this.btnRedstone.setMessage(Component.literal(getRedstoneModeName(redstoneMode)));
                }
            } else {
                // No stored pixels: the tier from the item picks the size, and every pixel starts
                // as the banner's base colour.
                int baseCol = com.ixririo.betterbanners.gui.EnhancedLoomMenu.getBannerBaseColor(input);
                int tier = input.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);
                int[] dims = CanvasData.getDimensionsForTier(tier);
                this.activeTier = tier;
                this.canvasWidth = dims[0];
                this.canvasHeight = dims[1];
                // Speed and ping-pong keep their current values on this path.
                this.totalFrames = 1;
                this.redstoneMode = 0;
                this.activeFrame = 0;
                this.canvasPixels = new int[dims[0] * dims[1]];
                Arrays.fill(canvasPixels, baseCol);
                this.currentBaseColor = baseCol;

                // Calculate default cutout mask
                int frameArea = canvasWidth * canvasHeight;
                cutPixelMask = new boolean[frameArea];
                // Only a non-rectangular cut marks pixels void here; a rectangle leaves the mask
                // all false.
                if (activeBannerCut != null && activeBannerCut != BannerCut.RECTANGLE) {
                    for (int y = 0; y < canvasHeight; y++) {
                        for (int x = 0; x < canvasWidth; x++) {
                            double nx = (x + 0.5) / canvasWidth;
                            double ny = (y + 0.5) / canvasHeight;
                            if (!activeBannerCut.isInside(nx, ny)) {
                                cutPixelMask[y * canvasWidth + x] = true;
                                canvasPixels[y * canvasWidth + x] = 0;
                            }
                        }
                    }
                }

                this.isTextureDirty = true;

                if (this.btnRedstone != null) {
                    this.btnRedstone.setMessage(Component.literal(getRedstoneModeName(redstoneMode)));
                }
            }
            // Layout depends on the input, for example whether the painting size row is shown.
            updateWidgetPositions();
        }
    }

    /**
     * Anything outside the canvas counts as cut, so fill and brush code can test neighbours
     * without their own bounds checks.
     */
    public boolean isCutPixel(int x, int y) {
        if (x < 0 || x >= canvasWidth || y < 0 || y >= canvasHeight) {
            return true;
        }

        // The shape test is recomputed here instead of read from the mask. This keeps it correct
        // even when cutPixelMask is null.
        if (activeBannerCut != null && activeBannerCut != BannerCut.RECTANGLE) {
            // Same centre-of-pixel test as the mask: with a canvas 20 wide, x = 9 tests 0.475.
            double nx = (x + 0.5) / canvasWidth;
            double ny = (y + 0.5) / canvasHeight;
            if (!activeBannerCut.isInside(nx, ny)) {
                return true;
            }
        }

        // The length check keeps a mask left from another canvas size from being indexed out of
        // range.
        return cutPixelMask != null && (y * canvasWidth + x) < cutPixelMask.length
                && cutPixelMask[y * canvasWidth + x];
    }

    /**
     * True when the pattern slot holds an item with pattern data; this decides whether the frame
     * checkboxes and All/None buttons appear.
     */
    private boolean hasCustomPatternInInput() {
        ItemStack pattern = this.menu.getSlot(1).getItem();
        return !pattern.isEmpty() && pattern.has(ModDataComponents.PATTERN_DATA.get());
    }

    /**
     * Each frame is rebuilt from the input's stored base pixels, with the pattern laid on where
     * that frame's flag is set, rather than on the current pixels, so toggling a frame twice never
     * stacks the pattern. Painting done in this session on those frames is replaced by the
     * rebuild.
     */
    private void reapplyCustomPattern() {
        ItemStack input = this.menu.getSlot(0).getItem();
        ItemStack pattern = this.menu.getSlot(1).getItem();
        // Needs both an input and a pattern item; otherwise nothing changes and nothing is synced.
        if (input.isEmpty() || pattern.isEmpty()) {
            return;
        }
        PatternData patternData = pattern.get(ModDataComponents.PATTERN_DATA.get());
        if (patternData == null) {
            return;
        }

        // Get original unpatterned base pixels to support pattern reapplication without
        // overlap
        com.ixririo.betterbanners.component.CanvasData baseData = input
                .get(com.ixririo.betterbanners.init.ModDataComponents.CANVAS_DATA.get());
        int frameSize = canvasWidth * canvasHeight;
        // Without stored base pixels, the base colour stands in for every pixel.
        int[] basePx = (baseData != null && baseData.pixels() != null) ? baseData.pixels() : null;

        for (int frame = 0; frame < totalFrames; frame++) {
            int frameOffset = frame * frameSize;
            // Stops at the first frame that would run past the end of the pixel array.
            if (frameOffset + frameSize > canvasPixels.length)
                break;

            // Frames past the 16 flags are treated as disabled.
            if (frame < patternFrameEnabled.length && patternFrameEnabled[frame]) {
                for (int y = 0; y < canvasHeight; y++) {
                    // Nearest-neighbour sampling: the canvas row is scaled into the pattern's
                    // height. With a canvas 40 high and a pattern 16 high, row 10 reads pattern
                    // row 4.
                    int py = (int) (((float) y / canvasHeight) * patternData.height());
                    for (int x = 0; x < canvasWidth; x++) {
                        // Void pixels stay transparent whatever the pattern holds.
                        if (isCutPixel(x, y)) {
                            canvasPixels[frameOffset + (y * canvasWidth + x)] = 0;
                            continue;
                        }
                        int px = (int) (((float) x / canvasWidth) * patternData.width());
                        int pCol = patternData.pixels()[py * patternData.width() + px];

                        // The base colour comes from the same offset in the input's stored pixels
                        // when that array is long enough.
                        int baseColor = (basePx != null && (frameOffset + (y * canvasWidth + x)) < basePx.length)
                                ? basePx[frameOffset + (y * canvasWidth + x)]
                                : currentBaseColor;

                        // Fully opaque pattern pixels replace the base, partly transparent ones
                        // are blended over it with NORMAL at full strength, and fully transparent
                        // ones leave the base.
                        int pAlpha = (pCol >>> 24) & 0xFF;
                        if (pAlpha == 255) {
                            canvasPixels[frameOffset + (y * canvasWidth + x)] = pCol;
                        } else if (pAlpha > 0) {
                            canvasPixels[frameOffset + (y * canvasWidth + x)] = BlendMode.NORMAL.blend(baseColor, pCol,
                                    1.0f);
                        } else {
                            canvasPixels[frameOffset + (y * canvasWidth + x)] = baseColor;
                        }
                    }
                }
            } else {
                // If disabled, restore original unpatterned base graphics
                for (int y = 0; y < canvasHeight; y++) {
                    // Disabled frames return to the stored base, or to the base colour where none
                    // is stored, still with void pixels zeroed.
                    for (int x = 0; x < canvasWidth; x++) {
                        int i = y * canvasWidth + x;
                        if (isCutPixel(x, y)) {
                            canvasPixels[frameOffset + i] = 0;
                        } else if (basePx != null && (frameOffset + i) < basePx.length) {
                            canvasPixels[frameOffset + i] = basePx[frameOffset + i];
                        } else {
                            canvasPixels[frameOffset + i] = currentBaseColor;
                        }
                    }
                }
            }
        }

        // The rebuilt pixels are synced at once, like any other edit.
        isTextureDirty = true;
        syncCanvas();
    }

    @Override
    protected void init() {
        // Order matters: the wheel texture and the canvas are set up first, the widgets are then
        // created at 0,0, and updateWidgetPositions places them at the end.
        super.init();
        initColorWheelTexture();
        checkAndLoadInputCanvas();

        // Toolbar row 1
        this.btnPencil = addRenderableWidget(Button.builder(Component.literal("Pen"), b -> activeTool = Tool.BRUSH)
                .bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Brush Tool [B]"))).build());
        // Each tool button only sets activeTool; the canvas handlers read it on the next press.
        this.btnLine = addRenderableWidget(Button.builder(Component.literal("Line"), b -> activeTool = Tool.LINE)
                .bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Line Tool [L]"))).build());
        this.btnCirc = addRenderableWidget(Button.builder(Component.literal("Circ"), b -> activeTool = Tool.CIRCLE)
                .bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Circle Tool [C]"))).build());
        this.btnRect = addRenderableWidget(Button.builder(Component.literal("Rect"), b -> activeTool = Tool.RECTANGLE)
                .bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Rectangle Tool [R]"))).build());

        // Toolbar row 2
        this.btnBucket = addRenderableWidget(Button.builder(Component.literal("Fill"), b -> activeTool = Tool.BUCKET)
                .bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Flood Fill Bucket [G]"))).build());
        this.btnPicker = addRenderableWidget(Button.builder(Component.literal("Pick"), b -> activeTool = Tool.PICKER)
                .bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Eyedropper [I]"))).build());
        this.btnErase = addRenderableWidget(Button.builder(Component.literal("Del"), b -> activeTool = Tool.ERASER)
                .bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Eraser [E]"))).build());
        this.btnText = addRenderableWidget(Button.builder(Component.literal("Text"), b -> activeTool = Tool.TEXT)
                .bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Text Stamp [T]"))).build());

        // Toolbar row 3
        this.btnMarquee = addRenderableWidget(Button.builder(Component.literal("Select"), b -> activeTool = Tool.MARQUEE)
                .bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Marquee Selection [S] (Ctrl+C, Ctrl+V)")))
                .build());
        // One press both selects the gradient tool and flips its type, so the first press from the
        // default LINEAR gives RADIAL; the tooltip names the new type.
        this.btnGradient = addRenderableWidget(Button.builder(Component.literal("Grad"), b -> {
            activeTool = Tool.GRADIENT;
            gradientType = gradientType == GradientTool.Type.LINEAR ? GradientTool.Type.RADIAL
                    : GradientTool.Type.LINEAR;
            b.setTooltip(Tooltip.create(Component.literal("Gradient Tool (" + gradientType.getDisplayName() + ")")));
        }).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Gradient Tool (Linear/Radial) [U]"))).build());
        // Opens the preset screen, handing it this screen.
        this.btnBrushPresets = addRenderableWidget(Button.builder(Component.literal("Brushes"),
                b -> minecraft.setScreen(new BrushPresetsScreen(this))).bounds(0, 0, 48, 16)
                .tooltip(Tooltip.create(Component.literal("Open Brush Presets & Blending Studio"))).build());

        // Toolbar row 4
        this.btnFill = addRenderableWidget(
                Button.builder(Component.literal(fillShape ? "Full" : "Edge"), b -> {
                    // The label tracks the flag: "Full" fills shapes, "Edge" draws outlines.
                    fillShape = !fillShape;
                    b.setMessage(Component.literal(fillShape ? "Full" : "Edge"));
                }).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Shape Mode: Full Fill / Outline Edge")))
                        .build());
        // Toggles mirror painting; the M key presses this same button so its label stays in step.
        this.btnSymmetry = addRenderableWidget(
                Button.builder(Component.literal(mirrorSymmetry ? "Sym" : "Off"), b -> {
                    mirrorSymmetry = !mirrorSymmetry;
                    b.setMessage(Component.literal(mirrorSymmetry ? "Sym" : "Off"));
                }).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Mirror Symmetry [M]"))).build());
        // The toolbar -/+ change the active preset's size through the same path as the sidebar
        // buttons.
        this.brushMinus = addRenderableWidget(Button.builder(Component.literal("-"), b -> changeBrushSize(-1))
                .bounds(0, 0, 14, 16).tooltip(Tooltip.create(Component.literal("Decrease Brush Size"))).build());
        this.brushPlus = addRenderableWidget(Button.builder(Component.literal("+"), b -> changeBrushSize(1))
                .bounds(0, 0, 14, 16).tooltip(Tooltip.create(Component.literal("Increase Brush Size"))).build());

        // Action row
        this.btnUndo = addRenderableWidget(Button.builder(Component.literal("Undo"), b -> performUndo())
                .bounds(0, 0, 24, 14).tooltip(Tooltip.create(Component.literal("Undo [Ctrl+Z]"))).build());
        // Undo and redo restore whole snapshots, frames and size included.
        this.btnRedo = addRenderableWidget(Button.builder(Component.literal("Redo"), b -> performRedo())
                .bounds(0, 0, 24, 14).tooltip(Tooltip.create(Component.literal("Redo [Ctrl+Y]"))).build());
        // Writes the active frame only.
        this.btnExportPng = addRenderableWidget(Button.builder(Component.literal("PNG"), b -> exportBannerToPng())
                .bounds(0, 0, 24, 14).tooltip(Tooltip.create(Component.literal("Export Artwork to PNG"))).build());
        // Selects the transparent colour; painting with it leaves pixels of alpha zero.
        this.btnTransp = addRenderableWidget(
                Button.builder(Component.literal("Cut"), b -> {
                    // updateColorBoxes also writes "#CUT" for an alpha of zero, and its guard
                    // keeps the hex responder from reacting.
                    this.updateColorBoxes(0x00000000); // Set active color to transparent!
                    if (hexInput != null)
                        hexInput.setValue("#CUT");
                }).bounds(0, 0, 24, 14).tooltip(Tooltip.create(Component.literal("Physical Cutout / Transparent Void [X]")))
                        .build());

        // The first label matches index 0 of PAINTING_SIZES; cyclePaintingSize rewrites it.
        this.btnPaintingSize = addRenderableWidget(
                Button.builder(Component.literal("Size: 1x1"), b -> cyclePaintingSize()).bounds(0, 0, 94, 14)
                        .tooltip(Tooltip.create(Component.literal("Cycle Painting Dimensions"))).build());

        // Color editors
        this.hexInput = new EditBox(this.font, 0, 0, 48, 14, Component.literal("#Hex"));
        // Seven characters: "#" and six hex digits, which is the only form onHexInputChanged
        // accepts.
        this.hexInput.setValue("#000000");
        this.hexInput.setMaxLength(7);
        this.hexInput.setResponder(this::onHexInputChanged);
        addRenderableWidget(this.hexInput);

        // Three digits per channel; the responder reads all three boxes together.
        this.rInput = new EditBox(this.font, 0, 0, 18, 14, Component.literal("R"));
        this.rInput.setValue("0");
        this.rInput.setMaxLength(3);
        this.rInput.setResponder(t -> onRgbInputChanged());
        addRenderableWidget(this.rInput);

        this.gInput = new EditBox(this.font, 0, 0, 18, 14, Component.literal("G"));
        this.gInput.setValue("0");
        this.gInput.setMaxLength(3);
        this.gInput.setResponder(t -> onRgbInputChanged());
        addRenderableWidget(this.gInput);

        this.bInput = new EditBox(this.font, 0, 0, 18, 14, Component.literal("B"));
        this.bInput.setValue("0");
        this.bInput.setMaxLength(3);
        this.bInput.setResponder(t -> onRgbInputChanged());
        addRenderableWidget(this.bInput);

        // Stamping Text input box
        this.stampTextInput = new EditBox(this.font, 0, 0, 108, 14, Component.literal("Stamp Text"));
        // Up to 16 characters, read when the text tool is clicked on the canvas.
        this.stampTextInput.setValue("Banner");
        this.stampTextInput.setMaxLength(16);
        addRenderableWidget(this.stampTextInput);

        // Sidebar Quick Editable Brush Inputs & Buttons
        this.brushSizeInput = new EditBox(this.font, 0, 0, 42, 14, Component.literal("Size"));
        // The sidebar boxes and buttons change the active preset directly, with no copy.
        this.brushSizeInput.setMaxLength(4);
        this.brushSizeInput.setResponder(this::onBrushSizeInputChanged);
        addRenderableWidget(this.brushSizeInput);
        // Size steps by 1 within 1..32.
        this.btnBrushSizeMinus = addRenderableWidget(
                Button.builder(Component.literal("-"), b -> changeWorkingBrushSize(-1)).bounds(0, 0, 14, 14).build());
        this.btnBrushSizePlus = addRenderableWidget(
                Button.builder(Component.literal("+"), b -> changeWorkingBrushSize(1)).bounds(0, 0, 14, 14).build());

        // Opacity is shown in percent but stored as 0..255.
        this.brushOpacityInput = new EditBox(this.font, 0, 0, 42, 14, Component.literal("Opacity"));
        this.brushOpacityInput.setMaxLength(5);
        this.brushOpacityInput.setResponder(this::onBrushOpacityInputChanged);
        addRenderableWidget(this.brushOpacityInput);
        // Opacity and softness step by 10 percent.
        this.btnBrushOpacityMinus = addRenderableWidget(Button.builder(Component.literal("-"), b -> changeWorkingBrushOpacity(-10))
                .bounds(0, 0, 14, 14).build());
        this.btnBrushOpacityPlus = addRenderableWidget(Button.builder(Component.literal("+"), b -> changeWorkingBrushOpacity(10))
                .bounds(0, 0, 14, 14).build());

        this.brushSoftnessInput = new EditBox(this.font, 0, 0, 42, 14, Component.literal("Softness"));
        this.brushSoftnessInput.setMaxLength(5);
        this.brushSoftnessInput.setResponder(this::onBrushSoftnessInputChanged);
        addRenderableWidget(this.brushSoftnessInput);
        this.btnBrushSoftnessMinus = addRenderableWidget(Button.builder(Component.literal("-"), b -> changeWorkingBrushSoftness(-10))
                .bounds(0, 0, 14, 14).build());
        this.btnBrushSoftnessPlus = addRenderableWidget(Button.builder(Component.literal("+"), b -> changeWorkingBrushSoftness(10))
                .bounds(0, 0, 14, 14).build());

        // Both "-" and "+" cycle the blend mode and wrap; the middle button also steps forward.
        this.btnBrushModeMinus = addRenderableWidget(Button.builder(Component.literal("-"), b -> cycleWorkingBrushMode(-1))
                .bounds(0, 0, 14, 14).build());
        this.btnBrushMode = addRenderableWidget(
                Button.builder(Component.literal("Normal"), b -> cycleWorkingBrushMode(1)).bounds(0, 0, 42, 14).build());
        this.btnBrushModePlus = addRenderableWidget(Button.builder(Component.literal("+"), b -> cycleWorkingBrushMode(1))
                .bounds(0, 0, 14, 14).build());

        // Fills the boxes from the active preset with the responders muted.
        updateSidebarBrushInputsFromActive();

        // Open studio button
        this.btnOpenStudio = addRenderableWidget(
                Button.builder(Component.literal("Edit Studio"), b -> toggleExpandedMode()).bounds(0, 0, 72, 20)
                        .tooltip(Tooltip.create(Component.literal("Open Full Studio Loom [1.3]"))).build());

        // Zoom Controls
        this.btnZoomOut = addRenderableWidget(Button.builder(Component.literal("-"), b -> zoomBy(-0.25f))
                .bounds(0, 0, 16, 12).tooltip(Tooltip.create(Component.literal("Zoom Out"))).build());
        // Zoom changes only the size at which the canvas is drawn, never the pixels.
        this.btnZoomIn = addRenderableWidget(Button.builder(Component.literal("+"), b -> zoomBy(0.25f))
                .bounds(0, 0, 16, 12).tooltip(Tooltip.create(Component.literal("Zoom In"))).build());
        this.btnZoomReset = addRenderableWidget(Button.builder(Component.literal("1:1"), b -> resetZoom())
                .bounds(0, 0, 24, 12).tooltip(Tooltip.create(Component.literal("Reset Canvas View"))).build());

        // Shelf Controls
        this.btnPrevFrame = addRenderableWidget(Button.builder(Component.literal("<"), b -> switchFrame(-1))
                .bounds(0, 0, 16, 16).tooltip(Tooltip.create(Component.literal("Previous Frame"))).build());
        // Frame buttons move the active frame with wrap-around and do nothing with a single frame.
        this.btnNextFrame = addRenderableWidget(Button.builder(Component.literal(">"), b -> switchFrame(1))
                .bounds(0, 0, 16, 16).tooltip(Tooltip.create(Component.literal("Next Frame"))).build());
        // Play does nothing with one frame; playback itself runs in containerTick.
        this.btnPlayPause = addRenderableWidget(
                Button.builder(Component.literal("Play"), b -> togglePlay()).bounds(0, 0, 42, 16)
                        .tooltip(Tooltip.create(Component.literal("Live Preview Playback"))).build());
        // The label shows ticks per frame, such as "5t".
        this.btnSpeed = addRenderableWidget(Button.builder(Component.literal(frameTicks + "t"), b -> cycleSpeed())
                .bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Animation Speed"))).build());
        // Inserts a copy of the active frame right after it, up to 16 frames.
        this.btnAddFrame = addRenderableWidget(Button.builder(Component.literal("+Frame"), b -> addNewFrame())
                .bounds(0, 0, 46, 16).tooltip(Tooltip.create(Component.literal("Add New Frame"))).build());
        // Removes the active frame; the last remaining frame cannot be deleted.
        this.btnDelFrame = addRenderableWidget(Button.builder(Component.literal("-Frame"), b -> deleteActiveFrame())
                .bounds(0, 0, 46, 16).tooltip(Tooltip.create(Component.literal("Delete Active Frame"))).build());

        // Loop and redstone mode toggles
        this.btnPingPong = addRenderableWidget(Button.builder(Component.literal(isPingPong ? "⇄ PingPong" : "↻ Loop"),
                b -> {
                    // The loop mode is part of the saved canvas, so a change is synced at once.
                    isPingPong = !isPingPong;
                    b.setMessage(Component.literal(isPingPong ? "⇄ PingPong" : "↻ Loop"));
                    syncCanvas();
                }).bounds(0, 0, 64, 16).tooltip(Tooltip.create(Component.literal("Toggle Ping-Pong vs Continuous Animation Loop"))).build());
        // Cycles 0, 1, 2, 3 and back to 0, and syncs like the loop toggle.
        this.btnRedstone = addRenderableWidget(
                Button.builder(Component.literal(getRedstoneModeName(redstoneMode)), b -> {
                    redstoneMode = (redstoneMode + 1) % 4;
                    b.setMessage(Component.literal(getRedstoneModeName(redstoneMode)));
                    syncCanvas();
                }).bounds(0, 0, 76, 16).tooltip(Tooltip.create(Component.literal("Cycle Redstone Trigger / Loop Mode"))).build());

        // Pattern Select/Deselect All controls
        this.btnSelectAll = addRenderableWidget(Button.builder(Component.literal("All"), b -> {
            // Sets every frame flag, then rebuilds all frames from the base with the pattern.
            Arrays.fill(patternFrameEnabled, true);
            reapplyCustomPattern();
        }).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Select All Frames for Pattern"))).build());

        // Clears every flag, so each frame goes back to its stored base pixels.
        this.btnDeselectAll = addRenderableWidget(Button.builder(Component.literal("None"), b -> {
            Arrays.fill(patternFrameEnabled, false);
            reapplyCustomPattern();
        }).bounds(0, 0, 32, 16).tooltip(Tooltip.create(Component.literal("Deselect All Frames for Pattern"))).build());

        // Returns to the compact layout.
        this.btnCompact = addRenderableWidget(Button.builder(Component.literal("Compact"), b -> toggleExpandedMode())
                .bounds(0, 0, 56, 12).tooltip(Tooltip.create(Component.literal("Return to Workbench"))).build());

        // Final placement now that every widget exists, and a forced texture upload for the first
        // render.
        updateWidgetPositions();
        isTextureDirty = true;
    }

    /**
     * Hue comes from the angle around the centre and saturation from the distance, at full
     * brightness. atan2 gives -π to π, so adding π and dividing by 2π maps it to 0..1; a pixel
     * straight right of centre gets hue 0.5. Pixels beyond the radius are fully transparent.
     * mouseClicked uses the same formula, so a click picks the colour drawn under it.
     */
    private static void initColorWheelTexture() {
        // Built only once; later screens reuse the static texture and its location.
        if (colorWheelTexture == null) {
            // A radius of 18 gives a 36 by 36 texture.
            int radius = 18;
            int size = radius * 2;
            colorWheelTexture = new net.minecraft.client.renderer.texture.DynamicTexture(size, size, false);
            com.mojang.blaze3d.platform.NativeImage img = colorWheelTexture.getPixels();

            for (int dy = -radius; dy < radius; dy++) {
                for (int dx = -radius; dx < radius; dx++) {
                    float dist = (float) Math.sqrt(dx * dx + dy * dy);
                    int px = dx + radius;
                    int py = dy + radius;

                    // Distance is measured from the corner of each texel rather than its centre,
                    // matching the hit test in mouseClicked.
                    if (dist <= radius) {
                        float angle = (float) Math.atan2(dy, dx);
                        float hue = (angle + (float) Math.PI) / (2.0f * (float) Math.PI);
                        float sat = dist / radius;
                        int rgb = java.awt.Color.HSBtoRGB(hue, sat, 1.0f);

                        // HSBtoRGB returns ARGB, so the red and blue bytes are split out here to
                        // build the texture's byte order.
                        int r = (rgb >> 16) & 0xFF;
                        int g = (rgb >> 8) & 0xFF;
                        int b = (rgb) & 0xFF;

                        // Set pixel in ABGR format
                        img.setPixelRGBA(px, py, 0xFF000000 | (b << 16) | (g << 8) | r);
                    } else {
                        img.setPixelRGBA(px, py, 0x00000000);
                    }
                }
            }
            // Uploaded before registering, so the registered texture already holds the wheel.
            colorWheelTexture.upload();
            colorWheelLocation = net.minecraft.client.Minecraft.getInstance().getTextureManager()
                    .register("betterbanners_color_wheel", colorWheelTexture);
        }
    }

    /**
     * Writes the active preset into the sidebar boxes and mode button. Opacity shows as a rounded
     * percent of 255: a stored 128 gives round(50.196), so "50%".
     */
    private void updateSidebarBrushInputsFromActive() {
        com.ixririo.betterbanners.util.BrushPreset working = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
        // Muting the responders prevents each setValue from pushing the text back into the preset.
        isUpdatingBrushInputs = true;
        if (brushSizeInput != null) {
            brushSizeInput.setValue(String.valueOf(working.getSize()));
        }
        if (brushOpacityInput != null) {
            int pct = (int) Math.round((working.getOpacity() * 100.0) / 255.0);
            brushOpacityInput.setValue(pct + "%");
        }
        if (brushSoftnessInput != null) {
            brushSoftnessInput.setValue(working.getSoftness() + "%");
        }
        if (btnBrushMode != null) {
            btnBrushMode.setMessage(Component.literal(working.getBlendMode().getDisplayName()));
            btnBrushMode.setTooltip(Tooltip.create(Component.literal(working.getBlendMode().getDescription())));
        }
        // Cleared only after every box has been written.
        isUpdatingBrushInputs = false;
    }

    /**
     * Adding modes.length before the modulo keeps a negative step in range: from ordinal 0 with -1
     * the next index is the last mode.
     */
    private void cycleWorkingBrushMode(int delta) {
        com.ixririo.betterbanners.util.BrushPreset working = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
        com.ixririo.betterbanners.util.BlendMode[] modes = com.ixririo.betterbanners.util.BlendMode.values();
        int cur = working.getBlendMode().ordinal();
        int next = (cur + delta + modes.length) % modes.length;
        working.setBlendMode(modes[next]);
        updateSidebarBrushInputsFromActive();
    }

    /**
     * Size stays within 1..32 for both button and typed changes.
     */
    private void changeWorkingBrushSize(int delta) {
        com.ixririo.betterbanners.util.BrushPreset working = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
        working.setSize(Mth.clamp(working.getSize() + delta, 1, 32));
        updateSidebarBrushInputsFromActive();
    }

    /**
     * The step is done in whole percent and then converted back: at 255, one minus press gives 90
     * percent, and 90 * 255 / 100 = 229.5 rounds to 230.
     */
    private void changeWorkingBrushOpacity(int deltaPct) {
        com.ixririo.betterbanners.util.BrushPreset working = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
        int curPct = (int) Math.round((working.getOpacity() * 100.0) / 255.0);
        int newPct = Mth.clamp(curPct + deltaPct, 0, 100);
        working.setOpacity((int) Math.round((newPct * 255.0) / 100.0));
        updateSidebarBrushInputsFromActive();
    }

    private void changeWorkingBrushSoftness(int deltaSoft) {
        com.ixririo.betterbanners.util.BrushPreset working = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
        working.setSoftness(Mth.clamp(working.getSoftness() + deltaSoft, 0, 100));
        updateSidebarBrushInputsFromActive();
    }

    /**
     * Non-digits are dropped first, so "12px" reads as 12; an empty result changes nothing. The
     * box is not rewritten, so typing 99 stores size 32 while the box still shows 99.
     */
    private void onBrushSizeInputChanged(String text) {
        if (isUpdatingBrushInputs) {
            return;
        }
        try {
            String clean = text.replaceAll("[^0-9]", "");
            if (!clean.isEmpty()) {
                int val = Integer.parseInt(clean);
                com.ixririo.betterbanners.util.BrushManager.getActivePreset().setSize(Mth.clamp(val, 1, 32));
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * A typed "50%" becomes 50, then 50 * 255 / 100 = 127.5, stored as 128.
     */
    private void onBrushOpacityInputChanged(String text) {
        if (isUpdatingBrushInputs) {
            return;
        }
        try {
            String clean = text.replaceAll("[^0-9]", "");
            if (!clean.isEmpty()) {
                int pct = Mth.clamp(Integer.parseInt(clean), 0, 100);
                com.ixririo.betterbanners.util.BrushManager.getActivePreset()
                        .setOpacity((int) Math.round((pct * 255.0) / 100.0));
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Softness is stored directly as a clamped percent, with no conversion.
     */
    private void onBrushSoftnessInputChanged(String text) {
        if (isUpdatingBrushInputs) {
            return;
        }
        try {
            String clean = text.replaceAll("[^0-9]", "");
            if (!clean.isEmpty()) {
                int soft = Mth.clamp(Integer.parseInt(clean), 0, 100);
                com.ixririo.betterbanners.util.BrushManager.getActivePreset().setSoftness(soft);
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Toolbar and sidebar size buttons share one path.
     */
    private void changeBrushSize(int delta) {
        changeWorkingBrushSize(delta);
    }

    /**
     * Only a painting in the input can change size. The undo state is saved first, so the wipe to
     * a blank base-coloured canvas can be reverted. Index 3, for example, gives tier 104 and a 64
     * by 64 canvas.
     */
    private void cyclePaintingSize() {
        if (!hasPaintingInInput()) {
            return;
        }
        saveUndoState();
        activePaintingSizeIdx = (activePaintingSizeIdx + 1) % PAINTING_SIZES.length;
        PaintingSize pSize = PAINTING_SIZES[activePaintingSizeIdx];
        activeTier = 101 + activePaintingSizeIdx;
        this.canvasWidth = pSize.width;
        this.canvasHeight = pSize.height;
        this.canvasPixels = new int[canvasWidth * canvasHeight];
        Arrays.fill(canvasPixels, currentBaseColor);
        // The stored art's cut mask and the selection fit the old size only; the wiped canvas has no
        // cut pixels.
        this.cutPixelMask = null;
        // Frames reset to one, because the new array holds a single frame.
        this.hasSelection = false;
        this.totalFrames = 1;
        this.activeFrame = 0;

        if (btnPaintingSize != null)
            btnPaintingSize.setMessage(Component.literal("Size: " + pSize.name));
        isTextureDirty = true;
        syncCanvas();
    }

    /**
     * Entering the studio runs the reload check, which only reloads when a slot stack changed
     * since the last load; leaving or entering also resets zoom and pan.
     */
    private void toggleExpandedMode() {
        isExpandedMode = !isExpandedMode;
        if (isExpandedMode) {
            checkAndLoadInputCanvas();
        }
        resetZoom();
        updateWidgetPositions();
    }

    private void zoomBy(float delta) {
        // From 1.0, two minus presses reach 0.5, and a third stays there.
        zoomLevel = Mth.clamp(zoomLevel + delta, 0.5f, 4.0f);
    }

    /**
     * Returns to 1:1 and centres the canvas again.
     */
    private void resetZoom() {
        zoomLevel = 1.0f;
        panOffsetX = 0.0f;
        panOffsetY = 0.0f;
    }

    /**
     * Widgets are never made invisible; hiding moves them to -1000,-1000. Each layout must
     * therefore place or hide every widget, or one may stay where the other layout put it. The
     * compact layout is positioned from leftPos and topPos; the studio uses fixed screen
     * coordinates, with the sidebar from x 4 to 126.
     */
    private void updateWidgetPositions() {
        if (!isExpandedMode) {
            int x = this.leftPos;
            int y = this.topPos;

            // In compact mode only the "Edit Studio" button stays on screen.
            hideWidget(btnPencil);
            hideWidget(btnLine);
            hideWidget(btnCirc);
            hideWidget(btnRect);
            hideWidget(btnBucket);
            hideWidget(btnPicker);
            hideWidget(btnErase);
            hideWidget(btnText);
            hideWidget(btnMarquee);
            hideWidget(btnGradient);
            hideWidget(btnBrushPresets);
            hideWidget(btnFill);
            hideWidget(btnSymmetry);
            hideWidget(brushMinus);
            hideWidget(brushPlus);
            hideWidget(hexInput);
            hideWidget(rInput);
            hideWidget(gInput);
            hideWidget(bInput);
            hideWidget(btnUndo);
            hideWidget(btnRedo);
            hideWidget(btnTransp);
            hideWidget(btnExportPng);
            hideWidget(stampTextInput);
            hideWidget(btnPaintingSize);
            hideWidget(btnPrevFrame);
            hideWidget(btnNextFrame);
            hideWidget(btnAddFrame);
            hideWidget(btnDelFrame);
            hideWidget(btnPingPong);
            hideWidget(btnRedstone);
            hideWidget(btnSelectAll);
            hideWidget(btnDeselectAll);
            hideWidget(btnPlayPause);
            hideWidget(btnSpeed);
            hideWidget(btnZoomOut);
            hideWidget(btnZoomIn);
            hideWidget(btnZoomReset);
            hideWidget(btnCompact);

            // Hide Sidebar Logic Inputs
            hideWidget(brushSizeInput);
            hideWidget(btnBrushSizeMinus);
            hideWidget(btnBrushSizePlus);
            hideWidget(brushOpacityInput);
            hideWidget(btnBrushOpacityMinus);
            hideWidget(btnBrushOpacityPlus);
            hideWidget(brushSoftnessInput);
            hideWidget(btnBrushSoftnessMinus);
            hideWidget(btnBrushSoftnessPlus);
            hideWidget(btnBrushModeMinus);
            hideWidget(btnBrushMode);
            hideWidget(btnBrushModePlus);

            // The button is widened to 80 and centred over the compact panel.
            if (btnOpenStudio != null) {
                btnOpenStudio.setPosition(x + 48, y + 33);
                btnOpenStudio.setWidth(80);
            }
        } else {
            hideWidget(btnOpenStudio);

            // Tool rows sit 17 pixels apart, at y 22, 39, 56 and 73, with columns 26 pixels apart.
            int toolX = 4;
            // Tool grid rows 1-4
            if (btnPencil != null) {
                btnPencil.setPosition(toolX + 6, 22);
                btnPencil.setWidth(24);
            }
            if (btnLine != null) {
                btnLine.setPosition(toolX + 32, 22);
                btnLine.setWidth(24);
            }
            if (btnCirc != null) {
                btnCirc.setPosition(toolX + 58, 22);
                btnCirc.setWidth(24);
            }
            if (btnRect != null) {
                btnRect.setPosition(toolX + 84, 22);
                btnRect.setWidth(24);
            }

            // Second tool row.
            if (btnBucket != null) {
                btnBucket.setPosition(toolX + 6, 39);
                btnBucket.setWidth(24);
            }
            if (btnPicker != null) {
                btnPicker.setPosition(toolX + 32, 39);
                btnPicker.setWidth(24);
            }
            if (btnErase != null) {
                btnErase.setPosition(toolX + 58, 39);
                btnErase.setWidth(24);
            }
            if (btnText != null) {
                btnText.setPosition(toolX + 84, 39);
                btnText.setWidth(24);
            }

            // Third row; the presets button spans two columns.
            if (btnMarquee != null) {
                btnMarquee.setPosition(toolX + 6, 56);
                btnMarquee.setWidth(24);
            }
            if (btnGradient != null) {
                btnGradient.setPosition(toolX + 32, 56);
                btnGradient.setWidth(24);
            }
            if (btnBrushPresets != null) {
                btnBrushPresets.setPosition(toolX + 58, 56);
                btnBrushPresets.setWidth(50);
            }

            // Fourth row: shape mode, symmetry and toolbar size buttons.
            if (btnFill != null) {
                btnFill.setPosition(toolX + 6, 73);
                btnFill.setWidth(24);
            }
            if (btnSymmetry != null) {
                btnSymmetry.setPosition(toolX + 32, 73);
                btnSymmetry.setWidth(24);
            }
            if (brushMinus != null) {
                brushMinus.setPosition(toolX + 58, 73);
                brushMinus.setWidth(16);
            }
            if (brushPlus != null) {
                brushPlus.setPosition(toolX + 76, 73);
                brushPlus.setWidth(16);
            }

            // Color inputs
            if (hexInput != null) {
                // Colour entry row below the palette grid, which ends near y 203.
                hexInput.setPosition(toolX + 6, 208);
                hexInput.setWidth(46);
                hexInput.setHeight(14);
            }
            if (rInput != null) {
                rInput.setPosition(toolX + 54, 208);
                rInput.setWidth(17);
                rInput.setHeight(14);
            }
            if (gInput != null) {
                gInput.setPosition(toolX + 73, 208);
                gInput.setWidth(17);
                gInput.setHeight(14);
            }
            if (bInput != null) {
                bInput.setPosition(toolX + 92, 208);
                bInput.setWidth(17);
                bInput.setHeight(14);
            }

            // Undo / Redo / PNG export
            if (btnUndo != null) {
                // Undo, redo and PNG export share one row.
                btnUndo.setPosition(toolX + 6, 225);
                btnUndo.setWidth(32);
                btnUndo.setHeight(14);
            }
            if (btnRedo != null) {
                btnRedo.setPosition(toolX + 40, 225);
                btnRedo.setWidth(32);
                btnRedo.setHeight(14);
            }
            if (btnExportPng != null) {
                btnExportPng.setPosition(toolX + 74, 225);
                btnExportPng.setWidth(35);
                btnExportPng.setHeight(14);
            }

            // The transparent colour button stays off-screen in the studio as well; the palette's
            // transparent swatch selects the same colour.
            hideWidget(btnTransp);

            // Text stamp box & painting size
            if (stampTextInput != null) {
                // The stamp text box always shows in the studio.
                stampTextInput.setPosition(toolX + 6, 242);
                stampTextInput.setWidth(103);
                stampTextInput.setHeight(14);
            }
            // The size row appears only for a painting input, and pushes the brush controls down
            // by 15: their top is 277 rather than 262. renderLeftToolbar, mouseClicked,
            // mouseDragged and mouseScrolled compute the same top and must agree with it.
            if (btnPaintingSize != null) {
                if (hasPaintingInInput()) {
                    btnPaintingSize.setPosition(toolX + 6, 259);
                    btnPaintingSize.setWidth(103);
                    btnPaintingSize.setHeight(14);
                } else {
                    hideWidget(btnPaintingSize);
                }
            }

            // Sidebar Brush Presets controls stacked vertically in right portion of
            // sidebar!
            int startY = hasPaintingInInput() ? 277 : 262;

            // Size
            if (btnBrushSizeMinus != null) {
                // Brush controls stack in rows 16 pixels apart, with labels drawn at x 10 by
                // renderLeftToolbar.
                btnBrushSizeMinus.setPosition(40, startY);
                btnBrushSizeMinus.setWidth(14);
                btnBrushSizeMinus.setHeight(14);
            }
            if (brushSizeInput != null) {
                brushSizeInput.setPosition(56, startY);
                brushSizeInput.setWidth(42);
                brushSizeInput.setHeight(14);
            }
            if (btnBrushSizePlus != null) {
                btnBrushSizePlus.setPosition(100, startY);
                btnBrushSizePlus.setWidth(14);
                btnBrushSizePlus.setHeight(14);
            }

            // Opacity
            if (btnBrushOpacityMinus != null) {
                btnBrushOpacityMinus.setPosition(40, startY + 16);
                btnBrushOpacityMinus.setWidth(14);
                btnBrushOpacityMinus.setHeight(14);
            }
            if (brushOpacityInput != null) {
                brushOpacityInput.setPosition(56, startY + 16);
                brushOpacityInput.setWidth(42);
                brushOpacityInput.setHeight(14);
            }
            if (btnBrushOpacityPlus != null) {
                btnBrushOpacityPlus.setPosition(100, startY + 16);
                btnBrushOpacityPlus.setWidth(14);
                btnBrushOpacityPlus.setHeight(14);
            }

            // Softness
            if (btnBrushSoftnessMinus != null) {
                btnBrushSoftnessMinus.setPosition(40, startY + 32);
                btnBrushSoftnessMinus.setWidth(14);
                btnBrushSoftnessMinus.setHeight(14);
            }
            if (brushSoftnessInput != null) {
                brushSoftnessInput.setPosition(56, startY + 32);
                brushSoftnessInput.setWidth(42);
                brushSoftnessInput.setHeight(14);
            }
            if (btnBrushSoftnessPlus != null) {
                btnBrushSoftnessPlus.setPosition(100, startY + 32);
                btnBrushSoftnessPlus.setWidth(14);
                btnBrushSoftnessPlus.setHeight(14);
            }

            // Blend Mode
            if (btnBrushModeMinus != null) {
                btnBrushModeMinus.setPosition(40, startY + 48);
                btnBrushModeMinus.setWidth(14);
                btnBrushModeMinus.setHeight(14);
            }
            if (btnBrushMode != null) {
                btnBrushMode.setPosition(56, startY + 48);
                btnBrushMode.setWidth(42);
                btnBrushMode.setHeight(14);
            }
            if (btnBrushModePlus != null) {
                btnBrushModePlus.setPosition(100, startY + 48);
                btnBrushModePlus.setWidth(14);
                btnBrushModePlus.setHeight(14);
            }

            // Top Zoom Bar Buttons (top-right)
            if (btnZoomOut != null)
                btnZoomOut.setPosition(this.width - 146, 4);
            // Zoom buttons and the compact button are aligned from the right edge of the screen.
            if (btnZoomIn != null)
                btnZoomIn.setPosition(this.width - 128, 4);
            if (btnZoomReset != null)
                btnZoomReset.setPosition(this.width - 110, 4);
            if (btnCompact != null)
                btnCompact.setPosition(this.width - 64, 4);

            // Bottom Shelf Controls - Single Row
            int shelfX = 130;
            // The shelf starts 100 pixels above the bottom edge, and its buttons sit 18 pixels
            // above the shelf. renderBottomFilmstrip, mouseClicked and mouseReleased repeat these
            // numbers.
            int shelfY = this.height - 100;
            int btnY = shelfY - 18;

            // Frame buttons are laid out left to right by fixed offsets from the shelf's left
            // edge.
            if (btnPrevFrame != null)
                btnPrevFrame.setPosition(shelfX + 8, btnY);
            if (btnNextFrame != null)
                btnNextFrame.setPosition(shelfX + 26, btnY);
            // The label is refreshed here as well, so a layout change never shows a stale play
            // state.
            if (btnPlayPause != null) {
                btnPlayPause.setPosition(shelfX + 44, btnY);
                btnPlayPause.setMessage(Component.literal(isPlaying ? "Pause" : "Play"));
            }
            if (btnSpeed != null)
                btnSpeed.setPosition(shelfX + 88, btnY);

            if (btnAddFrame != null)
                btnAddFrame.setPosition(shelfX + 114, btnY);
            if (btnDelFrame != null)
                btnDelFrame.setPosition(shelfX + 162, btnY);
            if (btnPingPong != null)
                btnPingPong.setPosition(shelfX + 210, btnY);
            if (btnRedstone != null)
                btnRedstone.setPosition(shelfX + 278, btnY);

            // All/None only apply with a pattern item, so they are hidden otherwise.
            if (hasCustomPatternInInput()) {
                if (btnSelectAll != null)
                    btnSelectAll.setPosition(shelfX + 358, btnY);
                if (btnDeselectAll != null)
                    btnDeselectAll.setPosition(shelfX + 384, btnY);
            } else {
                hideWidget(btnSelectAll);
                hideWidget(btnDeselectAll);
            }
        }
    }

    /**
     * Takes Object so null fields can be passed; instanceof is false for null, so nothing happens
     * for them.
     */
    private void hideWidget(Object widget) {
        if (widget instanceof AbstractWidget aw) {
            aw.setPosition(-1000, -1000);
        }
    }

    /**
     * Wraps both ways: with 3 frames, -1 from frame 0 gives (0 - 1 + 3) % 3 = 2. Only the view
     * changes, so nothing is synced.
     */
    private void switchFrame(int delta) {
        if (totalFrames <= 1)
            return;
        activeFrame = (activeFrame + delta + totalFrames) % totalFrames;
        isTextureDirty = true;
    }

    /**
     * The copy of the active frame goes right after it and becomes active. With frames A, B, C and
     * B active, the array becomes A, B, B', C with the copy at index 2.
     */
    private void addNewFrame() {
        if (totalFrames >= 16)
            return;
        saveUndoState();
        int frameSize = canvasWidth * canvasHeight;
        // The new array has room for one more frame; the three copies below fill it in order.
        int[] newPixels = new int[(totalFrames + 1) * frameSize];
        // Frames up to and including the active one keep their places.
        System.arraycopy(canvasPixels, 0, newPixels, 0, (activeFrame + 1) * frameSize);
        // The active frame is copied again into the next slot.
        System.arraycopy(canvasPixels, activeFrame * frameSize, newPixels, (activeFrame + 1) * frameSize, frameSize);
        // Any frames after the active one shift up by one slot.
        if (activeFrame + 1 < totalFrames) {
            System.arraycopy(canvasPixels, (activeFrame + 1) * frameSize, newPixels, (activeFrame + 2) * frameSize,
                    (totalFrames - activeFrame - 1) * frameSize);
        }
        this.totalFrames++;
        this.activeFrame++;
        this.canvasPixels = newPixels;
        isTextureDirty = true;
        syncCanvas();
    }

    /**
     * The array is rebuilt without the active frame. If the last frame was deleted, the active
     * index moves back: with 3 frames and frame 2 active, 2 frames remain and frame 1 becomes
     * active.
     */
    private void deleteActiveFrame() {
        if (totalFrames <= 1)
            return;
        saveUndoState();
        int frameSize = canvasWidth * canvasHeight;
        int[] newPixels = new int[(totalFrames - 1) * frameSize];
        int dst = 0;
        // dst counts the frames written so far, so later frames close the gap.
        for (int f = 0; f < totalFrames; f++) {
            if (f == activeFrame)
                continue;
            System.arraycopy(canvasPixels, f * frameSize, newPixels, dst * frameSize, frameSize);
            dst++;
        }
        this.totalFrames--;
        // Keeps activeFrame a valid index after the count drops.
        if (activeFrame >= totalFrames)
            activeFrame = totalFrames - 1;
        this.canvasPixels = newPixels;
        isTextureDirty = true;
        syncCanvas();
    }

    /**
     * Inserts a copy of the given frame right after it and makes the copy active. Bad indices and
     * a full set of 16 frames change nothing.
     */
    private void duplicateFrame(int frameIdx) {
        if (totalFrames >= 16 || frameIdx < 0 || frameIdx >= totalFrames)
            return;
        saveUndoState();
        int frameSize = canvasWidth * canvasHeight;
        int[] newPixels = new int[(totalFrames + 1) * frameSize];
        System.arraycopy(canvasPixels, 0, newPixels, 0, (frameIdx + 1) * frameSize);
        System.arraycopy(canvasPixels, frameIdx * frameSize, newPixels, (frameIdx + 1) * frameSize, frameSize);
        if (frameIdx + 1 < totalFrames) {
            System.arraycopy(canvasPixels, (frameIdx + 1) * frameSize, newPixels, (frameIdx + 2) * frameSize,
                    (totalFrames - frameIdx - 1) * frameSize);
        }
        this.totalFrames++;
        // The active frame is set to the copy, whichever frame was active before.
        this.activeFrame = frameIdx + 1;
        this.canvasPixels = newPixels;
        isTextureDirty = true;
        syncCanvas();
    }

    /**
     * Moves one frame to another index, shifting those in between. With A, B, C, D, moving 0 to 2
     * gives B, C, A, D, and moving 3 to 1 gives A, D, B, C. The moved frame becomes active.
     */
    private void reorderFrame(int fromIdx, int toIdx) {
        // Equal or out-of-range indices leave the frames untouched and save no undo step.
        if (fromIdx == toIdx || fromIdx < 0 || fromIdx >= totalFrames || toIdx < 0 || toIdx >= totalFrames)
            return;
        saveUndoState();
        int frameSize = canvasWidth * canvasHeight;
        int[] newPixels = new int[totalFrames * frameSize];
        // The moving frame is copied out first, because its slot in the new array may be filled
        // before it is placed.
        int[] moving = new int[frameSize];
        System.arraycopy(canvasPixels, fromIdx * frameSize, moving, 0, frameSize);
        int dst = 0;
        for (int f = 0; f < totalFrames; f++) {
            // Moving left: the frame goes in before the frame now at the target.
            if (f == toIdx && fromIdx > toIdx) {
                System.arraycopy(moving, 0, newPixels, dst * frameSize, frameSize);
                dst++;
            }
            // The moving frame's old slot is skipped.
            if (f == fromIdx)
                continue;
            System.arraycopy(canvasPixels, f * frameSize, newPixels, dst * frameSize, frameSize);
            dst++;
            // Moving right: the frame goes in after the frame at the target.
            if (f == toIdx && fromIdx < toIdx) {
                System.arraycopy(moving, 0, newPixels, dst * frameSize, frameSize);
                dst++;
            }
        }
        this.activeFrame = toIdx;
        this.canvasPixels = newPixels;
        isTextureDirty = true;
        syncCanvas();
    }

    /**
     * Playback with a single frame would do nothing, so the toggle is refused.
     */
    private void togglePlay() {
        if (totalFrames <= 1)
            return;
        isPlaying = !isPlaying;
        if (btnPlayPause != null)
            btnPlayPause.setMessage(Component.literal(isPlaying ? "Pause" : "Play"));
    }

    /**
     * Any value outside the cycle, such as one loaded from data, goes to 2.
     */
    private void cycleSpeed() {
        if (frameTicks == 2)
            frameTicks = 5;
        else if (frameTicks == 5)
            frameTicks = 10;
        else if (frameTicks == 10)
            frameTicks = 20;
        else
            frameTicks = 2;
        // The speed is saved in the canvas, so it is synced.
        if (btnSpeed != null)
            btnSpeed.setMessage(Component.literal(frameTicks + "t"));
        syncCanvas();
    }

    /**
     * Every snapshot holds all frames with their count, the active frame and the canvas size, so
     * undo also reverses frame insertions, deletions and size changes. Each new action clears redo.
     */
    private void saveUndoState() {
        undoStack.push(snapshot());
        // push adds at the head, so removeLast drops the oldest step once there are more than 40.
        if (undoStack.size() > MAX_UNDO)
            undoStack.removeLast();
        // A new edit makes the redo history unusable, so it is cleared.
        redoStack.clear();
    }

    /**
     * Only the pixel array is copied; every other field is a plain value or the mask array itself.
     */
    private Snapshot snapshot() {
        return new Snapshot(Arrays.copyOf(canvasPixels, canvasPixels.length), totalFrames, activeFrame, canvasWidth,
                canvasHeight, activeTier, activePaintingSizeIdx, cutPixelMask);
    }

    /**
     * Undo and redo restore the whole pixel array together with the frame count, active frame,
     * canvas size and cut mask that went with it, so frame offsets stay valid.
     */
    private void restore(Snapshot s) {
        // A selection made at another canvas size does not fit the restored one.
        if (s.width() != canvasWidth || s.height() != canvasHeight)
            hasSelection = false;
        // The snapshot's array is used directly; it was copied when taken, and the popped snapshot
        // is not kept.
        canvasPixels = s.pixels();
        totalFrames = s.totalFrames();
        activeFrame = s.activeFrame();
        canvasWidth = s.width();
        canvasHeight = s.height();
        activeTier = s.tier();
        activePaintingSizeIdx = s.sizeIdx();
        cutPixelMask = s.cutMask();
        // The size label is rebuilt from the restored index, whatever the input item is.
        if (btnPaintingSize != null)
            btnPaintingSize.setMessage(Component.literal("Size: " + PAINTING_SIZES[activePaintingSizeIdx].name));
        isTextureDirty = true;
        syncCanvas();
    }

    /**
     * The current state goes onto redo before restoring, so redo can come back to it.
     */
    private void performUndo() {
        if (!undoStack.isEmpty()) {
            redoStack.push(snapshot());
            restore(undoStack.pop());
        }
    }

    /**
     * The mirror of undo: the current state goes onto undo first.
     */
    private void performRedo() {
        if (!redoStack.isEmpty()) {
            undoStack.push(snapshot());
            restore(redoStack.pop());
        }
    }

    /**
     * The canvas is only drawn for banners, flags and the two pattern items.
     */
    private boolean hasWorkpieceInInput() {
        ItemStack input = this.menu.getSlot(0).getItem();
        return !input.isEmpty() && (BannerItemHelper.isBannerOrFlag(input) || input.is(ModItems.EMPTY_PATTERN.get())
                || input.is(ModItems.CUSTOM_PATTERN.get()));
    }

    /**
     * Only "#" and six hex digits are taken, always as an opaque colour: "#FF8000" gives
     * 0xFFFF8000 and fills the RGB boxes with 255, 128, 0. "#CUT" and partly typed text are
     * ignored.
     */
    private void onHexInputChanged(String text) {
        if (isUpdatingColorText)
            return;
        if (text.startsWith("#") && text.length() == 7) {
            try {
                int rgb = Integer.parseInt(text.substring(1), 16);
                int newCol = 0xFF000000 | rgb;
                selectedColor = newCol;
                // The guard keeps the RGB responders from rewriting the hex box while it is being
                // edited.
                isUpdatingColorText = true;
                updateRgbBoxes(newCol);
                isUpdatingColorText = false;
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * All three boxes must hold numbers; a blank box throws and the change is dropped. Values are
     * clamped, so "300" counts as 255 while the box still shows 300.
     */
    private void onRgbInputChanged() {
        if (isUpdatingColorText)
            return;
        try {
            int r = Mth.clamp(Integer.parseInt(rInput.getValue().trim()), 0, 255);
            int g = Mth.clamp(Integer.parseInt(gInput.getValue().trim()), 0, 255);
            int b = Mth.clamp(Integer.parseInt(bInput.getValue().trim()), 0, 255);
            // The result is always opaque, so the RGB boxes cannot select the transparent colour.
            int newCol = 0xFF000000 | (r << 16) | (g << 8) | b;
            selectedColor = newCol;
            isUpdatingColorText = true;
            updateHexBox(newCol);
            isUpdatingColorText = false;
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Sets the colour and rewrites both hex and RGB boxes with their responders muted.
     */
    private void updateColorBoxes(int color) {
        selectedColor = color;
        isUpdatingColorText = true;
        updateHexBox(color);
        updateRgbBoxes(color);
        isUpdatingColorText = false;
    }

    private void updateHexBox(int color) {
        if (hexInput != null) {
            // Alpha zero is shown as "#CUT"; otherwise only the low 24 bits are printed, as six
            // hex digits.
            if ((color & 0xFF000000) == 0) {
                hexInput.setValue("#CUT");
            } else {
                hexInput.setValue(String.format("#%06X", (0xFFFFFF & color)));
            }
        }
    }

    /**
     * Channels come from the ARGB bytes; alpha is not shown.
     */
    private void updateRgbBoxes(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        if (rInput != null)
            rInput.setValue(String.valueOf(r));
        if (gInput != null)
            gInput.setValue(String.valueOf(g));
        if (bInput != null)
            bInput.setValue(String.valueOf(b));
    }

    /**
     * A vanilla painting or the custom painting item.
     */
    private boolean hasPaintingInInput() {
        ItemStack input = this.menu.getSlot(0).getItem();
        return !input.isEmpty() && (input.is(Items.PAINTING) || input.is(ModItems.CUSTOM_PAINTING.get()));
    }

    /**
     * Writes only the active frame into a new PNG under the game's screenshots folder. File names
     * carry the current time in milliseconds, so exports do not overwrite each other. Any
     * exception is printed and reported in chat.
     */
    private void exportBannerToPng() {
        // The image is closed whether the export succeeds or fails.
        try (com.mojang.blaze3d.platform.NativeImage image = new com.mojang.blaze3d.platform.NativeImage(canvasWidth,
                canvasHeight, false)) {
            // The offset picks the active frame out of the frame array.
            int offset = activeFrame * (canvasWidth * canvasHeight);
            for (int y = 0; y < canvasHeight; y++) {
                for (int x = 0; x < canvasWidth; x++) {
                    int argb = canvasPixels[offset + (y * canvasWidth + x)];
                    int a = (argb >>> 24) & 0xFF, r = (argb >>> 16) & 0xFF, g = (argb >>> 8) & 0xFF, b = argb & 0xFF;
                    // The ARGB bytes are reordered with red in the lowest byte, the layout this
                    // setPixelRGBA call takes.
                    image.setPixelRGBA(x, y, (a << 24) | (b << 16) | (g << 8) | r);
                }
            }
            // mkdirs creates the screenshots folder if it does not exist yet.
            File dir = new File(Minecraft.getInstance().gameDirectory, "screenshots");
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir, "banner_art_" + System.currentTimeMillis() + ".png");
            image.writeToFile(file);
            if (minecraft != null && minecraft.player != null) {
                minecraft.player
                        .displayClientMessage(Component.literal("§a[BetterBanners] Saved frame to " + file.getName()),
                                false);
            }
        } catch (Exception e) {
            // Failures are both printed and shown to the player with the exception's message.
            e.printStackTrace();
            if (minecraft != null && minecraft.player != null)
                minecraft.player.displayClientMessage(
                        Component.literal("§c[BetterBanners] Export failed: " + e.getMessage()), false);
        }
    }

    /**
     * Compact mode draws the dark panel, title, the three workpiece slot frames with an arrow and
     * the 36 inventory slot frames. The studio draws the header bar, sidebar and filmstrip; render
     * calls this itself after drawing the canvas so these panels cover any canvas overflow.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        if (!isExpandedMode) {
            int x = this.leftPos;
            int y = this.topPos;
            guiGraphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xF2202228);
            guiGraphics.renderOutline(x, y, this.imageWidth, this.imageHeight, 0xFF424754);
            guiGraphics.drawString(this.font, "Enhanced Loom", x + 8, y + 8, 0xFF00E5FF, false);
            // Slot frames are drawn here by hand at fixed offsets from the panel corner.
            drawSlotBg(guiGraphics, x + 15, y + 25, 0xFF00E5FF);
            drawSlotBg(guiGraphics, x + 15, y + 47, 0xFF424754);
            guiGraphics.drawString(this.font, "→", x + 124, y + 41, 0xFFFFAA00, false);
            drawSlotBg(guiGraphics, x + 141, y + 36, 0xFFFFAA00);
            guiGraphics.drawString(this.font, "Inventory", x + 8, y + 72, 0xFF8E95A5, false);
            // Three rows of nine, 18 pixels apart, then the hotbar row below.
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 9; col++)
                    drawSlotBg(guiGraphics, x + 7 + col * 18, y + 83 + row * 18, 0xFF424754);
            for (int col = 0; col < 9; col++)
                drawSlotBg(guiGraphics, x + 7 + col * 18, y + 141, 0xFF424754);
        } else {
            // Full studio header bar
            guiGraphics.fill(0, 0, this.width, 18, 0xFF1E2227);
            // The header spans the full width, 18 pixels tall.
            guiGraphics.renderOutline(0, 0, this.width, 18, 0xFF2C313A);
            guiGraphics.drawString(this.font, "Enhanced Loom — Full Screen Studio [1.3]", 8, 5, 0xFF00E5FF, false);

            // The sidebar is drawn before the filmstrip; neither overlaps the other.
            renderLeftToolbar(guiGraphics, mouseX, mouseY);
            renderBottomFilmstrip(guiGraphics);
        }
    }

    /**
     * A border of 0xFF424754 draws no outline, so the ordinary slots stay plain while the others
     * get a coloured edge.
     */
    private void drawSlotBg(GuiGraphics g, int x, int y, int borderColor) {
        g.fill(x, y, x + 18, y + 18, 0xFF111315);
        g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF4A4E52);
        g.fill(x + 1, y + 1, x + 16, y + 16, 0xFF232528);
        if (borderColor != 0xFF424754)
            g.renderOutline(x, y, 18, 18, borderColor);
    }

    /**
     * Draws the sidebar panel, colour swatches, wheel, palette, brush labels and the scrollable
     * preset list. Palette, wheel and list geometry here must match the hit tests in mouseClicked,
     * mouseDragged and mouseScrolled.
     */
    private void renderLeftToolbar(GuiGraphics g, int mouseX, int mouseY) {
        int sidebarW = 122;
        // Offset left toolbar to start after the top header (y=20)
        g.fill(4, 20, 4 + sidebarW, height - 4, 0xFF181A1F);
        // The outline is 24 shorter than the screen, matching the fill from y 20 to 4 pixels above
        // the bottom.
        g.renderOutline(4, 20, sidebarW, height - 24, 0xFF2D3748);

        // Secondary color swatch
        g.fill(24, 113, 42, 131, secondaryColor);
        // The secondary swatch is drawn first, so the primary swatch overlaps it.
        g.renderOutline(24, 113, 18, 18, 0xFF718096);

        // Active Primary color display swatch
        g.fill(10, 99, 32, 121, selectedColor);
        // The current primary colour, redrawn every frame from selectedColor.
        g.renderOutline(10, 99, 22, 22, 0xFFFFFFFF);

        // Color wheel
        renderColorWheel(g, 86, 116);

        // Custom color palette grid
        int palStartX = 10;
        // Swatches are 11 pixels with a 2 pixel gap, a 13 pixel pitch: index 9 (row 1, column 1)
        // sits at x 23, y 153.
        int palStartY = 140;
        int swatchSize = 11;
        int swatchGap = 2;
        int cols = 8;
        int rows = 5;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int idx = r * cols + c;
                int sx = palStartX + c * (swatchSize + swatchGap);
                int sy = palStartY + r * (swatchSize + swatchGap);
                int col = customPalette[idx];
                // A transparent entry would draw nothing, so it gets an outlined dark box instead.
                if ((col & 0xFF000000) == 0) {
                    // Transparent Cutout Swatch Visual Outline
                    g.fill(sx, sy, sx + swatchSize, sy + swatchSize, 0xFF2D3748);
                    g.fill(sx + 2, sy + 2, sx + swatchSize - 2, sy + swatchSize - 2, 0xFF14171E);
                    g.renderOutline(sx, sy, swatchSize, swatchSize, 0xFF00E5FF);
                } else {
                    g.fill(sx, sy, sx + swatchSize, sy + swatchSize, col);
                    // Only an exact ARGB match with the primary colour gets the white outline.
                    boolean isSel = (col == selectedColor);
                    g.renderOutline(sx, sy, swatchSize, swatchSize, isSel ? 0xFFFFFFFF : 0xFF2D3748);
                }
            }
        }

        // Labels line up with the widget rows placed by updateWidgetPositions.
        int startY = hasPaintingInInput() ? 277 : 262;
        g.drawString(this.font, "Size", 10, startY + 3, 0xFFE2E8F0, false);
        g.drawString(this.font, "Opac", 10, startY + 16 + 3, 0xFFE2E8F0, false);
        g.drawString(this.font, "Soft", 10, startY + 32 + 3, 0xFFE2E8F0, false);
        g.drawString(this.font, "Mode", 10, startY + 48 + 3, 0xFFE2E8F0, false);

        // --- List of Brush Presets ---
        int sepY = startY + 66;
        // The separator sits 66 pixels below the brush controls; the list starts 13 below it.
        g.fill(10, sepY, 114, sepY + 1, 0xFF2D3748);
        java.util.List<com.ixririo.betterbanners.util.BrushPreset> presets = com.ixririo.betterbanners.util.BrushManager
                .getPresets();
        g.drawString(this.font, "§7Presets §8(" + presets.size() + ")", 10, sepY + 3, 0xFF94A3B8, false);

        // The list runs down to 8 pixels above the bottom edge and is at least 20 pixels tall.
        int listX = 10;
        int listY = sepY + 13;
        int listW = 104;
        int listH = Math.max(20, height - 8 - listY);

        g.fill(listX, listY, listX + listW, listY + listH, 0xFF101217);
        g.renderOutline(listX, listY, listW, listH, 0xFF2D3748);

        // Each preset takes 16 pixels; maxScroll is how far the content is taller than the list,
        // or 0.
        int totalContentH = presets.size() * 16;
        int maxScroll = Math.max(0, totalContentH - listH);
        // Clamping each render keeps the scroll valid after presets are removed or the window
        // shrinks.
        brushListScroll = Mth.clamp(brushListScroll, 0, maxScroll);

        // The scissor keeps partly scrolled rows inside the list's border.
        g.enableScissor(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

        int activeIdx = com.ixririo.betterbanners.util.BrushManager.getActivePresetIndex();
        for (int i = 0; i < presets.size(); i++) {
            // Rows are 16 pixels apart and shifted up by the scroll.
            int itemY = listY + 1 + i * 16 - (int) brushListScroll;
            // Rows wholly outside the list are skipped.
            if (itemY + 16 >= listY && itemY <= listY + listH) {
                com.ixririo.betterbanners.util.BrushPreset p = presets.get(i);
                boolean isActive = (i == activeIdx);
                // Hover also requires the mouse inside the list, so a clipped row does not light
                // up.
                boolean isHovered = mouseX >= listX && mouseX <= listX + listW && mouseY >= itemY && mouseY < itemY + 15 && mouseY >= listY && mouseY <= listY + listH;

                if (isActive) {
                    g.fill(listX + 1, itemY, listX + listW - 1, itemY + 15, 0xFF1E293B);
                    g.renderOutline(listX + 1, itemY, listW - 2, 15, 0xFF00E5FF);
                } else if (isHovered) {
                    g.fill(listX + 1, itemY, listX + listW - 1, itemY + 15, 0xFF232834);
                    g.renderOutline(listX + 1, itemY, listW - 2, 15, 0xFF475569);
                } else {
                    g.fill(listX + 1, itemY, listX + listW - 1, itemY + 15, 0xFF14171E);
                    g.renderOutline(listX + 1, itemY, listW - 2, 15, 0xFF1F242E);
                }

                // Square presets show a square glyph; every other shape shows a circle.
                String shapeIcon = p.getShape() == com.ixririo.betterbanners.util.BrushShape.SQUARE ? "■" : "●";
                g.drawString(font, shapeIcon, listX + 4, itemY + 4, isActive ? 0xFF00E5FF : 0xFF94A3B8, false);

                // Names are cut to fit beside the icon.
                String truncatedName = font.plainSubstrByWidth(p.getName(), listW - 22);
                int textColor = isActive ? 0xFF00E5FF : (isHovered ? 0xFFFFFFFF : 0xFFCBD5E1);
                g.drawString(font, truncatedName, listX + 15, itemY + 4, textColor, false);
            }
        }
        g.disableScissor();

        // Scrollbar at the right edge of the presets list
        if (totalContentH > listH) {
            int sbW = 5;
            int sbX = listX + listW - sbW - 2;
            g.fill(sbX, listY + 1, sbX + sbW, listY + listH - 1, 0xFF14171E);
            g.renderOutline(sbX, listY + 1, sbW, listH - 2, 0xFF232834);
            // The thumb is sized by the visible share of the content, at least 8 pixels: a list
            // 100 high over 200 of content gives a 50-pixel thumb.
            float thumbH = Math.max(8, (float) listH * listH / totalContentH);
            // The thumb travels the track in proportion to scroll / maxScroll; this branch only
            // runs when content is taller, so maxScroll is above zero.
            float thumbY = listY + 1 + (brushListScroll / maxScroll) * (listH - 2 - thumbH);
            // The hover area is 1 pixel wider than the bar on each side.
            boolean isThumbHovered = mouseX >= sbX - 1 && mouseX <= sbX + sbW + 1 && mouseY >= thumbY && mouseY <= thumbY + thumbH;
            int thumbCol = (isDraggingBrushScrollbar || isThumbHovered) ? 0xFF00E5FF : 0xFF475569;
            g.fill(sbX, (int) thumbY, sbX + sbW, (int) (thumbY + thumbH), thumbCol);
        }
    }

    /**
     * Draws the static wheel texture centred on the given point, only once it has been built.
     */
    private void renderColorWheel(GuiGraphics g, int centerX, int centerY) {
        if (colorWheelLocation != null) {
            int radius = 18;
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

            // The whole 36 by 36 texture is drawn at its own size.
            g.blit(colorWheelLocation,
                    centerX - radius, centerY - radius,
                    0, 0,
                    radius * 2, radius * 2,
                    radius * 2, radius * 2);

            com.mojang.blaze3d.systems.RenderSystem.disableBlend();

            // Border around the wheel
            g.renderOutline(centerX - radius, centerY - radius, radius * 2, radius * 2, 0xFF3E4451);
        }
    }

    /**
     * Draws the timeline title, the shelf, one 34 by 68 card per frame at a 44 pixel pitch
     * starting at shelfX + 8 minus the scroll, pattern checkboxes, and the ghost of a dragged
     * card.
     */
    private void renderBottomFilmstrip(GuiGraphics g) {
        int shelfX = 130;
        int shelfY = this.height - 100;
        int shelfW = this.width - 136;
        int shelfH = 96;

        // Checkboxes and the wider title offset both depend on the pattern slot.
        boolean showPatternCheckboxes = hasCustomPatternInInput();

        String title = "Animation Timeline — Frame " + (activeFrame + 1) + "/" + totalFrames
                + (isPingPong ? " (Ping-Pong Loop)" : " (Standard Loop)");
        // With a pattern the title moves right to clear the All/None buttons.
        int titleX = showPatternCheckboxes ? shelfX + 344 : shelfX + 280;
        g.drawString(this.font, title, titleX, shelfY - 14, 0xFF00E5FF, false);

        g.fill(shelfX, shelfY, shelfX + shelfW, shelfY + shelfH, 0xFF181A1C);
        g.renderOutline(shelfX, shelfY, shelfW, shelfH, 0xFF2E3236);

        int cardW = 34;
        int cardH = 68;
        // Scrolling moves every card left.
        int startX = shelfX + 8 - filmstripScrollOffset;
        int cardY = shelfY + 14;

        // Cards scrolled past the shelf edges are clipped.
        g.enableScissor(shelfX + 1, shelfY + 1, shelfX + shelfW - 1, shelfY + shelfH - 1);

        for (int f = 0; f < totalFrames; f++) {
            // Card f starts 44 * f pixels in, matching the hit tests in mouseClicked and
            // mouseReleased.
            int cx = startX + f * (cardW + 10);
            // Cards wholly outside the shelf are skipped.
            if (cx + cardW < shelfX || cx > shelfX + shelfW)
                continue;

            g.fill(cx, cardY, cx + cardW, cardY + cardH, 0xFF101214);
            // The active frame gets a wider orange outline.
            if (f == activeFrame) {
                g.renderOutline(cx - 2, cardY - 2, cardW + 4, cardH + 4, 0xFFFFAA00);
            } else {
                g.renderOutline(cx - 1, cardY - 1, cardW + 2, cardH + 2, 0xFF444850);
            }

            // The filmstrip texture holds at most 16 cards.
            if (filmstripTextureLocation != null && f < 16) {
                com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
                // Card f is the 34 by 68 region at u = f * 34 of the 544 by 68 strip.
                g.blit(filmstripTextureLocation, cx, cardY, (float) (f * cardW), 0, cardW, cardH, 544, 68);
                com.mojang.blaze3d.systems.RenderSystem.disableBlend();
            }

            // --- Draw Custom Pattern Checkbox if in pattern mode! ---
            if (showPatternCheckboxes) {
                // Frames beyond the 16 flags show as unchecked.
                boolean isChecked = f < patternFrameEnabled.length ? patternFrameEnabled[f] : false;
                // The drawn box is 8 pixels at the card's top-right corner; the click area in
                // mouseClicked is 12 pixels.
                int cbX = cx + cardW - 10;
                int cbY = cardY + 2;

                g.fill(cbX, cbY, cbX + 8, cbY + 8, isChecked ? 0xFF00AA00 : 0xFF222222);
                g.renderOutline(cbX, cbY, 8, 8, isChecked ? 0xFF00FF00 : 0xFF666666);
                if (isChecked) {
                    g.drawString(this.font, "✔", cbX + 1, cbY, 0xFFFFFFFF, false);
                }
            }

            // Frame labels count from 1.
            String fLabel = "#" + (f + 1);
            g.drawCenteredString(this.font, fLabel, cx + cardW / 2, cardY + cardH + 2,
                    f == activeFrame ? 0xFFFFAA00 : 0xFF888888);
        }
        // The ghost card is drawn after the scissor ends, so it can follow the mouse anywhere.
        g.disableScissor();

        // The ghost is a plain card centred on the mouse, not an image of the frame.
        if (isDraggingFrame && draggedFrameIdx >= 0) {
            int dx = (int) dragMouseX - cardW / 2;
            int dy = (int) dragMouseY - cardH / 2;
            g.fill(dx, dy, dx + cardW, dy + cardH, 0xDD101214);
            g.renderOutline(dx - 2, dy - 2, cardW + 4, cardH + 4, 0xFF00E5FF);
        }
    }

    /**
     * Six entries on 14-pixel rows from y + 6. The position is pulled in so the 110 by 88 menu
     * stays 10 pixels inside the screen, and handleContextMenuClick uses the same clamp.
     */
    private void renderFrameContextMenu(GuiGraphics g) {
        int menuW = 110;
        int menuH = 88;
        int mx = Math.min(contextMenuX, this.width - menuW - 10);
        int my = Math.min(contextMenuY, this.height - menuH - 10);

        g.fill(mx, my, mx + menuW, my + menuH, 0xF0181A1F);
        g.renderOutline(mx, my, menuW, menuH, 0xFF00E5FF);

        // Entry order here must match the row bands in handleContextMenuClick.
        g.drawString(this.font, "📋 Copy Frame", mx + 8, my + 6, 0xFFE2E8F0, false);
        g.drawString(this.font, "📥 Paste Frame", mx + 8, my + 20, 0xFFE2E8F0, false);
        g.drawString(this.font, "📑 Duplicate", mx + 8, my + 34, 0xFFE2E8F0, false);
        g.drawString(this.font, "↔ Flip Horiz", mx + 8, my + 48, 0xFFE2E8F0, false);
        g.drawString(this.font, "↕ Flip Vert", mx + 8, my + 62, 0xFFE2E8F0, false);
        g.drawString(this.font, "🗑 Delete", mx + 8, my + 76, 0xFFFF5555, false);
    }

    /**
     * The canvas is centred in the space right of the 126-pixel sidebar, less a 10-pixel margin,
     * then moved by the pan.
     */
    private int getCanvasViewportX() {
        int sidebarW = 126;
        int availableW = this.width - sidebarW - 10;
        int cvW = getCanvasViewportWidth();
        // A negative difference, when the zoomed canvas is wider than the space, moves it left
        // past the centre line.
        return sidebarW + (availableW - cvW) / 2 + (int) panOffsetX;
    }

    /**
     * Centred vertically between the 20-pixel top bar and 105 pixels kept for the shelf, then
     * moved by the pan.
     */
    private int getCanvasViewportY() {
        int topBarH = 20;
        int bottomShelfH = 105;
        int availableH = this.height - topBarH - bottomShelfH;
        int cvH = getCanvasViewportHeight();
        return topBarH + (availableH - cvH) / 2 + (int) panOffsetY;
    }

    /**
     * The height is fixed by the screen and the width follows the canvas aspect. At a screen
     * height of 480 with a 20 by 40 canvas, the base height is 350 * 0.85 = 297.5 and the width
     * half of that, so 148 by 297 at zoom 1.
     */
    private int getCanvasViewportWidth() {
        float baseW = (this.height - 130) * 0.85f * ((float) canvasWidth / canvasHeight);
        return (int) (baseW * zoomLevel);
    }

    /**
     * 85 percent of the screen height minus 130, times the zoom.
     */
    private int getCanvasViewportHeight() {
        float baseH = (this.height - 130) * 0.85f;
        return (int) (baseH * zoomLevel);
    }

    /**
     * The studio draws everything itself: background, canvas under a scissor, studio panels, every
     * renderable child, highlights, the context menu and tooltips, in that order so each lies over
     * the last. Compact mode uses the normal container render.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (isExpandedMode) {
            // Slots are not drawn in the studio, so no slot must count as hovered.
            this.hoveredSlot = null; // Disable vanilla tooltips!
            renderBackground(guiGraphics, mouseX, mouseY, partialTick);

            // Dark workspace background
            guiGraphics.fill(0, 0, this.width, this.height, 0xFF141722);

            // Process physical painting canvas inside scissor
            if (hasWorkpieceInInput()) {
                // The scissor keeps a zoomed or panned canvas between the sidebar, the header and
                // the shelf.
                guiGraphics.enableScissor(128, 19, this.width - 2, this.height - 114);
                renderStudioCanvas(guiGraphics, mouseX, mouseY);
                guiGraphics.disableScissor();
            }

            // Overlay the studio UI elements on top of the workspace
            renderBg(guiGraphics, partialTick, mouseX, mouseY);

            // Render standard widgets (buttons, inputs) on top
            for (net.minecraft.client.gui.components.events.GuiEventListener child : this.children()) {
                // Hidden widgets at -1000,-1000 also render here, off-screen.
                if (child instanceof net.minecraft.client.gui.components.Renderable r) {
                    r.render(guiGraphics, mouseX, mouseY, partialTick);
                }
            }

            // Custom highlights
            highlightActiveButtons(guiGraphics);

            // Render context menu on top of everything
            if (showFrameContextMenu) {
                renderFrameContextMenu(guiGraphics);
            }

            // Render tooltips explicitly last!
            renderTooltip(guiGraphics, mouseX, mouseY);
        } else {
            super.render(guiGraphics, mouseX, mouseY, partialTick);
            renderTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Outlines the current tool's button, plus the fill and symmetry buttons while those options
     * are on.
     */
    private void highlightActiveButtons(GuiGraphics g) {
        // No default: each Tool constant needs its own case.
        Button activeBtn = switch (activeTool) {
            case BRUSH -> btnPencil;
            case LINE -> btnLine;
            case CIRCLE -> btnCirc;
            case RECTANGLE -> btnRect;
            case BUCKET -> btnBucket;
            case PICKER -> btnPicker;
            case ERASER -> btnErase;
            case TEXT -> btnText;
            case MARQUEE -> btnMarquee;
            case GRADIENT -> btnGradient;
        };
        highlightButton(g, activeBtn);
        if (fillShape)
            highlightButton(g, btnFill);
        if (mirrorSymmetry)
            highlightButton(g, btnSymmetry);
    }

    /**
     * The positive x test skips widgets parked at -1000.
     */
    private void highlightButton(GuiGraphics g, Button btn) {
        if (btn != null && btn.getX() > 0) {
            g.fill(btn.getX(), btn.getY(), btn.getX() + btn.getWidth(), btn.getY() + btn.getHeight(), 0x5500E5FF);
            g.renderOutline(btn.getX() - 1, btn.getY() - 1, btn.getWidth() + 2, btn.getHeight() + 2, 0xFF00E5FF);
        }
    }

    /**
     * Slots are drawn only in the compact layout.
     */
    @Override
    protected void renderSlot(GuiGraphics guiGraphics, net.minecraft.world.inventory.Slot slot) {
        if (!isExpandedMode) {
            super.renderSlot(guiGraphics, slot);
        }
    }

    /**
     * Left empty, so the container's default title and inventory labels are not drawn; renderBg
     * draws its own.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    /**
     * Draws the zoomed frame texture, then overlays in order: the void hatch, the marquee, the
     * floating clip outline, and either the gradient preview or the shape preview, never both.
     */
    private void renderStudioCanvas(GuiGraphics g, int mouseX, int mouseY) {
        int cvX = getCanvasViewportX();
        int cvY = getCanvasViewportY();
        int cvW = getCanvasViewportWidth();
        int cvH = getCanvasViewportHeight();

        // A 2-pixel black border around the canvas.
        g.fill(cvX - 2, cvY - 2, cvX + cvW + 2, cvY + cvH + 2, 0xFF000000);

        // Update dynamic texture only if it's dirty
        if (isTextureDirty || screenDynamicTexture == null) {
            updateDynamicTexture();
        }

        // The 1:1 texture is stretched to the viewport size.
        if (screenTextureLocation != null) {
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

            g.blit(screenTextureLocation,
                    cvX, cvY,
                    0, 0,
                    cvW, cvH,
                    cvW, cvH);

            com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        }

        // Overlay cutout hatched visuals dynamically!
        if ((activeBannerCut != null && activeBannerCut != BannerCut.RECTANGLE) || cutPixelMask != null) {
            // Cell edges come from truncating x * cellW, so cells tile with no gaps: with cellW
            // 7.4, x = 1 covers screen pixels 7 to 14.
            float cellW = (float) cvW / canvasWidth;
            float cellH = (float) cvH / canvasHeight;
            for (int y = 0; y < canvasHeight; y++) {
                for (int x = 0; x < canvasWidth; x++) {
                    if (isCutPixel(x, y)) {
                        // Both edges come from the same product, so neighbouring cells share an
                        // edge.
                        int sx0 = cvX + (int) (x * cellW);
                        int sy0 = cvY + (int) (y * cellH);
                        int sx1 = cvX + (int) ((x + 1) * cellW);
                        int sy1 = cvY + (int) ((y + 1) * cellH);

                        // Checkerboard semi-transparent overlay for void cutouts
                        int maskCol = ((x + y) % 2 == 0) ? 0x88201515 : 0x66301A1A;
                        // The checker alternates two translucent reds by the parity of x + y.
                        g.fill(sx0, sy0, sx1, sy1, maskCol);
                    }
                }
            }
        }

        // Overlay Marquee Selection
        if (hasSelection && selX0 >= 0 && selY0 >= 0 && selX1 >= 0 && selY1 >= 0) {
            // Corners are normalised, so the selection may have been dragged in any direction.
            int minX = Math.min(selX0, selX1), minY = Math.min(selY0, selY1);
            int maxX = Math.max(selX0, selX1), maxY = Math.max(selY0, selY1);

            // The same scaling as the cells, so the outline sits on pixel borders.
            int sx = cvX + (int) ((float) minX / canvasWidth * cvW);
            int sy = cvY + (int) ((float) minY / canvasHeight * cvH);
            // Corners are inclusive, hence the + 1: a one-pixel selection is one cell wide.
            int sw = (int) ((float) (maxX - minX + 1) / canvasWidth * cvW);
            int sh = (int) ((float) (maxY - minY + 1) / canvasHeight * cvH);

            renderMarchingAnts(g, sx, sy, sw, sh);
        }

        // Overlay clipboard showing active moving floating items
        if (floatingClipboard != null) {
            // Only the outline is drawn here; the clip's pixels are put into the texture by
            // updateDynamicTexture.
            int fx = cvX + (int) ((float) floatingX / canvasWidth * cvW);
            int fy = cvY + (int) ((float) floatingY / canvasHeight * cvH);
            int fw = (int) ((float) floatingClipboard.getWidth() / canvasWidth * cvW);
            int fh = (int) ((float) floatingClipboard.getHeight() / canvasHeight * cvH);
            g.renderOutline(fx - 1, fy - 1, fw + 2, fh + 2, 0xFF00E5FF);
        }

        // Overlay dragging gradient tool representation
        if (isDraggingGradient && gradStartX >= 0 && gradStartY >= 0) {
            // Before the first drag event the preview falls back to the start point.
            int curX = currentMouseCanvasX >= 0 ? currentMouseCanvasX : gradStartX;
            int curY = currentMouseCanvasY >= 0 ? currentMouseCanvasY : gradStartY;

            // Bresenham line rasterization for preview
            int dx = Math.abs(curX - gradStartX);
            // Bresenham stepping from start to mouse. From (0,0) to (4,2): dx 4, dy 2, err 2,
            // visiting (0,0), (1,0), (2,1) and on.
            int dy = Math.abs(curY - gradStartY);
            int sx = (gradStartX < curX) ? 1 : -1;
            int sy = (gradStartY < curY) ? 1 : -1;
            int err = dx - dy;
            int x = gradStartX;
            int y = gradStartY;

            // Each step colours one cell by its share of the straight-line distance, and the loop
            // stops on reaching the mouse cell.
            while (true) {
                float distTotal = (float) Math.hypot(curX - gradStartX, curY - gradStartY);
                float distCur = (float) Math.hypot(x - gradStartX, y - gradStartY);
                // A zero-length line uses t = 0, so the start colour shows and there is no
                // division by zero.
                float t = distTotal > 0.001f ? Mth.clamp(distCur / distTotal, 0f, 1f) : 0f;

                // Previewed from primary to secondary colour.
                int blendCol = GradientTool.interpolateColor(selectedColor, secondaryColor, t);
                drawCanvasPixelHighlight(g, cvX, cvY, cvW, cvH, x, y, blendCol, 0);

                if (x == curX && y == curY)
                    break;

                // The doubled error decides whether x, y or both step, which keeps the line within
                // half a cell of the true line.
                int e2 = 2 * err;
                if (e2 > -dy) {
                    err -= dy;
                    x += sx;
                }
                if (e2 < dx) {
                    err += dx;
                    y += sy;
                }
            }
            // A gradient drag draws no shape preview.
            return;
        }

        // Dynamic live preview overlay for Line, Rectangle, and Circle tools!
        if (isDrawing && dragStartX >= 0 && dragStartY >= 0
                && (activeTool == Tool.LINE || activeTool == Tool.RECTANGLE || activeTool == Tool.CIRCLE)) {
            // Shape preview: the shape is drawn into a copy of the active frame, and only pixels
            // that differ from the real frame are painted over the texture.
            int curX = currentMouseCanvasX >= 0 ? currentMouseCanvasX : dragStartX;
            int curY = currentMouseCanvasY >= 0 ? currentMouseCanvasY : dragStartY;

            // The real pixels are never touched until release.
            int offset = activeFrame * (canvasWidth * canvasHeight);
            int[] previewPx = new int[canvasWidth * canvasHeight];
            System.arraycopy(canvasPixels, offset, previewPx, 0, previewPx.length);

            com.ixririo.betterbanners.util.BrushPreset preset = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
            int drawColor = activeTool == Tool.ERASER ? currentBaseColor : selectedColor;

            // The preview uses the shape calls without the cut arguments; the release in
            // mouseReleased passes them and also clears void pixels.
            if (activeTool == Tool.LINE) {
                com.ixririo.betterbanners.util.BrushEngine.drawLine(previewPx, canvasWidth, canvasHeight, dragStartX,
                        dragStartY, curX, curY, drawColor, preset);
            } else if (activeTool == Tool.RECTANGLE) {
                com.ixririo.betterbanners.util.BrushEngine.drawRect(previewPx, canvasWidth, canvasHeight, dragStartX,
                        dragStartY, curX, curY, fillShape, drawColor, preset);
            } else if (activeTool == Tool.CIRCLE) {
                com.ixririo.betterbanners.util.BrushEngine.drawCircle(previewPx, canvasWidth, canvasHeight, dragStartX,
                        dragStartY, curX, curY, fillShape, drawColor, preset);
            }

            // Draw the changed pixels scaled onto the canvas
            float cellW = (float) cvW / canvasWidth;
            // Same cell scaling as the void overlay.
            float cellH = (float) cvH / canvasHeight;
            for (int y = 0; y < canvasHeight; y++) {
                for (int x = 0; x < canvasWidth; x++) {
                    int idx = y * canvasWidth + x;
                    int col = previewPx[idx];
                    // Unchanged pixels are skipped, so the texture beneath shows through.
                    if (col != canvasPixels[offset + idx]) {
                        int sx0 = cvX + (int) (x * cellW);
                        int sy0 = cvY + (int) (y * cellH);
                        int sx1 = cvX + (int) ((x + 1) * cellW);
                        int sy1 = cvY + (int) ((y + 1) * cellH);
                        g.fill(sx0, sy0, sx1, sy1, col);
                    }
                }
            }
        }
    }

    /**
     * Fills one canvas cell with the colour made opaque; coordinates outside the canvas draw
     * nothing.
     */
    private void drawCanvasPixelHighlight(GuiGraphics g, int cvX, int cvY, int cvW, int cvH, int px, int py,
            int fillColor, int borderColor) {
        if (px >= 0 && px < canvasWidth && py >= 0 && py < canvasHeight) {
            int sx0 = cvX + (int) ((float) px / canvasWidth * cvW);
            int sy0 = cvY + (int) ((float) py / canvasHeight * cvH);
            int sx1 = cvX + (int) ((float) (px + 1) / canvasWidth * cvW);
            int sy1 = cvY + (int) ((float) (py + 1) / canvasHeight * cvH);

            // The alpha byte is forced to full, so a transparent colour still shows in the
            // preview.
            g.fill(sx0, sy0, sx1, sy1, 0xFF000000 | (fillColor & 0x00FFFFFF));
        }
    }

    private void renderMarchingAnts(GuiGraphics g, int x, int y, int w, int h) {
        // The phase steps every 150 ms through 8 values, so the two outline colours swap every 600
        // ms.
        long phase = (System.currentTimeMillis() / 150) % 8;
        int color1 = phase < 4 ? 0xFFFFFFFF : 0xFF000000;
        int color2 = phase < 4 ? 0xFF000000 : 0xFFFFFFFF;
        g.renderOutline(x, y, w, h, color1);
        g.renderOutline(x - 1, y - 1, w + 2, h + 2, color2);
    }

    /**
     * Rebuilds the canvas texture when the size changed, writes the active frame with void pixels
     * cleared and the floating clip on top, then refreshes the filmstrip strip.
     */
    private void updateDynamicTexture() {
        // A texture is created on first use and again whenever the canvas size differs from its
        // image.
        if (screenDynamicTexture == null ||
                screenDynamicTexture.getPixels() == null ||
                screenDynamicTexture.getPixels().getWidth() != canvasWidth ||
                screenDynamicTexture.getPixels().getHeight() != canvasHeight) {

            // Releasing the old texture also closes it, so no old size stays registered.
            if (screenDynamicTexture != null)
                net.minecraft.client.Minecraft.getInstance().getTextureManager().release(screenTextureLocation);
            // The new texture is registered under the same name.
            screenDynamicTexture = new net.minecraft.client.renderer.texture.DynamicTexture(canvasWidth, canvasHeight,
                    false);
            screenTextureLocation = net.minecraft.client.Minecraft.getInstance().getTextureManager()
                    .register("betterbanners_screen_canvas", screenDynamicTexture);
        }

        com.mojang.blaze3d.platform.NativeImage nativeImage = screenDynamicTexture.getPixels();
        if (nativeImage != null) {
            // Only the active frame goes into the canvas texture.
            int offset = activeFrame * (canvasWidth * canvasHeight);
            for (int y = 0; y < canvasHeight; y++) {
                for (int x = 0; x < canvasWidth; x++) {
                    int argb = canvasPixels[offset + (y * canvasWidth + x)];
                    // Void pixels show as transparent even if the array still holds a colour
                    // there.
                    if (isCutPixel(x, y)) {
                        argb = 0;
                    }

                    // ARGB is reordered with red in the lowest byte for setPixelRGBA.
                    int a = (argb >>> 24) & 0xFF, r = (argb >>> 16) & 0xFF, g = (argb >>> 8) & 0xFF, b = argb & 0xFF;
                    nativeImage.setPixelRGBA(x, y, (a << 24) | (b << 16) | (g << 8) | r);
                }
            }

            // Overlay clipboard pixels
            if (floatingClipboard != null) {
                // The clip is placed at floatingX, floatingY, skipping parts outside the canvas.
                int[] clipPx = floatingClipboard.getPixels();
                int cw = floatingClipboard.getWidth();
                int ch = floatingClipboard.getHeight();
                for (int cy = 0; cy < ch; cy++) {
                    int ty = floatingY + cy;
                    if (ty < 0 || ty >= canvasHeight)
                        continue;
                    for (int cx = 0; cx < cw; cx++) {
                        int tx = floatingX + cx;
                        if (tx < 0 || tx >= canvasWidth)
                            continue;
                        int argb = clipPx[cy * cw + cx];
                        int a = (argb >>> 24) & 0xFF, r = (argb >>> 16) & 0xFF, g = (argb >>> 8) & 0xFF, b = argb
                                & 0xFF;
                        // Transparent clip pixels leave the frame showing.
                        if (a > 0) {
                            nativeImage.setPixelRGBA(tx, ty, (a << 24) | (b << 16) | (g << 8) | r);
                        }
                    }
                }
            }

            // Upload after all writes, so a half-built image is never shown.
            screenDynamicTexture.upload();
        }

        // The strip is made once at 16 cards wide and never resized.
        if (filmstripTexture == null) {
            filmstripTexture = new net.minecraft.client.renderer.texture.DynamicTexture(16 * 34, 68, false);
            filmstripTextureLocation = net.minecraft.client.Minecraft.getInstance().getTextureManager()
                    .register("betterbanners_filmstrip", filmstripTexture);
        }

        com.mojang.blaze3d.platform.NativeImage filmImg = filmstripTexture.getPixels();
        if (filmImg != null) {
            int cardW = 34;
            int cardH = 68;
            // Cards past totalFrames keep whatever was written before; they are not drawn.
            for (int f = 0; f < totalFrames && f < 16; f++) {
                int startCardX = f * cardW;
                int offset = f * (canvasWidth * canvasHeight);
                for (int py = 0; py < cardH; py++) {
                    // Nearest-neighbour downscale: with a canvas 40 high, card row 34 reads row
                    // 20. The min keeps the index inside the last row.
                    int sy = Math.min(canvasHeight - 1, (int) (((float) py / cardH) * canvasHeight));
                    for (int px = 0; px < cardW; px++) {
                        // Same scaling across the width.
                        int sx = Math.min(canvasWidth - 1, (int) (((float) px / cardW) * canvasWidth));
                        int argb = canvasPixels[offset + (sy * canvasWidth + sx)];
                        int a = (argb >>> 24) & 0xFF, r = (argb >>> 16) & 0xFF, g = (argb >>> 8) & 0xFF, b = argb
                                & 0xFF;
                        filmImg.setPixelRGBA(startCardX + px, py, (a << 24) | (b << 16) | (g << 8) | r);
                    }
                }
            }
            // Both textures are now current.
            filmstripTexture.upload();
        }

        isTextureDirty = false;
    }

    /**
     * Clicks are tested in a fixed order and the first hit wins: the open context menu, widgets,
     * colour wheel, palette, preset list, filmstrip cards (right opens the menu, left toggles a
     * checkbox or picks and drags a card), the middle button for panning, then the canvas with the
     * active tool. In the studio every click is consumed; compact mode passes clicks to the
     * container.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Handle Popup menu click
        if (showFrameContextMenu) {
            // Any click closes the menu, whether or not it hit an entry.
            handleContextMenuClick(mouseX, mouseY);
            showFrameContextMenu = false;
            return true;
        }

        // Everything from here on applies only to the studio.
        if (isExpandedMode) {
            // Forward clicks to widgets first
            for (net.minecraft.client.gui.components.events.GuiEventListener child : this.children()) {
                // Widgets get the first chance at a click; the clicked one takes focus, which
                // keyPressed uses to route keys to it.
                if (child.mouseClicked(mouseX, mouseY, button)) {
                    this.setFocused(child);
                    if (button == 0) {
                        this.setDragging(true);
                    }
                    return true;
                }
            }

            // Check color wheel center points
            int wheelCenterX = 86;
            // Same centre and radius as renderColorWheel.
            int wheelCenterY = 116;
            int radius = 18;
            // Inside the circle the click picks a colour; outside it falls through to the next
            // test.
            double distWheel = Math.hypot(mouseX - wheelCenterX, mouseY - wheelCenterY);
            if (distWheel <= radius) {
                float dx = (float) (mouseX - wheelCenterX);
                float dy = (float) (mouseY - wheelCenterY);
                float angle = (float) Math.atan2(dy, dx);
                // The same angle-to-hue mapping as the texture, so the pick matches the pixel
                // shown.
                float hue = (angle + (float) Math.PI) / (2.0f * (float) Math.PI);
                float sat = Mth.clamp((float) distWheel / radius, 0f, 1f);

                int rgb = java.awt.Color.HSBtoRGB(hue, sat, 1.0f);
                // The picked colour is always opaque.
                int picked = 0xFF000000 | rgb;
                // A right click sets the secondary colour; any other button sets the primary and
                // updates the boxes.
                if (button == 1)
                    secondaryColor = picked;
                else {
                    selectedColor = picked;
                    updateColorBoxes(selectedColor);
                }
                return true;
            }

            // Check custom palette clicks
            int palStartX = 10;
            // Same grid numbers as renderLeftToolbar.
            int palStartY = 140;
            int swatchSize = 11;
            int swatchGap = 2;
            int cols = 8;
            int rows = 5;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    int idx = r * cols + c;
                    int sx = palStartX + c * (swatchSize + swatchGap);
                    int sy = palStartY + r * (swatchSize + swatchGap);
                    // The 2-pixel gaps between swatches are not hits.
                    if (mouseX >= sx && mouseX < sx + swatchSize && mouseY >= sy && mouseY < sy + swatchSize) {
                        // A left click on the transparent swatch selects alpha zero, shown as
                        // "#CUT".
                        if (button == 1)
                            secondaryColor = customPalette[idx];
                        else
                            updateColorBoxes(customPalette[idx]);
                        return true;
                    }
                }
            }

            // Check Sidebar Scroll Pane input inside presets list!
            int startY = hasPaintingInInput() ? 277 : 262;
            // The list position repeats renderLeftToolbar's layout and must stay in step with it.
            int listX = 10;
            int listY = startY + 66 + 13;
            int listW = 104;
            int listH = Math.max(20, height - 8 - listY);
            // The list test covers the full list box, including its scrollbar.
            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
                java.util.List<com.ixririo.betterbanners.util.BrushPreset> presets = com.ixririo.betterbanners.util.BrushManager.getPresets();
                int totalContentH = presets.size() * 16;
                int maxScroll = Math.max(0, totalContentH - listH);
                int sbW = 5;
                int sbX = listX + listW - sbW - 2;

                // A press within 2 pixels left of the bar, or on it, grabs the scrollbar, but only
                // when the content overflows.
                if (totalContentH > listH && mouseX >= sbX - 2) {
                    // Holding the flag lets mouseDragged keep scrolling until release.
                    isDraggingBrushScrollbar = true;
                    float thumbH = Math.max(8, (float) listH * listH / totalContentH);
                    float trackH = listH - 2 - thumbH;
                    if (trackH > 0 && maxScroll > 0) {
                        // The list jumps so the thumb is centred on the mouse, clamped to the
                        // ends.
                        brushListScroll = Mth.clamp(((float) mouseY - (listY + 1) - thumbH / 2) / trackH * maxScroll, 0, maxScroll);
                    }
                    return true;
                }
                // Row = (mouseY - listY - 1 + scroll) / 16: 40 pixels into the list at scroll 0
                // gives row 2.
                int clickedIdx = (int) ((mouseY - (listY + 1) + brushListScroll) / 16);
                if (clickedIdx >= 0 && clickedIdx < presets.size()) {
                    com.ixririo.betterbanners.util.BrushManager.setActivePresetIndex(clickedIdx);
                    updateSidebarBrushInputsFromActive();
                    // Picking a preset plays the UI click sound.
                    net.minecraft.client.Minecraft.getInstance().getSoundManager().play(
                            net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    return true;
                }
            }

            // Same filmstrip geometry as renderBottomFilmstrip.
            int shelfX = 130;
            int shelfY = this.height - 100;
            int startX = shelfX + 8 - filmstripScrollOffset;
            int cardW = 34;
            int cardH = 68;
            int cardY = shelfY + 14;

            // Right-clicking a card opens the menu at the mouse for that frame.
            if (button == 1) {
                for (int f = 0; f < totalFrames; f++) {
                    int cx = startX + f * (cardW + 10);
                    // The edges are inclusive, so a click exactly on the card border counts.
                    if (mouseX >= cx && mouseX <= cx + cardW && mouseY >= cardY && mouseY <= cardY + cardH) {
                        showFrameContextMenu = true;
                        contextMenuFrameIdx = f;
                        contextMenuX = (int) mouseX;
                        contextMenuY = (int) mouseY;
                        return true;
                    }
                }
            } else if (button == 0) {
                for (int f = 0; f < totalFrames; f++) {
                    int cx = startX + f * (cardW + 10);

                    // Check checkbox click!
                    if (hasCustomPatternInInput()) {
                        // The checkbox area is 12 by 12 at the card's top-right, larger than the
                        // drawn 8-pixel box. It is tested before the card, so toggling does not
                        // select the frame.
                        int cbX = cx + cardW - 12;
                        int cbY = cardY;
                        // The test sits inside the per-frame loop, so it only ever toggles the
                        // frame under the mouse.
                        if (mouseX >= cbX && mouseX <= cx + cardW && mouseY >= cbY && mouseY <= cardY + 12) {
                            if (f < patternFrameEnabled.length) {
                                patternFrameEnabled[f] = !patternFrameEnabled[f];
                                reapplyCustomPattern();
                            }
                            return true;
                        }
                    }

                    // A left press selects the frame and starts a drag; the move happens on
                    // release.
                    if (mouseX >= cx && mouseX <= cx + cardW && mouseY >= cardY && mouseY <= cardY + cardH) {
                        activeFrame = f;
                        // dragMouseX and dragMouseY place the ghost card from this press on.
                        isDraggingFrame = true;
                        draggedFrameIdx = f;
                        dragMouseX = mouseX;
                        dragMouseY = mouseY;
                        isTextureDirty = true;
                        return true;
                    }
                }
            }

            // A middle press starts panning anywhere not already claimed above.
            if (button == 2) {
                isPanning = true;
                lastMouseX = mouseX;
                lastMouseY = mouseY;
                return true;
            }

            // Canvas position and size are recomputed on every click, since zoom and pan may have
            // changed.
            int cvX = getCanvasViewportX();
            int cvY = getCanvasViewportY();
            int cvW = getCanvasViewportWidth();
            int cvH = getCanvasViewportHeight();

            // Presses off the canvas do nothing further but are still consumed below.
            if (mouseX >= cvX && mouseX < cvX + cvW && mouseY >= cvY && mouseY < cvY + cvH) {
                // Screen offset scaled into canvas pixels: with a viewport 148 wide over 20
                // pixels, 75 screen pixels in gives 10.
                int px = (int) ((mouseX - cvX) / cvW * canvasWidth);
                int py = (int) ((mouseY - cvY) / cvH * canvasHeight);
                // The clamp guards against rounding at the far edge.
                px = Mth.clamp(px, 0, canvasWidth - 1);
                py = Mth.clamp(py, 0, canvasHeight - 1);

                if (activeTool == Tool.MARQUEE) {
                    // A press inside the floating clip drags it. Starting a new selection
                    // elsewhere first stamps it, so the clip is not lost.
                    if (floatingClipboard != null && px >= floatingX && px < floatingX + floatingClipboard.getWidth()
                            && py >= floatingY && py < floatingY + floatingClipboard.getHeight()) {
                        isDraggingFloating = true;
                        dragStartX = px;
                        dragStartY = py;
                        return true;
                    }
                    if (floatingClipboard != null) {
                        stampFloatingClipboard();
                    }
                    // A new selection starts as a single pixel and grows as the mouse drags.
                    selX0 = px;
                    selY0 = py;
                    selX1 = px;
                    selY1 = py;
                    hasSelection = true;
                    return true;
                }

                // The gradient is only previewed while dragging and written on release.
                if (activeTool == Tool.GRADIENT) {
                    gradStartX = px;
                    gradStartY = py;
                    currentMouseCanvasX = px;
                    currentMouseCanvasY = py;
                    isDraggingGradient = true;
                    return true;
                }

                // The picker reads the exact ARGB, alpha included, so picking a void pixel selects
                // the transparent colour.
                if (activeTool == Tool.PICKER) {
                    int offset = activeFrame * (canvasWidth * canvasHeight);
                    updateColorBoxes(canvasPixels[offset + (py * canvasWidth + px)]);
                    // After one pick the tool returns to the brush.
                    activeTool = Tool.BRUSH;
                    return true;
                }

                // Undo is saved first, so the fill can be undone.
                if (activeTool == Tool.BUCKET) {
                    saveUndoState();
                    performFloodFill(px, py, selectedColor);
                    isTextureDirty = true;
                    syncCanvas();
                    return true;
                }

                // Text is stamped once at the clicked pixel in the primary colour, after saving
                // undo.
                if (activeTool == Tool.TEXT) {
                    saveUndoState();
                    com.ixririo.betterbanners.util.BrushEngine.stampText(canvasPixels, activeFrame * (canvasWidth * canvasHeight),
                            canvasWidth, canvasHeight, px, py, stampTextInput.getValue(), selectedColor);
                    isTextureDirty = true;
                    syncCanvas();
                    return true;
                }

                // Start continuous stroke
                saveUndoState();
                // Undo was saved once before this, so a whole drag is one undo step. Line,
                // rectangle and circle reach this point too but only record their anchor; their
                // pixels are written on release.
                isDrawing = true;
                dragStartX = px;
                dragStartY = py;
                currentMouseCanvasX = px;
                currentMouseCanvasY = py;

                // The stroke base copy and zeroed alpha buffer are set up before the first dab.
                int offset = activeFrame * (canvasWidth * canvasHeight);
                int frameSize = canvasWidth * canvasHeight;
                strokeBasePixels = Arrays.copyOfRange(canvasPixels, offset, offset + frameSize);
                // The alpha buffer is reused across strokes unless the frame size changed.
                if (strokeAlpha == null || strokeAlpha.length != frameSize) {
                    strokeAlpha = new float[frameSize];
                }
                Arrays.fill(strokeAlpha, 0f);

                // Brush and eraser paint at once on press, with the mirrored dab if symmetry is
                // on.
                if (activeTool == Tool.BRUSH || activeTool == Tool.ERASER) {
                    applyBrushAt(px, py);
                    if (mirrorSymmetry) {
                        // The mirror column is canvasWidth - 1 - px: on a width of 20, column 3
                        // mirrors to 16.
                        applyBrushAt(canvasWidth - 1 - px, py);
                    }
                }
                return true;
            }
        }
        // The studio consumes every click, so container slot handling never runs in this layout.
        if (isExpandedMode)
            return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Entries are 14-pixel bands from 4 pixels below the menu top: Copy 4 to 17, Paste 18 to 31,
     * Duplicate 32 to 45, Flip Horizontal 46 to 59, Flip Vertical 60 to 73, Delete 74 to 87.
     * Clicks outside the menu width do nothing.
     */
    private void handleContextMenuClick(double mouseX, double mouseY) {
        int menuW = 110;
        int mx = Math.min(contextMenuX, this.width - menuW - 10);
        // The same position clamp as renderFrameContextMenu, so bands match what was drawn.
        int my = Math.min(contextMenuY, this.height - 88 - 10);

        if (mouseX >= mx && mouseX <= mx + menuW) {
            int relY = (int) (mouseY - my);
            // Copy changes no pixels, so it saves no undo step.
            if (relY >= 4 && relY < 18) {
                // Copy
                int frameSize = canvasWidth * canvasHeight;
                // Copy takes one full frame from the menu's frame.
                frameClipboard = new int[frameSize];
                System.arraycopy(canvasPixels, contextMenuFrameIdx * frameSize, frameClipboard, 0, frameSize);
            } else if (relY >= 18 && relY < 32) {
                // Paste
                if (frameClipboard != null) {
                    // Paste overwrites the target frame and can be undone.
                    saveUndoState();
                    int frameSize = canvasWidth * canvasHeight;
                    System.arraycopy(frameClipboard, 0, canvasPixels, contextMenuFrameIdx * frameSize, frameSize);
                    isTextureDirty = true;
                    syncCanvas();
                }
            } else if (relY >= 32 && relY < 46) {
                // Duplicate
                duplicateFrame(contextMenuFrameIdx);
            } else if (relY >= 46 && relY < 60) {
                // Flip Horiz
                saveUndoState();
                // Undo is saved here because the flip methods do not save it.
                flipFrameHorizontal(contextMenuFrameIdx);
            } else if (relY >= 60 && relY < 74) {
                // Flip Vert
                saveUndoState();
                // Vertical flip, undo saved first the same way.
                flipFrameVertical(contextMenuFrameIdx);
            } else if (relY >= 74 && relY < 88) {
                // Delete
                activeFrame = contextMenuFrameIdx;
                // Delete acts on the active frame, so the menu's frame is made active first.
                deleteActiveFrame();
            }
        }
    }

    /**
     * Swaps each pixel with its mirror on the same row. With a width of 5, columns 0 and 4 swap, 1
     * and 3 swap, and 2 stays.
     */
    private void flipFrameHorizontal(int fIdx) {
        int offset = fIdx * (canvasWidth * canvasHeight);
        for (int y = 0; y < canvasHeight; y++) {
            // Only the left half is walked, so each pair swaps once.
            for (int x = 0; x < canvasWidth / 2; x++) {
                int left = offset + y * canvasWidth + x;
                int right = offset + y * canvasWidth + (canvasWidth - 1 - x);
                int tmp = canvasPixels[left];
                canvasPixels[left] = canvasPixels[right];
                canvasPixels[right] = tmp;
            }
        }
        isTextureDirty = true;
        syncCanvas();
    }

    /**
     * Swaps rows top to bottom; the middle row of an odd height stays.
     */
    private void flipFrameVertical(int fIdx) {
        int offset = fIdx * (canvasWidth * canvasHeight);
        for (int y = 0; y < canvasHeight / 2; y++) {
            for (int x = 0; x < canvasWidth; x++) {
                int top = offset + y * canvasWidth + x;
                int bot = offset + (canvasHeight - 1 - y) * canvasWidth + x;
                int tmp = canvasPixels[top];
                canvasPixels[top] = canvasPixels[bot];
                canvasPixels[bot] = tmp;
            }
        }
        isTextureDirty = true;
        syncCanvas();
    }

    /**
     * Writes the floating clip into the active frame at its position, skipping transparent clip
     * pixels and parts outside the canvas, then clears both the clip and the selection.
     */
    private void stampFloatingClipboard() {
        if (floatingClipboard == null)
            return;
        // Undo is saved before writing, so the stamp can be undone.
        saveUndoState();
        int offset = activeFrame * (canvasWidth * canvasHeight);
        int[] clipPx = floatingClipboard.getPixels();
        int cw = floatingClipboard.getWidth();
        int ch = floatingClipboard.getHeight();

        for (int cy = 0; cy < ch; cy++) {
            int ty = floatingY + cy;
            if (ty < 0 || ty >= canvasHeight)
                continue;
            for (int cx = 0; cx < cw; cx++) {
                int tx = floatingX + cx;
                if (tx < 0 || tx >= canvasWidth)
                    continue;
                int argb = clipPx[cy * cw + cx];
                // Only pixels with some alpha are written; transparent clip pixels keep the
                // frame's own.
                if (((argb >>> 24) & 0xFF) > 0) {
                    canvasPixels[offset + ty * canvasWidth + tx] = argb;
                }
            }
        }
        // Once stamped, the clip no longer floats.
        floatingClipboard = null;
        hasSelection = false;
        isTextureDirty = true;
        syncCanvas();
    }

    /**
     * Paints one dab of the active preset at a canvas point into the active frame. The eraser
     * paints the base colour rather than transparency.
     */
    private void applyBrushAt(int cx, int cy) {
        // A dab centred on a void pixel paints nothing.
        if (isCutPixel(cx, cy)) {
            return;
        }
        int offset = activeFrame * (canvasWidth * canvasHeight);
        com.ixririo.betterbanners.util.BrushPreset preset = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
        int color = activeTool == Tool.ERASER ? currentBaseColor : selectedColor;
        // The stroke base copy and alpha buffer are shared across the whole stroke.
        com.ixririo.betterbanners.util.BrushEngine.applyBrushStroke(canvasPixels, offset, strokeBasePixels, strokeAlpha, canvasWidth, canvasHeight, cx, cy, color, preset, activeBannerCut, cutPixelMask);

        // Void pixels in the square around the dab, reaching the preset's size in every direction,
        // are zeroed again so no paint is left in the void. With size 3 that is a 7 by 7 square.
        if ((activeBannerCut != null && activeBannerCut != BannerCut.RECTANGLE) || cutPixelMask != null) {
            // Without a preset the square has a reach of 1 pixel.
            int rad = preset != null ? preset.getSize() : 1;
            for (int dy = -rad; dy <= rad; dy++) {
                int py = cy + dy;
                if (py < 0 || py >= canvasHeight)
                    continue;
                for (int dx = -rad; dx <= rad; dx++) {
                    int px = cx + dx;
                    if (px < 0 || px >= canvasWidth)
                        continue;
                    // Pixels outside the canvas were skipped above, so only in-range void pixels
                    // are zeroed.
                    if (isCutPixel(px, py)) {
                        canvasPixels[offset + py * canvasWidth + px] = 0;
                    }
                }
            }
        }
        isTextureDirty = true;
    }

    /**
     * Four-way breadth-first fill of the region matching the start pixel's exact ARGB; void pixels
     * and canvas edges stop it. No tolerance is applied, so a pixel one step off in any channel
     * counts as a border.
     */
    private void performFloodFill(int startX, int startY, int targetNewColor) {
        if (startX < 0 || startX >= canvasWidth || startY < 0 || startY >= canvasHeight)
            return;

        // A fill starting in the void does nothing.
        if (isCutPixel(startX, startY))
            return;

        int offset = activeFrame * (canvasWidth * canvasHeight);
        int oldColor = canvasPixels[offset + (startY * canvasWidth + startX)];
        // If the new colour equals the old one, filled pixels would still match and be queued
        // again without end, so the fill stops here.
        if (oldColor == targetNewColor)
            return;

        // Each pixel is recoloured when queued, so it can no longer match and is queued at most
        // once.
        Queue<int[]> queue = new ArrayDeque<>();
        queue.add(new int[] { startX, startY });
        canvasPixels[offset + (startY * canvasWidth + startX)] = targetNewColor;

        while (!queue.isEmpty()) {
            int[] pt = queue.poll();
            int cx = pt[0], cy = pt[1];
            // Right, left, down and up; diagonals do not connect.
            int[][] dirs = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
            for (int[] d : dirs) {
                int nx = cx + d[0], ny = cy + d[1];
                // Edges are checked before the array is read, and void pixels count as walls.
                if (nx >= 0 && nx < canvasWidth && ny >= 0 && ny < canvasHeight && !isCutPixel(nx, ny)
                        && canvasPixels[offset + ny * canvasWidth + nx] == oldColor) {
                    canvasPixels[offset + ny * canvasWidth + nx] = targetNewColor;
                    queue.add(new int[] { nx, ny });
                }
            }
        }
    }

    /**
     * Drags go first to the scrollbar, then panning, then a frame card drag, then the canvas. In
     * the studio every drag is consumed; compact mode passes them to the container.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Repeats the list geometry from renderLeftToolbar.
        if (isDraggingBrushScrollbar) {
            int startY = hasPaintingInInput() ? 277 : 262;
            int listY = startY + 66 + 13;
            int listH = Math.max(20, height - 8 - listY);
            int totalContentH = com.ixririo.betterbanners.util.BrushManager.getPresets().size() * 16;
            int maxScroll = Math.max(0, totalContentH - listH);
            // thumbH divides by totalContentH; the scrollbar is only grabbed when presets
            // overflow, so it is above zero then.
            float thumbH = Math.max(8, (float) listH * listH / totalContentH);
            float trackH = listH - 2 - thumbH;
            if (trackH > 0 && maxScroll > 0) {
                // Mouse movement is scaled from track pixels to content pixels: with a 50-pixel
                // track and maxScroll 100, a 5-pixel drag scrolls 10.
                brushListScroll = Mth.clamp(brushListScroll + (float) (dragY / trackH) * maxScroll, 0, maxScroll);
            }
            return true;
        }

        // Panning moves the canvas by the mouse movement, in screen pixels.
        if (isPanning) {
            panOffsetX += (float) dragX;
            panOffsetY += (float) dragY;
            return true;
        }

        // A card drag only moves the ghost; the frames change on release.
        if (isDraggingFrame) {
            dragMouseX = mouseX;
            dragMouseY = mouseY;
            return true;
        }

        // Canvas drags are only handled in the studio.
        if (isExpandedMode) {
            int cvX = getCanvasViewportX();
            int cvY = getCanvasViewportY();
            int cvW = getCanvasViewportWidth();
            int cvH = getCanvasViewportHeight();

            // Screen to canvas mapping as in mouseClicked.
            int px = (int) ((mouseX - cvX) / cvW * canvasWidth);
            int py = (int) ((mouseY - cvY) / cvH * canvasHeight);
            // Clamping keeps a drag that leaves the canvas on the nearest edge pixel.
            px = Mth.clamp(px, 0, canvasWidth - 1);
            py = Mth.clamp(py, 0, canvasHeight - 1);
            currentMouseCanvasX = px;
            currentMouseCanvasY = py;

            // A floating clip moves by as many cells as the mouse since the last drag event.
            if (isDraggingFloating) {
                // dragStartX and dragStartY move along, so each event moves the clip by the cells
                // crossed since the last one.
                floatingX += px - dragStartX;
                floatingY += py - dragStartY;
                dragStartX = px;
                dragStartY = py;
                isTextureDirty = true;
                return true;
            }

            // The marquee moves only its second corner; the anchor stays.
            if (activeTool == Tool.MARQUEE && hasSelection) {
                selX1 = px;
                selY1 = py;
                return true;
            }

            // The gradient only tracks the mouse for its preview; nothing is written until
            // release.
            if (isDraggingGradient) {
                return true;
            }

            // Only brush and eraser paint during a drag; shapes only update the preview position
            // set above.
            if (isDrawing) {
                // Bresenham from the last painted point to the current one, so fast moves leave no
                // gaps between dabs.
                if (activeTool == Tool.BRUSH || activeTool == Tool.ERASER) {
                    int dx = Math.abs(px - dragStartX);
                    int dy = Math.abs(py - dragStartY);
                    int sx = dragStartX < px ? 1 : -1;
                    int sy = dragStartY < py ? 1 : -1;
                    int err = dx - dy;
                    int currX = dragStartX;
                    int currY = dragStartY;
                    // Every cell on the line gets a dab, and a mirrored one when symmetry is on;
                    // the loop ends on the current cell.
                    while (true) {
                        applyBrushAt(currX, currY);
                        if (mirrorSymmetry)
                            applyBrushAt(canvasWidth - 1 - currX, currY);
                        if (currX == px && currY == py)
                            break;
                        int e2 = 2 * err;
                        if (e2 > -dy) {
                            err -= dy;
                            currX += sx;
                        }
                        if (e2 < dx) {
                            err += dx;
                            currY += sy;
                        }
                    }
                    // The current cell becomes the start of the next segment. The canvas is synced
                    // on release, not on every drag event.
                    dragStartX = px;
                    dragStartY = py;
                    isTextureDirty = true;
                }
                return true;
            }
        }
        if (isExpandedMode)
            return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends every drag. A card drop reorders frames, a gradient drag writes the gradient, a shape
     * drag writes the shape, and any stroke or shape syncs once here.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Panning, scrollbar and floating clip drags end on any button release.
        isPanning = false;
        // These end on any release before the other cases are checked.
        isDraggingBrushScrollbar = false;
        isDraggingFloating = false;

        // A frame card dropped on another card moves its frame there.
        if (isDraggingFrame) {
            isDraggingFrame = false;
            // Same card geometry as renderBottomFilmstrip: 34 by 68 cards at a 44-pixel pitch.
            int startX = 130 + 8 - filmstripScrollOffset, cardY = this.height - 100 + 14;
            // Cards are 10 pixels apart, so at most one contains the mouse; dropping on the
            // dragged card itself changes nothing.
            for (int f = 0; f < totalFrames; f++) {
                int cx = startX + f * (34 + 10);
                // A drop between cards or off the shelf leaves the frames in place.
                if (mouseX >= cx && mouseX <= cx + 34 && mouseY >= cardY && mouseY <= cardY + 68)
                    reorderFrame(draggedFrameIdx, f);
            }
            // The index is reset whether or not a move happened.
            draggedFrameIdx = -1;
            return true;
        }

        // The gradient end is taken from the release position rather than the last drag position.
        if (isDraggingGradient && gradStartX >= 0 && gradStartY >= 0) {
            int cvX = getCanvasViewportX();
            int cvY = getCanvasViewportY();
            int cvW = getCanvasViewportWidth();
            int cvH = getCanvasViewportHeight();

            // The same clamped mapping from screen to canvas pixels.
            int px = Mth.clamp((int) (((float) mouseX - cvX) / cvW * canvasWidth), 0, canvasWidth - 1);
            int py = Mth.clamp((int) (((float) mouseY - cvY) / cvH * canvasHeight), 0, canvasHeight - 1);

            // Undo is saved just before writing, so it covers the gradient alone.
            saveUndoState();
            int offset = activeFrame * (canvasWidth * canvasHeight);
            int[] framePx = new int[canvasWidth * canvasHeight];
            System.arraycopy(canvasPixels, offset, framePx, 0, framePx.length);

            // With a selection the gradient stays inside its rectangle; without one it covers the
            // whole frame.
            int minX = hasSelection ? Math.min(selX0, selX1) : 0;
            int minY = hasSelection ? Math.min(selY0, selY1) : 0;
            int maxX = hasSelection ? Math.max(selX0, selX1) : canvasWidth - 1;
            int maxY = hasSelection ? Math.max(selY0, selY1) : canvasHeight - 1;

            // The type was chosen by the last press of the gradient button.
            if (gradientType == GradientTool.Type.LINEAR) {
                GradientTool.applyLinearGradient(framePx, canvasWidth, canvasHeight, gradStartX, gradStartY, px, py,
                        selectedColor, secondaryColor, gradientDither, minX, minY, maxX, maxY);
            } else {
                GradientTool.applyRadialGradient(framePx, canvasWidth, canvasHeight, gradStartX, gradStartY, px, py,
                        selectedColor, secondaryColor, gradientDither, minX, minY, maxX, maxY);
            }

            // The gradient is drawn on a copy, then copied back into the active frame.
            System.arraycopy(framePx, 0, canvasPixels, offset, framePx.length);
            // All gradient drag state goes back to its idle values.
            isDraggingGradient = false;
            gradStartX = -1;
            gradStartY = -1;
            currentMouseCanvasX = -1;
            currentMouseCanvasY = -1;
            isTextureDirty = true;
            syncCanvas();
            return true;
        }

        // Brush and eraser pixels were written while dragging; shapes are written now, from the
        // anchor to the release point.
        if (isDrawing) {
            // The eraser has no branch here, so only line, rectangle and circle write on release.
            if (activeTool == Tool.LINE || activeTool == Tool.RECTANGLE || activeTool == Tool.CIRCLE) {
                int cvX = getCanvasViewportX();
                int cvY = getCanvasViewportY();
                int cvW = getCanvasViewportWidth();
                int cvH = getCanvasViewportHeight();

                // The end point is the release position mapped into the canvas.
                int px = Mth.clamp((int) (((float) mouseX - cvX) / cvW * canvasWidth), 0, canvasWidth - 1);
                int py = Mth.clamp((int) (((float) mouseY - cvY) / cvH * canvasHeight), 0, canvasHeight - 1);
                int offset = activeFrame * (canvasWidth * canvasHeight);

                // The shape is drawn into a copy of the active frame.
                int[] framePx = new int[canvasWidth * canvasHeight];
                System.arraycopy(canvasPixels, offset, framePx, 0, framePx.length);

                com.ixririo.betterbanners.util.BrushPreset preset = com.ixririo.betterbanners.util.BrushManager.getActivePreset();

                // These calls pass the cut shape and mask, unlike the preview calls.
                if (activeTool == Tool.LINE) {
                    com.ixririo.betterbanners.util.BrushEngine.drawLine(framePx, canvasWidth, canvasHeight, dragStartX,
                            dragStartY, px, py, selectedColor, preset, activeBannerCut, cutPixelMask);
                } else if (activeTool == Tool.RECTANGLE) {
                    com.ixririo.betterbanners.util.BrushEngine.drawRect(framePx, canvasWidth, canvasHeight, dragStartX,
                            dragStartY, px, py, fillShape, selectedColor, preset, activeBannerCut, cutPixelMask);
                } else if (activeTool == Tool.CIRCLE) {
                    com.ixririo.betterbanners.util.BrushEngine.drawCircle(framePx, canvasWidth, canvasHeight, dragStartX,
                            dragStartY, px, py, fillShape, selectedColor, preset, activeBannerCut, cutPixelMask);
                }

                // Apply cutout cropping
                if ((activeBannerCut != null && activeBannerCut != BannerCut.RECTANGLE) || cutPixelMask != null) {
                    // Void pixels are cleared after drawing, in case the shape reached into them.
                    for (int y = 0; y < canvasHeight; y++) {
                        for (int x = 0; x < canvasWidth; x++) {
                            if (isCutPixel(x, y)) {
                                framePx[y * canvasWidth + x] = 0; // Transparent void
                            }
                        }
                    }
                }

                // The finished shape replaces the active frame.
                System.arraycopy(framePx, 0, canvasPixels, offset, framePx.length);
                isTextureDirty = true;
            }
            // Stroke state is cleared for the next press.
            isDrawing = false;
            currentMouseCanvasX = -1;
            currentMouseCanvasY = -1;
            // The base copy is dropped; the alpha buffer is kept and zeroed for reuse.
            strokeBasePixels = null;
            if (strokeAlpha != null) {
                java.util.Arrays.fill(strokeAlpha, 0f);
            }
            // One sync per stroke or shape, rather than one per drag event.
            syncCanvas();
        }
        // The studio consumes every release.
        if (isExpandedMode)
            return true;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * In the studio the wheel scrolls the preset list when over it, the filmstrip when over the
     * shelf, and otherwise zooms the canvas.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isExpandedMode) {
            // The same list geometry as renderLeftToolbar.
            int startY = hasPaintingInInput() ? 277 : 262;
            int listX = 10;
            int listY = startY + 66 + 13;
            int listW = 104;
            int listH = Math.max(20, height - 8 - listY);

            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
                int totalContentH = com.ixririo.betterbanners.util.BrushManager.getPresets().size() * 16;
                int maxScroll = Math.max(0, totalContentH - listH);
                // One notch scrolls the list by one 16-pixel row.
                brushListScroll = Mth.clamp(brushListScroll - (float) scrollY * 16f, 0, maxScroll);
                return true;
            }

            int shelfY = this.height - 100;
            int shelfH = 96;
            // The shelf band spans its full 96-pixel height.
            if (mouseY >= shelfY && mouseY <= shelfY + shelfH) {
                // The scroll limit is the total card width at 44 pixels each less the shelf's
                // width: 20 frames on a 640-wide screen give 880 - 488 = 392.
                int maxScroll = Math.max(0, totalFrames * 44 - (this.width - 136 - 16));
                // One notch moves the filmstrip 30 pixels, held between 0 and the limit.
                filmstripScrollOffset = Math.max(0, Math.min(maxScroll, filmstripScrollOffset - (int) (scrollY * 30)));
                return true;
            }
            // Elsewhere a notch zooms by 0.15, within zoomBy's limits.
            zoomBy((float) scrollY * 0.15f);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Each tick runs the input reload check, refreshes the sidebar when the active preset index
     * has changed, for example from the preset screen, and advances playback.
     */
    @Override
    public void containerTick() {
        super.containerTick();
        // Reloads only when a slot stack differs from the last loaded copy.
        checkAndLoadInputCanvas();

        // Only a changed index triggers a refresh; edits to the same preset from elsewhere are not
        // picked up here.
        if (com.ixririo.betterbanners.util.BrushManager.getActivePresetIndex() != lastActivePresetIndex) {
            lastActivePresetIndex = com.ixririo.betterbanners.util.BrushManager.getActivePresetIndex();
            updateSidebarBrushInputsFromActive();
        }

        // Playback needs more than one frame.
        if (isPlaying && totalFrames > 1) {
            long now = System.currentTimeMillis();
            // Playback uses the wall clock rather than counting ticks: at 10 ticks per frame, one
            // frame every 500 ms.
            if (now - lastAnimTick >= frameTicks * 50L) {
                switchFrame(1);
                lastAnimTick = now;
            }
        }
    }

    /**
     * Key handling order is: focused text box, focused widget, Ctrl shortcuts, floating clip keys,
     * delete, Esc, then the studio's tool letters. While a clip floats, H, V, R and Enter act on
     * it before the tool letters, so R rotates the clip rather than picking the rectangle tool.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While a text box has focus, keys other than Esc go straight to it and stop there, so
        // typing letters neither switches tools nor closes the screen on the inventory key (E).
        if (this.getFocused() instanceof EditBox editBox && editBox.isFocused() && keyCode != org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            // The key is handed to the box and consumed whatever the box does with it.
            editBox.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        // Enter stamps a floating clip, even when a clicked button still holds the focus.
        if (this.getFocused() != null && (floatingClipboard == null || keyCode != org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER)
                && this.getFocused().keyPressed(keyCode, scanCode, modifiers)) {
            // A widget that handled the key ends the processing here.
            return true;
        }
        // Ctrl keybindings
        if ((modifiers & org.lwjgl.glfw.GLFW.GLFW_MOD_CONTROL) != 0) {
            // Ctrl shortcuts work in both layouts.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_Z) {
                performUndo();
                return true;
            } // CTRL+Z
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_Y) {
                performRedo();
                return true;
            } // CTRL+Y
            // Ctrl+D duplicates the active frame, up to 16 frames.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_D) {
                duplicateFrame(activeFrame);
                return true;
            } // CTRL+D
            // Copy and cut keep the clip held, with its source corner; nothing floats until Ctrl+V.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_C && hasSelection) { // CTRL+C
                // Copy reads the active frame; the two selection corners are passed in drag order.
                int offset = activeFrame * (canvasWidth * canvasHeight);
                int[] framePx = new int[canvasWidth * canvasHeight];
                System.arraycopy(canvasPixels, offset, framePx, 0, framePx.length);
                // The clip is held, not floated; nothing shows on the canvas until Ctrl+V.
                heldClip = ClipboardSelection.copyFrom(framePx, canvasWidth, canvasHeight, selX0, selY0, selX1, selY1);
                // The source's top-left corner is remembered for pasting when nothing is selected.
                heldX = Math.min(selX0, selX1);
                heldY = Math.min(selY0, selY1);
                return true;
            }
            // Cut copies the clip first, then saves undo and fills the selection with the base
            // colour, not with transparency.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_X && hasSelection) { // CTRL+X
                int offset = activeFrame * (canvasWidth * canvasHeight);
                int[] framePx = new int[canvasWidth * canvasHeight];
                System.arraycopy(canvasPixels, offset, framePx, 0, framePx.length);
                heldClip = ClipboardSelection.copyFrom(framePx, canvasWidth, canvasHeight, selX0, selY0, selX1, selY1);
                heldX = Math.min(selX0, selX1);
                heldY = Math.min(selY0, selY1);
                // Undo comes after the copy but before the wipe, so undo restores the wiped
                // pixels.
                saveUndoState();
                int minX = Math.min(selX0, selX1), minY = Math.min(selY0, selY1);
                int maxX = Math.max(selX0, selX1), maxY = Math.max(selY0, selY1);
                for (int y = minY; y <= maxY; y++) {
                    for (int x = minX; x <= maxX; x++) {
                        // Both corners are inclusive, so a 2 by 2 selection wipes 4 pixels.
                        canvasPixels[offset + y * canvasWidth + x] = currentBaseColor;
                    }
                }
                isTextureDirty = true;
                syncCanvas();
                return true;
            }
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_V && heldClip != null) { // CTRL+V
                // Pasting floats a copy of the held clip at the selection's top-left corner, or at
                // the clip's source corner when nothing is selected. The held clip stays.
                floatingClipboard = new ClipboardSelection(heldClip.getWidth(), heldClip.getHeight(), heldClip.getPixels());
                // Pasting does not save undo; the stamp later does.
                floatingX = hasSelection ? Math.min(selX0, selX1) : heldX;
                floatingY = hasSelection ? Math.min(selY0, selY1) : heldY;
                isTextureDirty = true;
                return true;
            }
        }

        // Floating clipboard hotkeys
        if (floatingClipboard != null) {
            // H flips the floating clip left to right.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_H) { // H - Flip horizontal
                floatingClipboard.flipHorizontal();
                isTextureDirty = true;
                return true;
            }
            // V flips the floating clip top to bottom.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_V) { // V - Flip vertical
                floatingClipboard.flipVertical();
                isTextureDirty = true;
                return true;
            }
            // R rotates the floating clip by 90 degrees.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_R) { // R - Rotate 90 degrees
                floatingClipboard.rotate90();
                isTextureDirty = true;
                return true;
            }
            // Enter stamps the clip; the focused-widget check above lets Enter through while a
            // clip floats.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER) { // ENTER - Stamp onto canvas
                stampFloatingClipboard();
                return true;
            }
        }

        // Delete / Backspace to wipe selection
        if ((keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) && hasSelection) {
            // Delete or Backspace fills the selection with the base colour, after saving undo.
            saveUndoState();
            int offset = activeFrame * (canvasWidth * canvasHeight);
            int minX = Math.min(selX0, selX1), minY = Math.min(selY0, selY1);
            int maxX = Math.max(selX0, selX1), maxY = Math.max(selY0, selY1);
            for (int y = minY; y <= maxY; y++) {
                for (int x = minX; x <= maxX; x++) {
                    // The whole inclusive rectangle is filled in the active frame.
                    canvasPixels[offset + y * canvasWidth + x] = currentBaseColor;
                }
            }
            isTextureDirty = true;
            syncCanvas();
            return true;
        }

        // Drawing tool shortcuts
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) { // ESC key
            // The first Esc drops a floating clip unstamped, the next clears the selection, and a
            // further one goes on to super.keyPressed.
            if (floatingClipboard != null) {
                floatingClipboard = null;
                isTextureDirty = true;
                return true;
            }
            // Clearing the selection keeps all pixels.
            if (hasSelection) {
                hasSelection = false;
                isTextureDirty = true;
                return true;
            }
        }
        // Tool shortcuts belong to the studio; in compact mode keys go on to the container, so the
        // inventory key still closes the screen.
        if (!isExpandedMode)
            return super.keyPressed(keyCode, scanCode, modifiers);
        // Tool letters are only reached in the studio, since compact mode returned above.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_B) {
            activeTool = Tool.BRUSH;
            return true;
        } // B
        // E picks the eraser here; in the compact layout the key goes to the container instead.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_E) {
            activeTool = Tool.ERASER;
            return true;
        } // E
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_G) {
            activeTool = Tool.BUCKET;
            return true;
        } // G
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_I) {
            activeTool = Tool.PICKER;
            return true;
        } // I
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_L) {
            activeTool = Tool.LINE;
            return true;
        } // L
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_R) {
            activeTool = Tool.RECTANGLE;
            return true;
        } // R
        // C picks the circle tool; with Ctrl held and a selection, C was taken above as copy.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_C) {
            activeTool = Tool.CIRCLE;
            return true;
        } // C
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_T) {
            activeTool = Tool.TEXT;
            return true;
        } // T
        // S picks the marquee tool.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_S) {
            activeTool = Tool.MARQUEE;
            return true;
        } // S
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_U) {
            activeTool = Tool.GRADIENT;
            return true;
        } // U
        // M presses the symmetry button rather than flipping the flag, so its label changes too.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_M) {
            btnSymmetry.onPress();
            return true;
        } // M
        // Unhandled keys go on to the container screen.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Labels for the four redstone modes; any value other than 1, 2 or 3 shows as continuous.
     */
    private String getRedstoneModeName(int mode) {
        return switch (mode) {
            case 1 -> "⚡ Pulse";
            case 2 -> "⚡ When Powered";
            case 3 -> "⚡ When Unpowered";
            default -> "⚡ Continuous";
        };
    }

    /**
     * Clears void pixels in every frame, then sends a copy of the canvas to the server and gives
     * the same data to the client menu. Nothing is sent while there is no player.
     */
    private void syncCanvas() {
        if (minecraft != null && minecraft.player != null) {
            // Void pixels are cleared before sending, so the stored canvas holds transparency
            // there even if an edit painted into them.
            if ((activeBannerCut != null && activeBannerCut != BannerCut.RECTANGLE) || cutPixelMask != null) {
                // Every frame is cleaned, not only the active one.
                int frameSize = canvasWidth * canvasHeight;
                for (int f = 0; f < totalFrames; f++) {
                    int offset = f * frameSize;
                    for (int y = 0; y < canvasHeight; y++) {
                        for (int x = 0; x < canvasWidth; x++) {
                            if (isCutPixel(x, y)) {
                                canvasPixels[offset + y * canvasWidth + x] = 0;
                            }
                        }
                    }
                }
            }

            // The pixel array is copied, so later edits here do not change the data sent. The
            // unnamed trailing arguments are fixed values that no field of this screen supplies.
            com.ixririo.betterbanners.component.CanvasData data = new com.ixririo.betterbanners.component.CanvasData(
                    activeTier, canvasWidth, canvasHeight, java.util.Arrays.copyOf(canvasPixels, canvasPixels.length),
                    false, totalFrames, frameTicks, false,
                    isPingPong, redstoneMode,
                    0, 0, 0, 40);
            // The server receives the whole canvas, all frames, in one payload.
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.ixririo.betterbanners.network.ModPayloads.ServerboundUpdateCanvasPayload(data));
            // The client menu keeps the edits too, so a pattern put in later is laid over them
            // and checkAndLoadInputCanvas reloads the painting rather than the opening canvas.
            this.menu.updateOutputCanvas(data);
        }
    }

    /**
     * Snaps a line end to the nearest multiple of 45 degrees around the start, keeping its length.
     * From (0,0) to (10,3) the angle rounds to 0 and the length 10.44 gives (10,0); from (0,0) to
     * (5,4) it rounds to 45 degrees and the length 6.40 gives (5,5).
     */
    public static int[] getSnappedLineEndpoint(int x0, int y0, int x1, int y1) {
        int dx = x1 - x0;
        int dy = y1 - y0;
        // A zero-length line has no angle, so it returns the end unchanged.
        if (dx == 0 && dy == 0)
            return new int[] { x1, y1 };

        double angle = Math.atan2(dy, dx);
        // The angle is divided into eighths of a turn and rounded to the nearest one.
        double snapAngle = Math.round(angle / (Math.PI / 4.0)) * (Math.PI / 4.0);
        double dist = Math.hypot(dx, dy);

        // Start point plus the same distance along the snapped angle, rounded to whole pixels.
        int snappedX = (int) Math.round(x0 + Math.cos(snapAngle) * dist);
        int snappedY = (int) Math.round(y0 + Math.sin(snapAngle) * dist);
        return new int[] { snappedX, snappedY };
    }

    @Override
    public void removed() {
        // Released on every way the screen goes (closed by the player or the server, or replaced);
        // both are built again when it shows once more.
        if (screenDynamicTexture != null) {
            // Both textures are released and their fields nulled, so the next render creates them
            // anew.
            minecraft.getTextureManager().release(screenTextureLocation);
            screenDynamicTexture = null;
        }
        if (filmstripTexture != null) {
            minecraft.getTextureManager().release(filmstripTextureLocation);
            filmstripTexture = null;
        }
        // The container's own cleanup runs after the textures are released.
        super.removed();
    }
}
