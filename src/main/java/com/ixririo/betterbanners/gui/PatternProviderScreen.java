/*
 * Client screen that edits a banner pattern as an ARGB pixel canvas, either in a compact container
 * panel or in a full-window studio. Mouse and key handlers change canvasPixels through
 * BrushEngine, GradientTool, ClipboardSelection and a local flood fill. Before each edit they push
 * a canvas copy for undo. After it they set isTextureDirty so the next frame re-uploads the
 * texture, and finished edits call syncCanvas to send the canvas and its name to the server. Each
 * container tick, checkAndLoadInputPattern reloads the canvas when the first two slots change.
 * Brush settings live in BrushManager's active preset, which the sidebar reads and writes
 * directly.
 */
package com.ixririo.betterbanners.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.network.ModPayloads;
import com.ixririo.betterbanners.util.ClipboardSelection;
import com.ixririo.betterbanners.util.GradientTool;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds all editor state per screen instance; only the colour-wheel texture is static and shared.
 * In compact mode the mouse handlers fall through to the container screen. In studio mode they
 * return true for anything they don't use, so the container never sees those clicks, drags or
 * releases.
 */
public class PatternProviderScreen extends AbstractContainerScreen<PatternProviderMenu> {

    /**
     * Tools are chosen by button or hotkey, and activeTool decides which branch mouseClicked,
     * mouseDragged and mouseReleased take. highlightActiveButtons switches over these constants
     * with no default, so a new constant needs a case there or the class won't compile.
     */
    public enum Tool {
        BRUSH, LINE, CIRCLE, RECTANGLE, BUCKET, PICKER, ERASER, TEXT, MARQUEE, GRADIENT
    }

    /**
     * Starts as BRUSH; the picker sets it back to BRUSH after sampling one pixel.
     */
    private Tool activeTool = Tool.BRUSH;
    /**
     * Passed to BrushEngine.drawRect and drawCircle both for the drag preview and for the
     * committed shape; btnFill toggles it and shows Full or Edge.
     */
    private boolean fillShape = true;
    /**
     * When set, every brush and eraser dab is repeated at the mirrored column canvasWidth - 1 - x;
     * on the default 20-wide canvas column 3 mirrors to 16. Shapes, fills, text and gradients are
     * not mirrored.
     */
    private boolean mirrorSymmetry = false;

    /**
     * Colours are ARGB ints; a zero alpha byte is shown as #VOID in the hex box and is what the
     * Void button and transparent swatch select.
     */
    private int selectedColor = 0xFF000000;
    /**
     * Set by right-clicks on the wheel or palette; besides its swatch it is read only as the far
     * colour of gradients and their preview.
     */
    private int secondaryColor = 0x00000000;

    /**
     * Canvas size in pixels; replaced whenever checkAndLoadInputPattern loads a pattern, a banner
     * canvas or a tier-sized blank.
     */
    private int canvasWidth = 20;
    private int canvasHeight = 40;
    /**
     * Row-major ARGB pixels at index y * canvasWidth + x, length canvasWidth * canvasHeight; undo
     * and redo swap this reference for stored snapshots.
     */
    private int[] canvasPixels;

    /**
     * Copies of the slot contents last loaded; ItemStack.matches against them detects a change
     * each tick, so the canvas reloads only when a slot changes.
     */
    private ItemStack lastLoadedInput = ItemStack.EMPTY;
    private ItemStack lastLoadedBanner = ItemStack.EMPTY;

    /**
     * Selection corners are canvas pixels in drag order, not sorted; readers take min and max, and
     * both corners are inclusive.
     */
    private boolean hasSelection = false;
    private int selX0 = -1, selY0 = -1;
    private int selX1 = -1, selY1 = -1;

    /**
     * A pasted clip shown over the canvas at floatingX/Y but not yet written into canvasPixels;
     * Enter or a marquee press outside it stamps it, Esc drops it. Its origin can go negative
     * after a drag, and drawing clips it to the canvas.
     */
    private ClipboardSelection floatingClipboard = null;
    private int floatingX = 0;
    private int floatingY = 0;
    /**
     * True from a marquee press inside the floating clip until any mouse release.
     */
    private boolean isDraggingFloating = false;

    // The clip Ctrl+C or Ctrl+X keeps, with the corner it came from; Ctrl+V floats a copy of it.
    private ClipboardSelection heldClipboard = null;
    private int heldX = 0, heldY = 0;

    /**
     * btnGradient flips this between LINEAR and RADIAL on each press; mouseReleased calls the
     * matching GradientTool method.
     */
    private GradientTool.Type gradientType = GradientTool.Type.LINEAR;
    /**
     * Passed through to both GradientTool calls.
     */
    private boolean gradientDither = true;
    /**
     * Gradient anchor in canvas pixels, -1 when no gradient drag is running; the preview and the
     * release both require it to be non-negative.
     */
    private int gradStartX = -1, gradStartY = -1;
    private boolean isDraggingGradient = false;

    /**
     * Per-screen GPU copy of canvasPixels; rebuilt when the canvas size changes and released in
     * removed().
     */
    private DynamicTexture screenDynamicTexture = null;
    private ResourceLocation screenTextureLocation = null;
    /**
     * Set by every change to the canvas or floating clip; renderStudioCanvas re-uploads the
     * texture only while it is set, and updateDynamicTexture clears it.
     */
    private boolean isTextureDirty = true;

    /**
     * Shared by all instances and built once by initColorWheelTexture; removed() leaves it
     * registered for later screens.
     */
    private static DynamicTexture colorWheelTexture = null;
    private static ResourceLocation colorWheelLocation = null;

    /**
     * Full canvas snapshots, newest first because push adds at the head. saveUndoState drops the
     * oldest past MAX_UNDO, so at most 40 are kept, each canvasWidth * canvasHeight ints.
     */
    private final java.util.Deque<int[]> undoStack = new java.util.ArrayDeque<>();
    private final java.util.Deque<int[]> redoStack = new java.util.ArrayDeque<>();
    private static final int MAX_UNDO = 40;

    // Fullscreen / Expanded Mode Controls
    private boolean isExpandedMode = false;
    /**
     * Multiplies the fitted viewport size; zoomBy keeps it within 0.5 to 4.0.
     */
    private float zoomLevel = 1.0F; // 1.0 = default fit
    /**
     * Screen-pixel offsets added to the centred viewport origin; changed by middle-button drags
     * and zeroed by resetZoom.
     */
    private float panOffsetX = 0.0F;
    private float panOffsetY = 0.0F;
    private boolean isPanning = false;
    private double lastMouseX = 0.0;
    private double lastMouseY = 0.0;

    // Widgets
    private Button btnPencil, btnLine, btnCirc, btnRect, btnBucket, btnPicker, btnErase, btnText, btnMarquee, btnGradient, btnBrushPresets, btnFill, btnSymmetry, brushMinus, brushPlus, btnUndo, btnRedo, btnTransp, btnExportPng, btnOpenStudio;
    /**
     * Its text is the name syncCanvas sends; init keeps the old text when it rebuilds the box.
     */
    private EditBox patternNameInput;
    private EditBox hexInput, rInput, gInput, bInput, stampTextInput;
    /**
     * Set while code writes the colour boxes, so their responders don't parse the text being
     * written back and overwrite selectedColor.
     */
    private boolean isUpdatingColorText = false;

    private Button expandButton;
    private Button btnZoomIn, btnZoomOut, btnZoomReset;

    // Custom Brush Settings inputs (Studio mode sidebar)
    private EditBox brushSizeInput, brushOpacityInput, brushSoftnessInput;
    private Button btnBrushSizeMinus, btnBrushSizePlus;
    private Button btnBrushOpacityMinus, btnBrushOpacityPlus;
    private Button btnBrushSoftnessMinus, btnBrushSoftnessPlus;
    private Button btnBrushModeMinus, btnBrushMode, btnBrushModePlus;
    /**
     * The same guard for the brush fields: updateSidebarBrushInputsFromActive writes them without
     * their responders writing rounded values back into the preset.
     */
    private boolean isUpdatingBrushInputs = false;

    // Custom brush presets sidebar scrolling state
    private float brushListScroll = 0.0F;
    private boolean isDraggingBrushScrollbar = false;
    /**
     * Preset index last shown in the sidebar; -1 forces a refresh on the first tick, and any later
     * change of the active index refreshes the fields.
     */
    private int lastActivePresetIndex = -1;

    // Drawing dragging state
    private boolean isDrawing = false;
    /**
     * dragStartX/Y is the press point for shapes, the last painted point for brush strokes, or the
     * grab offset inside a floating clip.
     */
    private int dragStartX = -1, dragStartY = -1;
    /**
     * Canvas pixel under the pointer, -1 when outside the viewport; the shape and gradient
     * previews fall back to their start point then.
     */
    private int currentMouseCanvasX = -1, currentMouseCanvasY = -1;

    // Stroke tracking buffers
    private int[] strokeBasePixels = null;
    /**
     * Per-stroke buffers handed to BrushEngine.applyBrushStroke: strokeBasePixels is the canvas as
     * it was at the press, and strokeAlpha holds one float per pixel starting at zero. Both are
     * reset on release.
     */
    private float[] strokeAlpha = null;

    /**
     * Forty colours for the sidebar's 8 by 5 grid, row by row; the zero-alpha entry is drawn as a
     * hollow box and picks the transparent colour.
     */
    private static final int[] DEFAULT_PALETTE = {
        0xFFFFFFFF, 0xFFE0E0E0, 0xFF9E9E9E, 0xFF616161, 0xFF37474F, 0xFF212121, 0xFF000000, 0x00000000,
        0xFFFF8A80, 0xFFFF5252, 0xFFFF1744, 0xFFD50000, 0xFF880E4F, 0xFFFF4081, 0xFFFF80AB, 0xFFFF6D00,
        0xFFFFD600, 0xFFFFAB00, 0xFFFF9100, 0xFFF57F17, 0xFFE65100, 0xFF8D6E63, 0xFF5D4037, 0xFF3E2723,
        0xFFAEEA00, 0xFF76FF03, 0xFF00E676, 0xFF00C853, 0xFF1B5E20, 0xFF00E5FF, 0xFF00B0FF, 0xFF2979FF,
        0xFF80D8FF, 0xFF40C4FF, 0xFF0091EA, 0xFF304FFE, 0xFF651FFF, 0xFF7C4DFF, 0xFFB388FF, 0xFFEA80FC
    };

    /**
     * A per-screen copy of DEFAULT_PALETTE that the swatch grid draws and picks from; entries are
     * indexed idx = r * 8 + c.
     */
    private final int[] customPalette = Arrays.copyOf(DEFAULT_PALETTE, 40);

    /**
     * 176 by 166 is the compact panel renderBg draws; the 20 by 40 transparent canvas shows until
     * checkAndLoadInputPattern loads from the slots.
     */
    public PatternProviderScreen(PatternProviderMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.canvasPixels = new int[canvasWidth * canvasHeight];
        Arrays.fill(canvasPixels, 0x00000000);
    }

    @Override
    protected void init() {
        super.init();
        // Builds the shared wheel texture on the first call; later calls find it and return.
        initColorWheelTexture();

        btnPencil = addRenderableWidget(Button.builder(Component.literal("Pen"), b -> activeTool = Tool.BRUSH).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Brush Tool [B]"))).build());
        btnLine = addRenderableWidget(Button.builder(Component.literal("Line"), b -> activeTool = Tool.LINE).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Line Tool [L]"))).build());
        btnCirc = addRenderableWidget(Button.builder(Component.literal("Circ"), b -> activeTool = Tool.CIRCLE).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Circle Tool [C]"))).build());
        btnRect = addRenderableWidget(Button.builder(Component.literal("Rect"), b -> activeTool = Tool.RECTANGLE).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Rectangle Tool [R]"))).build());
        btnBucket = addRenderableWidget(Button.builder(Component.literal("Fill"), b -> activeTool = Tool.BUCKET).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Flood Fill Bucket [G]"))).build());
        btnPicker = addRenderableWidget(Button.builder(Component.literal("Pick"), b -> activeTool = Tool.PICKER).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Color Eyedropper [I]"))).build());
        btnErase = addRenderableWidget(Button.builder(Component.literal("Del"), b -> activeTool = Tool.ERASER).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Eraser (Transparent) [E]"))).build());
        btnText = addRenderableWidget(Button.builder(Component.literal("Text"), b -> activeTool = Tool.TEXT).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Text Stamp [T]"))).build());
        btnMarquee = addRenderableWidget(Button.builder(Component.literal("Select"), b -> activeTool = Tool.MARQUEE).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Marquee Selection [S] (Ctrl+C, Ctrl+V)"))).build());
        // Each press both selects the gradient tool and flips the type, so the first press from
        // the default LINEAR gives RADIAL; the U hotkey selects the tool without flipping.
        btnGradient = addRenderableWidget(Button.builder(Component.literal("Grad"), b -> {
            activeTool = Tool.GRADIENT;
            gradientType = (gradientType == GradientTool.Type.LINEAR) ? GradientTool.Type.RADIAL : GradientTool.Type.LINEAR;
            b.setTooltip(Tooltip.create(Component.literal("Gradient Tool (" + gradientType.getDisplayName() + ")")));
        }).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Gradient Tool (Linear/Radial) [U]"))).build());
        // Replaces this screen and passes this instance along; the tick poll of the active preset
        // index refreshes the sidebar once this screen shows again.
        btnBrushPresets = addRenderableWidget(Button.builder(Component.literal("Brushes"), b -> minecraft.setScreen(new BrushPresetsScreen(this))).bounds(0, 0, 48, 16).tooltip(Tooltip.create(Component.literal("Open Brush Presets & Blending Studio"))).build());

        // Label and flag flip together; init reads fillShape, so a rebuild shows the current
        // label.
        btnFill = addRenderableWidget(Button.builder(Component.literal(fillShape ? "Full" : "Edge"), b -> {
            fillShape = !fillShape;
            b.setMessage(Component.literal(fillShape ? "Full" : "Edge"));
        }).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Shape Mode: Full Fill / Outline Edge"))).build());

        // Same pattern as the fill button; the M hotkey presses this button, so both stay in step.
        btnSymmetry = addRenderableWidget(Button.builder(Component.literal(mirrorSymmetry ? "Sym" : "Off"), b -> {
            mirrorSymmetry = !mirrorSymmetry;
            b.setMessage(Component.literal(mirrorSymmetry ? "Sym" : "Off"));
        }).bounds(0, 0, 24, 16).tooltip(Tooltip.create(Component.literal("Mirror Symmetry [M]"))).build());

        // Both compact buttons go through changeBrushSize to the active preset, clamped to 1..32.
        brushMinus = addRenderableWidget(Button.builder(Component.literal("-"), b -> changeBrushSize(-1)).bounds(0, 0, 14, 16).tooltip(Tooltip.create(Component.literal("Decrease Brush Size"))).build());
        brushPlus = addRenderableWidget(Button.builder(Component.literal("+"), b -> changeBrushSize(1)).bounds(0, 0, 14, 16).tooltip(Tooltip.create(Component.literal("Increase Brush Size"))).build());

        btnUndo = addRenderableWidget(Button.builder(Component.literal("Undo"), b -> performUndo()).bounds(0, 0, 24, 14).tooltip(Tooltip.create(Component.literal("Undo [Ctrl+Z]"))).build());
        btnRedo = addRenderableWidget(Button.builder(Component.literal("Redo"), b -> performRedo()).bounds(0, 0, 24, 14).tooltip(Tooltip.create(Component.literal("Redo [Ctrl+Y]"))).build());
        // Selects the zero colour as primary, so later brush, shape, bucket and text tools are
        // given a transparent colour.
        btnTransp = addRenderableWidget(Button.builder(Component.literal("Void"), b -> {
            updateColorBoxes(0x00000000);
            if (hexInput != null) hexInput.setValue("#VOID");
        }).bounds(0, 0, 24, 14).tooltip(Tooltip.create(Component.literal("Transparent Pass-Through Void [X]"))).build());

        btnExportPng = addRenderableWidget(Button.builder(Component.literal("PNG"), b -> exportBannerToPng()).bounds(0, 0, 24, 14).tooltip(Tooltip.create(Component.literal("Export Artwork to PNG"))).build());

        // Seven characters fit # plus six hex digits; onHexInputChanged only acts on exactly that
        // length.
        hexInput = new EditBox(font, 0, 0, 102, 14, Component.literal("#Hex"));
        hexInput.setValue("#000000");
        hexInput.setMaxLength(7);
        hexInput.setResponder(this::onHexInputChanged);
        addRenderableWidget(hexInput);

        // Each RGB box re-parses all three on any edit; three digits allow up to 999, which
        // onRgbInputChanged clamps to 255.
        rInput = new EditBox(font, 0, 0, 32, 14, Component.literal("R"));
        rInput.setValue("0");
        rInput.setMaxLength(3);
        rInput.setResponder(text -> onRgbInputChanged());
        addRenderableWidget(rInput);

        gInput = new EditBox(font, 0, 0, 32, 14, Component.literal("G"));
        gInput.setValue("0");
        gInput.setMaxLength(3);
        gInput.setResponder(text -> onRgbInputChanged());
        addRenderableWidget(gInput);

        bInput = new EditBox(font, 0, 0, 32, 14, Component.literal("B"));
        bInput.setValue("0");
        bInput.setMaxLength(3);
        bInput.setResponder(text -> onRgbInputChanged());
        addRenderableWidget(bInput);
        // A re-init (a resize, or back from the presets screen) shows the colour still in use.
        updateColorBoxes(selectedColor);

        stampTextInput = new EditBox(font, 0, 0, 102, 14, Component.literal("Text"));
        stampTextInput.setValue("Pattern");
        stampTextInput.setMaxLength(14);
        addRenderableWidget(stampTextInput);

        // Keeps the name typed before a re-init, because the old box is discarded along with the
        // other widgets.
        String name = patternNameInput != null ? patternNameInput.getValue() : "My Custom Pattern";
        patternNameInput = new EditBox(font, 0, 0, 102, 14, Component.literal("Name"));
        patternNameInput.setValue(name);
        patternNameInput.setMaxLength(32);
        // Any edit to the name sends the whole canvas again with the new name.
        patternNameInput.setResponder(text -> syncCanvas());
        addRenderableWidget(patternNameInput);

        // Custom Brush inputs for Sidebar panel
        brushSizeInput = new EditBox(font, 0, 0, 42, 14, Component.literal("Size"));
        // Four characters suffice for sizes up to 32; the responder strips non-digits, so text
        // like 12px still applies.
        brushSizeInput.setMaxLength(4);
        brushSizeInput.setResponder(this::onBrushSizeInputChanged);
        addRenderableWidget(brushSizeInput);
        btnBrushSizeMinus = addRenderableWidget(net.minecraft.client.gui.components.Button.builder(Component.literal("-"), b -> changeWorkingBrushSize(-1)).bounds(0, 0, 14, 14).build());
        btnBrushSizePlus = addRenderableWidget(net.minecraft.client.gui.components.Button.builder(Component.literal("+"), b -> changeWorkingBrushSize(1)).bounds(0, 0, 14, 14).build());

        brushOpacityInput = new EditBox(font, 0, 0, 42, 14, Component.literal("Opacity"));
        // Five characters fit the 100% text written back by updateSidebarBrushInputsFromActive.
        brushOpacityInput.setMaxLength(5);
        brushOpacityInput.setResponder(this::onBrushOpacityInputChanged);
        addRenderableWidget(brushOpacityInput);
        btnBrushOpacityMinus = addRenderableWidget(net.minecraft.client.gui.components.Button.builder(Component.literal("-"), b -> changeWorkingBrushOpacity(-10)).bounds(0, 0, 14, 14).build());
        btnBrushOpacityPlus = addRenderableWidget(net.minecraft.client.gui.components.Button.builder(Component.literal("+"), b -> changeWorkingBrushOpacity(10)).bounds(0, 0, 14, 14).build());

        brushSoftnessInput = new EditBox(font, 0, 0, 42, 14, Component.literal("Softness"));
        brushSoftnessInput.setMaxLength(5);
        brushSoftnessInput.setResponder(this::onBrushSoftnessInputChanged);
        addRenderableWidget(brushSoftnessInput);
        btnBrushSoftnessMinus = addRenderableWidget(net.minecraft.client.gui.components.Button.builder(Component.literal("-"), b -> changeWorkingBrushSoftness(-10)).bounds(0, 0, 14, 14).build());
        btnBrushSoftnessPlus = addRenderableWidget(net.minecraft.client.gui.components.Button.builder(Component.literal("+"), b -> changeWorkingBrushSoftness(10)).bounds(0, 0, 14, 14).build());

        // Minus steps back through the blend modes; both the label button and plus step forward,
        // wrapping at either end.
        btnBrushModeMinus = addRenderableWidget(net.minecraft.client.gui.components.Button.builder(Component.literal("-"), b -> cycleWorkingBrushMode(-1)).bounds(0, 0, 14, 14).build());
        btnBrushMode = addRenderableWidget(net.minecraft.client.gui.components.Button.builder(Component.literal("Normal"), b -> cycleWorkingBrushMode(1)).bounds(0, 0, 42, 14).build());
        btnBrushModePlus = addRenderableWidget(net.minecraft.client.gui.components.Button.builder(Component.literal("+"), b -> cycleWorkingBrushMode(1)).bounds(0, 0, 14, 14).build());

        // Fills the brush fields from the active preset while the guard flag keeps their
        // responders from writing back.
        updateSidebarBrushInputsFromActive();

        // The only widget placed on screen in compact mode; it and the Compact button both call
        // toggleExpandedMode.
        btnOpenStudio = addRenderableWidget(net.minecraft.client.gui.components.Button.builder(Component.literal("Edit Pattern"), b -> toggleExpandedMode())
                .bounds(0, 0, 80, 24)
                .tooltip(Tooltip.create(Component.literal("Open Full-Screen Pattern Studio")))
                .build());

        // Buttons step zoom by 0.25, and the mouse wheel by 0.15 per notch, both within zoomBy's
        // 0.5..4.0 range.
        btnZoomOut = addRenderableWidget(Button.builder(Component.literal("-"), b -> zoomBy(-0.25F)).bounds(0, 0, 16, 12).tooltip(Tooltip.create(Component.literal("Zoom Out"))).build());
        btnZoomIn = addRenderableWidget(Button.builder(Component.literal("+"), b -> zoomBy(0.25F)).bounds(0, 0, 16, 12).tooltip(Tooltip.create(Component.literal("Zoom In"))).build());
        btnZoomReset = addRenderableWidget(Button.builder(Component.literal("Reset"), b -> resetZoom()).bounds(0, 0, 32, 12).tooltip(Tooltip.create(Component.literal("Reset View"))).build());
        expandButton = addRenderableWidget(Button.builder(Component.literal("Compact"), b -> toggleExpandedMode()).bounds(0, 0, 56, 12).tooltip(Tooltip.create(Component.literal("Return to Workbench"))).build());

        // Places every widget for the current mode; without it all would stay stacked at the
        // origin.
        updateWidgetPositions();
        // A rebuild forces the next studio frame to upload the canvas again.
        isTextureDirty = true;
    }

    /**
     * Paints a 36 by 36 hue and saturation disc: the angle around the centre gives hue, distance
     * gives saturation, brightness is full, and pixels past the radius stay transparent.
     * mouseClicked applies the same formulas to the pointer, so a click returns the colour drawn
     * under it. For dx = -18, dy = 0, atan2 is π, hue is (π + π) / 2π = 1.0 and saturation 18 / 18
     * = 1.
     */
    private static void initColorWheelTexture() {
        if (colorWheelTexture == null) {
            int radius = 18;
            int size = radius * 2;
            colorWheelTexture = new net.minecraft.client.renderer.texture.DynamicTexture(size, size, false);
            NativeImage img = colorWheelTexture.getPixels();
            for (int dy = -radius; dy < radius; dy++) {
                for (int dx = -radius; dx < radius; dx++) {
                    float dist = (float) Math.sqrt(dx * dx + dy * dy);
                    int px = dx + radius;
                    int py = dy + radius;
                    if (dist <= radius) {
                        float angle = (float) Math.atan2(dy, dx);
                        float hue = (angle + (float) Math.PI) / (2.0F * (float) Math.PI);
                        float sat = dist / radius;
                        int rgb = java.awt.Color.HSBtoRGB(hue, sat, 1.0F);
                        int r = (rgb >> 16) & 255;
                        int g = (rgb >> 8) & 255;
                        int b = rgb & 255;
                        // HSBtoRGB returns 0xAARRGGBB; red moves to the low byte and blue to bits
                        // 16–23, the same swap updateDynamicTexture makes before setPixelRGBA.
                        img.setPixelRGBA(px, py, 0xFF000000 | (b << 16) | (g << 8) | r);
                    } else {
                        img.setPixelRGBA(px, py, 0x00000000);
                    }
                }
            }
            // The pixels are written on the CPU side and must be uploaded before the registered
            // location is drawn.
            colorWheelTexture.upload();
            // register returns the location renderColorWheel blits; while it is null the wheel is
            // not drawn.
            colorWheelLocation = Minecraft.getInstance().getTextureManager().register("betterbanners_color_wheel", colorWheelTexture);
        }
    }

    /**
     * Writes the active preset's size, opacity as a percentage of 255, softness and blend mode
     * into the sidebar; opacity 128 shows as round(128 * 100 / 255) = 50%. The flag is held during
     * the writes because setValue runs the responders, which would otherwise store the rounded
     * values back into the preset.
     */
    private void updateSidebarBrushInputsFromActive() {
        com.ixririo.betterbanners.util.BrushPreset working = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
        isUpdatingBrushInputs = true;
        if (brushSizeInput != null) {
            brushSizeInput.setValue(String.valueOf(working.getSize()));
        }
        if (brushOpacityInput != null) {
            int pct = (int) Math.round(working.getOpacity() * 100.0 / 255.0);
            brushOpacityInput.setValue(pct + "%");
        }
        if (brushSoftnessInput != null) {
            brushSoftnessInput.setValue(working.getSoftness() + "%");
        }
        if (btnBrushMode != null) {
            btnBrushMode.setMessage(Component.literal(working.getBlendMode().getDisplayName()));
            btnBrushMode.setTooltip(net.minecraft.client.gui.components.Tooltip.create(Component.literal(working.getBlendMode().getDescription())));
        }
        isUpdatingBrushInputs = false;
    }

    /**
     * Steps through BlendMode.values() with wraparound; adding modes.length before the modulo
     * makes a step back from index 0 land on the last mode instead of a negative index.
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
     * Changes the active preset in place, clamped to 1..32, then rewrites the sidebar so the field
     * matches.
     */
    private void changeWorkingBrushSize(int delta) {
        com.ixririo.betterbanners.util.BrushPreset working = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
        working.setSize(net.minecraft.util.Mth.clamp(working.getSize() + delta, 1, 32));
        updateSidebarBrushInputsFromActive();
    }

    /**
     * Steps in whole percent and converts back to 0..255: from 128 (50%) a +10 step gives 60% and
     * round(60 * 255 / 100) = 153. The percentage is clamped to 0..100 before converting.
     */
    private void changeWorkingBrushOpacity(int deltaPct) {
        com.ixririo.betterbanners.util.BrushPreset working = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
        int curPct = (int) Math.round(working.getOpacity() * 100.0 / 255.0);
        int newPct = net.minecraft.util.Mth.clamp(curPct + deltaPct, 0, 100);
        working.setOpacity((int) Math.round(newPct * 255.0 / 100.0));
        updateSidebarBrushInputsFromActive();
    }

    /**
     * Softness is stored as a plain 0..100 percentage, so no conversion is needed.
     */
    private void changeWorkingBrushSoftness(int deltaSoft) {
        com.ixririo.betterbanners.util.BrushPreset working = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
        working.setSoftness(net.minecraft.util.Mth.clamp(working.getSoftness() + deltaSoft, 0, 100));
        updateSidebarBrushInputsFromActive();
    }

    /**
     * Keeps only the digits, so 12px reads as 12 and 99 clamps to 32; text with no digits leaves
     * the preset unchanged.
     */
    private void onBrushSizeInputChanged(String text) {
        if (isUpdatingBrushInputs) return;
        try {
            String clean = text.replaceAll("[^0-9]", "");
            if (!clean.isEmpty()) {
                int val = Integer.parseInt(clean);
                com.ixririo.betterbanners.util.BrushManager.getActivePreset().setSize(net.minecraft.util.Mth.clamp(val, 1, 32));
            }
        } catch (NumberFormatException ignored) {}
    }

    /**
     * The typed value is a percentage: 50 or 50% gives round(50 * 255 / 100) = 128, since 127.5
     * rounds up, and anything over 100 clamps to 100.
     */
    private void onBrushOpacityInputChanged(String text) {
        if (isUpdatingBrushInputs) return;
        try {
            String clean = text.replaceAll("[^0-9]", "");
            if (!clean.isEmpty()) {
                int pct = net.minecraft.util.Mth.clamp(Integer.parseInt(clean), 0, 100);
                com.ixririo.betterbanners.util.BrushManager.getActivePreset().setOpacity((int) Math.round(pct * 255.0 / 100.0));
            }
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Stored as typed after clamping to 0..100, the same scale the field shows.
     */
    private void onBrushSoftnessInputChanged(String text) {
        if (isUpdatingBrushInputs) return;
        try {
            String clean = text.replaceAll("[^0-9]", "");
            if (!clean.isEmpty()) {
                int soft = net.minecraft.util.Mth.clamp(Integer.parseInt(clean), 0, 100);
                com.ixririo.betterbanners.util.BrushManager.getActivePreset().setSoftness(soft);
            }
        } catch (NumberFormatException ignored) {}
    }

    /**
     * The compact brush buttons share the sidebar's size logic and clamp.
     */
    private void changeBrushSize(int delta) {
        changeWorkingBrushSize(delta);
    }

    /**
     * Each switch returns zoom and pan to the fitted view before moving the widgets for the new
     * mode.
     */
    private void toggleExpandedMode() {
        isExpandedMode = !isExpandedMode;
        resetZoom();
        updateWidgetPositions();
    }

    /**
     * Clamped at both ends, so 4.0 plus a step stays 4.0 and 0.5 minus a step stays 0.5.
     */
    private void zoomBy(float delta) {
        zoomLevel = net.minecraft.util.Mth.clamp(zoomLevel + delta, 0.5F, 4.0F);
    }

    private void resetZoom() {
        zoomLevel = 1.0F;
        panOffsetX = 0.0F;
        panOffsetY = 0.0F;
    }

    /**
     * Compact mode parks every studio widget off screen and puts the studio button inside the
     * panel relative to leftPos/topPos. Studio mode hides that button and lays the rest out in
     * fixed screen coordinates, tool rows 17 pixels apart, with the zoom and Compact buttons
     * anchored to the right edge. The brush rows start at 277, the startY renderLeftToolbar uses
     * for their labels.
     */
    private void updateWidgetPositions() {
        if (!isExpandedMode) {
            int x = this.leftPos;
            int y = this.topPos;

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
            hideWidget(patternNameInput);
            hideWidget(btnZoomOut);
            hideWidget(btnZoomIn);
            hideWidget(btnZoomReset);
            hideWidget(expandButton);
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

            if (btnOpenStudio != null) {
                // Sits in the panel between the slot column at x + 15 and the arrow at x + 124.
                btnOpenStudio.setPosition(x + 44, y + 36);
                btnOpenStudio.setWidth(74);
                btnOpenStudio.setHeight(20);
            }
        } else {
            hideWidget(btnOpenStudio);
            int toolX = 4; 
            if (btnPencil != null) { btnPencil.setPosition(toolX + 6, 22); btnPencil.setWidth(24); }
            if (btnLine != null) { btnLine.setPosition(toolX + 32, 22); btnLine.setWidth(24); }
            if (btnCirc != null) { btnCirc.setPosition(toolX + 58, 22); btnCirc.setWidth(24); }
            if (btnRect != null) { btnRect.setPosition(toolX + 84, 22); btnRect.setWidth(24); }

            if (btnBucket != null) { btnBucket.setPosition(toolX + 6, 39); btnBucket.setWidth(24); }
            if (btnPicker != null) { btnPicker.setPosition(toolX + 32, 39); btnPicker.setWidth(24); }
            if (btnErase != null) { btnErase.setPosition(toolX + 58, 39); btnErase.setWidth(24); }
            if (btnText != null) { btnText.setPosition(toolX + 84, 39); btnText.setWidth(24); }

            if (btnMarquee != null) { btnMarquee.setPosition(toolX + 6, 56); btnMarquee.setWidth(24); }
            if (btnGradient != null) { btnGradient.setPosition(toolX + 32, 56); btnGradient.setWidth(24); }
            if (btnBrushPresets != null) { btnBrushPresets.setPosition(toolX + 58, 56); btnBrushPresets.setWidth(50); }
            
            if (btnFill != null) { btnFill.setPosition(toolX + 6, 73); btnFill.setWidth(24); }
            if (btnSymmetry != null) { btnSymmetry.setPosition(toolX + 32, 73); btnSymmetry.setWidth(24); }
            
            if (brushMinus != null) { brushMinus.setPosition(toolX + 58, 73); brushMinus.setWidth(16); }
            if (brushPlus != null) { brushPlus.setPosition(toolX + 76, 73); brushPlus.setWidth(16); }

            if (hexInput != null) {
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

            if (btnUndo != null) { btnUndo.setPosition(toolX + 6, 225); btnUndo.setWidth(24); btnUndo.setHeight(14); }
            if (btnRedo != null) { btnRedo.setPosition(toolX + 32, 225); btnRedo.setWidth(24); btnRedo.setHeight(14); }
            if (btnTransp != null) { btnTransp.setPosition(toolX + 58, 225); btnTransp.setWidth(24); btnTransp.setHeight(14); }
            if (btnExportPng != null) { btnExportPng.setPosition(toolX + 84, 225); btnExportPng.setWidth(24); btnExportPng.setHeight(14); }

            if (stampTextInput != null) {
                stampTextInput.setPosition(toolX + 6, 242);
                stampTextInput.setWidth(103);
                stampTextInput.setHeight(14);
            }
            if (patternNameInput != null) {
                patternNameInput.setPosition(toolX + 6, 259);
                patternNameInput.setWidth(103);
                patternNameInput.setHeight(14);
            }

            int startY = 277;
            if (btnBrushSizeMinus != null) { btnBrushSizeMinus.setPosition(40, startY); btnBrushSizeMinus.setWidth(14); btnBrushSizeMinus.setHeight(14); }
            if (brushSizeInput != null) { brushSizeInput.setPosition(56, startY); brushSizeInput.setWidth(42); brushSizeInput.setHeight(14); }
            if (btnBrushSizePlus != null) { btnBrushSizePlus.setPosition(100, startY); btnBrushSizePlus.setWidth(14); btnBrushSizePlus.setHeight(14); }

            if (btnBrushOpacityMinus != null) { btnBrushOpacityMinus.setPosition(40, startY + 16); btnBrushOpacityMinus.setWidth(14); btnBrushOpacityMinus.setHeight(14); }
            if (brushOpacityInput != null) { brushOpacityInput.setPosition(56, startY + 16); brushOpacityInput.setWidth(42); brushOpacityInput.setHeight(14); }
            if (btnBrushOpacityPlus != null) { btnBrushOpacityPlus.setPosition(100, startY + 16); btnBrushOpacityPlus.setWidth(14); btnBrushOpacityPlus.setHeight(14); }

            if (btnBrushSoftnessMinus != null) { btnBrushSoftnessMinus.setPosition(40, startY + 32); btnBrushSoftnessMinus.setWidth(14); btnBrushSoftnessMinus.setHeight(14); }
            if (brushSoftnessInput != null) { brushSoftnessInput.setPosition(56, startY + 32); brushSoftnessInput.setWidth(42); brushSoftnessInput.setHeight(14); }
            if (btnBrushSoftnessPlus != null) { btnBrushSoftnessPlus.setPosition(100, startY + 32); btnBrushSoftnessPlus.setWidth(14); btnBrushSoftnessPlus.setHeight(14); }

            if (btnBrushModeMinus != null) { btnBrushModeMinus.setPosition(40, startY + 48); btnBrushModeMinus.setWidth(14); btnBrushModeMinus.setHeight(14); }
            if (btnBrushMode != null) { btnBrushMode.setPosition(56, startY + 48); btnBrushMode.setWidth(42); btnBrushMode.setHeight(14); }
            if (btnBrushModePlus != null) { btnBrushModePlus.setPosition(100, startY + 48); btnBrushModePlus.setWidth(14); btnBrushModePlus.setHeight(14); }

            // Anchored from this.width; a resize runs init, which places them again against the
            // new width.
            if (btnZoomOut != null) { btnZoomOut.setPosition(this.width - 146, 4); }
            if (btnZoomIn != null) { btnZoomIn.setPosition(this.width - 128, 4); }
            if (btnZoomReset != null) { btnZoomReset.setPosition(this.width - 110, 4); }

            if (expandButton != null) {
                expandButton.setPosition(this.width - 64, 4);
            }
        }
    }

    /**
     * Hides by moving the widget to (-1000, -1000) rather than changing its visibility; render
     * still draws it there, out of view, and highlightButton skips any button whose x is not
     * positive. Non-widget arguments, null included, are ignored.
     */
    private void hideWidget(Object widget) {
        if (widget instanceof net.minecraft.client.gui.components.AbstractWidget aw) {
            aw.setPosition(-1000, -1000);
        }
    }

    /**
     * Called before each change: it pushes a copy of the current canvas, drops the oldest copy
     * past 40, and clears redo because a new edit ends the redo branch.
     */
    private void saveUndoState() {
        undoStack.push(Arrays.copyOf(canvasPixels, canvasPixels.length));
        if (undoStack.size() > MAX_UNDO) {
            undoStack.removeLast();
        }
        redoStack.clear();
    }

    /**
     * Moves the current canvas onto redo, restores the newest snapshot and sends it to the server.
     * Snapshots always match the current canvas size because checkAndLoadInputPattern clears both
     * stacks whenever it loads a canvas.
     */
    private void performUndo() {
        if (!undoStack.isEmpty()) {
            redoStack.push(Arrays.copyOf(canvasPixels, canvasPixels.length));
            canvasPixels = undoStack.pop();
            isTextureDirty = true;
            syncCanvas();
        }
    }

    /**
     * Mirror of performUndo; redo entries last only until the next saveUndoState.
     */
    private void performRedo() {
        if (!redoStack.isEmpty()) {
            undoStack.push(Arrays.copyOf(canvasPixels, canvasPixels.length));
            canvasPixels = redoStack.pop();
            isTextureDirty = true;
            syncCanvas();
        }
    }

    /**
     * Acts only on # plus six hex digits and forces full alpha: #1A2B3C gives 0xFF1A2B3C. Partial
     * text, #VOID and non-hex digits are ignored, leaving the colour as it was.
     */
    private void onHexInputChanged(String text) {
        if (isUpdatingColorText) return;
        if (text.startsWith("#") && text.length() == 7) {
            try {
                int rgb = Integer.parseInt(text.substring(1), 16);
                selectedColor = 0xFF000000 | rgb;
                updateRgbBoxes(selectedColor);
            } catch (NumberFormatException ignored) {}
        }
    }

    /**
     * Needs all three boxes to parse; while any is empty or non-numeric the colour is unchanged.
     * 300 clamps to 255, and the result always has full alpha, so the RGB boxes can't select
     * transparent.
     */
    private void onRgbInputChanged() {
        if (isUpdatingColorText) return;
        try {
            int r = Integer.parseInt(rInput.getValue());
            int g = Integer.parseInt(gInput.getValue());
            int b = Integer.parseInt(bInput.getValue());
            r = net.minecraft.util.Mth.clamp(r, 0, 255);
            g = net.minecraft.util.Mth.clamp(g, 0, 255);
            b = net.minecraft.util.Mth.clamp(b, 0, 255);
            selectedColor = 0xFF000000 | (r << 16) | (g << 8) | b;
            updateHexBox(selectedColor);
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Sets the colour and rewrites both the hex and the RGB boxes, each under the guard flag.
     */
    private void updateColorBoxes(int color) {
        selectedColor = color;
        updateHexBox(color);
        updateRgbBoxes(color);
    }

    /**
     * Any zero-alpha colour shows #VOID whatever its RGB bits; others show six upper-case hex
     * digits without alpha.
     */
    private void updateHexBox(int color) {
        if (hexInput != null) {
            isUpdatingColorText = true;
            if ((color & 0xFF000000) == 0) {
                hexInput.setValue("#VOID");
            } else {
                hexInput.setValue(String.format("#%06X", (color & 0xFFFFFF)));
            }
            isUpdatingColorText = false;
        }
    }

    /**
     * The RGB boxes show channel values even for transparent colours, so the Void button's colour
     * shows 0, 0, 0.
     */
    private void updateRgbBoxes(int color) {
        if (rInput != null && gInput != null && bInput != null) {
            isUpdatingColorText = true;
            rInput.setValue(String.valueOf((color >> 16) & 0xFF));
            gInput.setValue(String.valueOf((color >> 8) & 0xFF));
            bInput.setValue(String.valueOf(color & 0xFF));
            isUpdatingColorText = false;
        }
    }

    /**
     * Writes the canvas at its own size, one image pixel per canvas pixel, since TYPE_INT_ARGB
     * takes the ARGB ints as they are. The file goes into banner_exports under the game directory
     * with a millisecond timestamp in its name, and the action-bar message shows only the file
     * name. Any failure is printed and the screen carries on.
     */
    private void exportBannerToPng() {
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(canvasWidth, canvasHeight, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < canvasHeight; y++) {
                for (int x = 0; x < canvasWidth; x++) {
                    image.setRGB(x, y, canvasPixels[y * canvasWidth + x]);
                }
            }
            java.io.File exportsDir = new java.io.File(Minecraft.getInstance().gameDirectory, "banner_exports");
            if (!exportsDir.exists()) {
                exportsDir.mkdirs();
            }
            java.io.File file = new java.io.File(exportsDir, "pattern_art_" + System.currentTimeMillis() + ".png");
            javax.imageio.ImageIO.write(image, "PNG", file);
            if (this.minecraft.player != null) {
                this.minecraft.player.displayClientMessage(Component.literal("§aExported pattern to " + file.getName()), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        if (!isExpandedMode) {
            int x = this.leftPos;
            int y = this.topPos;

            guiGraphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xF2202228);
            guiGraphics.renderOutline(x, y, this.imageWidth, this.imageHeight, 0xFF424754);

            guiGraphics.drawString(this.font, "Pattern Provider", x + 8, y + 8, 0xFF00E5FF, false);

            drawSlotBg(guiGraphics, x + 15, y + 25, 0xFF00E5FF);
            drawSlotBg(guiGraphics, x + 15, y + 47, 0xFF424754);

            guiGraphics.drawString(this.font, "→", x + 124, y + 41, 0xFFFFAA00, false);
            drawSlotBg(guiGraphics, x + 141, y + 36, 0xFFFFAA00);

            guiGraphics.drawString(this.font, "Inventory", x + 8, y + 72, 0xFF8E95A5, false);
            // Rows are 18 pixels apart, so the third row ends at y + 137 and the hotbar row at y +
            // 141 sits 4 pixels below it.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    drawSlotBg(guiGraphics, x + 7 + col * 18, y + 83 + row * 18, 0xFF424754);
                }
            }
            for (int col = 0; col < 9; col++) {
                drawSlotBg(guiGraphics, x + 7 + col * 18, y + 141, 0xFF424754);
            }
        } else {
            // Title bar across the full width; render has already filled the rest of the studio
            // background before drawing the canvas.
            guiGraphics.fill(0, 0, this.width, 18, 0xFF1E2227);
            guiGraphics.renderOutline(0, 0, this.width, 18, 0xFF2C313A);
            guiGraphics.drawString(this.font, "Pattern Provider Studio [1.3]", 8, 5, 0xFF00E5FF, false);

            renderLeftToolbar(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Draws an 18-pixel cell as a dark frame, a lighter 16-pixel inset and a dark 15-pixel core,
     * leaving a one-pixel lighter edge on the right and bottom. Only a border colour other than
     * the default grey adds an outline.
     */
    private void drawSlotBg(GuiGraphics guiGraphics, int x, int y, int borderColor) {
        guiGraphics.fill(x, y, x + 18, y + 18, 0xFF111315);
        guiGraphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF4A4E52);
        guiGraphics.fill(x + 1, y + 1, x + 16, y + 16, 0xFF232528);
        if (borderColor != 0xFF424754) {
            guiGraphics.renderOutline(x, y, 18, 18, borderColor);
        }
    }

    /**
     * Draws the studio sidebar: colour swatches, wheel, palette grid, labels for the brush widget
     * rows and the scrollable preset list. The list geometry, listY = 277 + 66 + 13 = 356 with
     * 16-pixel rows, is repeated in mouseClicked, mouseDragged and mouseScrolled, so a change here
     * must be made there too. Clamping brushListScroll each frame pulls the scroll back into range
     * if the list shrinks.
     */
    private void renderLeftToolbar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Expanded Left Sidebar Panel (122px, x 4..126)
        int sidebarW = 122;
        guiGraphics.fill(4, 20, 4 + sidebarW, this.height - 4, 0xFF181A1F);
        guiGraphics.renderOutline(4, 20, sidebarW, this.height - 24, 0xFF2D3748);

        // Secondary Background Color Swatch
        guiGraphics.fill(24, 113, 42, 131, secondaryColor);
        guiGraphics.renderOutline(24, 113, 18, 18, 0xFF718096);

        // Primary Foreground Color Swatch
        guiGraphics.fill(10, 99, 32, 121, selectedColor);
        guiGraphics.renderOutline(10, 99, 22, 22, 0xFFFFFFFF);

        // Render the color wheel texture
        renderColorWheel(guiGraphics, 86, 116);

        // Custom 40-color palette Swatches (8x5 grid)
        int palStartX = 10;
        int palStartY = 140;
        int swatchSize = 11;
        int swatchGap = 2;
        int cols = 8;
        int rows = 5;
        // Swatch pitch is 11 + 2 = 13: idx 19, row 2 column 3, sits at (10 + 39, 140 + 26) = (49,
        // 166); mouseClicked hit-tests with the same numbers.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int idx = r * cols + c;
                int sx = palStartX + c * (swatchSize + swatchGap);
                int sy = palStartY + r * (swatchSize + swatchGap);
                
                int col = customPalette[idx];
                // Zero-alpha swatches show a hollow box with an accent outline instead of an
                // invisible fill.
                if ((col & 0xFF000000) == 0) {
                    guiGraphics.fill(sx, sy, sx + swatchSize, sy + swatchSize, 0xFF2D3748);
                    guiGraphics.fill(sx + 2, sy + 2, sx + swatchSize - 2, sy + swatchSize - 2, 0xFF14171E);
                    guiGraphics.renderOutline(sx, sy, swatchSize, swatchSize, 0xFF00E5FF);
                } else {
                    guiGraphics.fill(sx, sy, sx + swatchSize, sy + swatchSize, col);
                    // A swatch gets the white outline only when it equals selectedColor exactly,
                    // alpha included.
                    boolean isSel = (col == selectedColor);
                    guiGraphics.renderOutline(sx, sy, swatchSize, swatchSize, isSel ? 0xFFFFFFFF : 0xFF2D3748);
                }
            }
        }

        // --- BRUSH OPTIONS PANEL UNDER PALETTE ---
        int startY = 277;

        // Brush option row labels
        guiGraphics.drawString(this.font, "Size", 10, startY + 3, 0xFFE2E8F0, false);
        guiGraphics.drawString(this.font, "Opac", 10, startY + 16 + 3, 0xFFE2E8F0, false);
        guiGraphics.drawString(this.font, "Soft", 10, startY + 32 + 3, 0xFFE2E8F0, false);
        guiGraphics.drawString(this.font, "Mode", 10, startY + 48 + 3, 0xFFE2E8F0, false);

        // Draw dark separator line above presets list
        int sepY = startY + 66;
        guiGraphics.fill(10, sepY, 114, sepY + 1, 0xFF2D3748);

        // Render Brush Presets list label
        List<com.ixririo.betterbanners.util.BrushPreset> presets = com.ixririo.betterbanners.util.BrushManager.getPresets();
        guiGraphics.drawString(this.font, "§7Presets §8(" + presets.size() + ")", 10, sepY + 3, 0xFF94A3B8, false);

        // List panel rectangle starting just under the label 
        int listX = 10;
        int listY = sepY + 13;
        int listW = 104; 
        // The list runs to 8 pixels above the bottom of the screen but is never shorter than 20
        // pixels.
        int listH = Math.max(20, this.height - 8 - listY);

        guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF101217);
        guiGraphics.renderOutline(listX, listY, listW, listH, 0xFF2D3748);

        int rowH = 16;
        int totalContentH = presets.size() * rowH;
        // With 12 presets and listH 136, content is 192 pixels and maxScroll 56; when the list
        // fits, maxScroll is 0 and the scroll is pinned to 0.
        int maxScroll = Math.max(0, totalContentH - listH);
        brushListScroll = net.minecraft.util.Mth.clamp(brushListScroll, 0.0F, maxScroll);

        // Clips rows to the inside of the list frame, so rows scrolled partly out are cut at its
        // edge.
        guiGraphics.enableScissor(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

        int activeIdx = com.ixririo.betterbanners.util.BrushManager.getActivePresetIndex();
        for (int i = 0; i < presets.size(); i++) {
            int itemY = listY + 1 + (i * rowH) - (int)brushListScroll;
            // Rows wholly outside the list are skipped; the scissor trims the ones that straddle
            // an edge.
            if (itemY + rowH < listY || itemY > listY + listH) continue;

            com.ixririo.betterbanners.util.BrushPreset p = presets.get(i);
            boolean isActive = (i == activeIdx);
            // Hover also requires the pointer inside the list, so a row hidden past the frame edge
            // doesn't light up.
            boolean isHovered = mouseX >= listX && mouseX <= listX + listW && mouseY >= itemY && mouseY < itemY + rowH - 1 && mouseY >= listY && mouseY <= listY + listH;

            if (isActive) {
                guiGraphics.fill(listX + 1, itemY, listX + listW - 1, itemY + rowH - 1, 0xFF1E293B);
                guiGraphics.renderOutline(listX + 1, itemY, listW - 2, rowH - 1, 0xFF00E5FF);
            } else if (isHovered) {
                guiGraphics.fill(listX + 1, itemY, listX + listW - 1, itemY + rowH - 1, 0xFF232834);
                guiGraphics.renderOutline(listX + 1, itemY, listW - 2, rowH - 1, 0xFF475569);
            } else {
                guiGraphics.fill(listX + 1, itemY, listX + listW - 1, itemY + rowH - 1, 0xFF14171E);
                guiGraphics.renderOutline(listX + 1, itemY, listW - 2, rowH - 1, 0xFF1F242E);
            }

            // Draw shape symbol icons
            String shapeIcon = (p.getShape() == com.ixririo.betterbanners.util.BrushShape.SQUARE) ? "■" : "●";
            guiGraphics.drawString(this.font, shapeIcon, listX + 4, itemY + 4, isActive ? 0xFF00E5FF : 0xFF94A3B8, false);

            // Draw custom name truncated to column width
            String truncatedName = font.plainSubstrByWidth(p.getName(), listW - 22);
            int textColor = isActive ? 0xFF00E5FF : (isHovered ? 0xFFFFFFFF : 0xFFCBD5E1);
            guiGraphics.drawString(this.font, truncatedName, listX + 15, itemY + 4, textColor, false);
        }

        guiGraphics.disableScissor();

        // Render Scrollbar if content height > viewport
        if (totalContentH > listH) {
            int sbW = 5;
            int sbX = listX + listW - sbW - 2;
            guiGraphics.fill(sbX, listY + 1, sbX + sbW, listY + listH - 1, 0xFF14171E);
            guiGraphics.renderOutline(sbX, listY + 1, sbW, listH - 2, 0xFF232834);

            float thumbH = Math.max(8, ((float)listH / totalContentH) * listH);
            float thumbY = listY + 1 + (brushListScroll / maxScroll) * (listH - 2 - thumbH);
            boolean isThumbHovered = mouseX >= sbX - 1 && mouseX <= sbX + sbW + 1 && mouseY >= thumbY && mouseY <= thumbY + thumbH;
            int thumbCol = (isDraggingBrushScrollbar || isThumbHovered) ? 0xFF00E5FF : 0xFF475569;
            guiGraphics.fill(sbX, (int)thumbY, sbX + sbW, (int)(thumbY + thumbH), thumbCol);
        }
    }

    /**
     * Blits the shared 36 by 36 wheel centred on the given point with blending on, so its
     * transparent corners show the sidebar beneath; mouseClicked tests the same centre (86, 116)
     * and radius.
     */
    private void renderColorWheel(GuiGraphics guiGraphics, int centerX, int centerY) {
        if (colorWheelLocation != null) {
            int radius = 18;
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            guiGraphics.blit(colorWheelLocation, centerX - radius, centerY - radius, 0.0F, 0.0F, radius * 2, radius * 2, radius * 2, radius * 2);
            RenderSystem.disableBlend();
            guiGraphics.renderOutline(centerX - radius, centerY - radius, radius * 2, radius * 2, 0xFF3E4451);
        }
    }

    /**
     * Centres the viewport in the area right of x 130, then adds the pan offset. On a 500-wide
     * screen with a 113-wide viewport: 130 + (500 - 136 - 113) / 2 = 255.5, truncated to 255.
     */
    private int getCanvasViewportX() {
        // Canvas is centered in the workspace right of the sidebar
        return (int) (130.0F + (this.width - 136 - getCanvasViewportWidth()) / 2.0F + panOffsetX);
    }

    private int getCanvasViewportY() {
        // Canvas is centered in the workspace below the top title bar
        return (int) (24.0F + (this.height - 32 - getCanvasViewportHeight()) / 2.0F + panOffsetY);
    }

    /**
     * The viewport keeps the canvas aspect: height is 85% of the area below the title bar, times
     * zoom. On a 300-high screen with a 20 by 40 canvas, baseH = 268 * 0.85 = 227.8 and width =
     * 227.8 * 0.5 = 113.9, truncated to 113 at zoom 1.
     */
    private int getCanvasViewportWidth() {
        float aspect = (float) canvasWidth / canvasHeight;
        // Base height fills 85% of the workspace height
        float baseH = (this.height - 32) * 0.85F;
        float baseW = baseH * aspect;
        return (int) (baseW * zoomLevel);
    }

    /**
     * Uses the same baseH as the width, so both scale together with zoom.
     */
    private int getCanvasViewportHeight() {
        // Base height fills 85% of the workspace height
        float baseH = (this.height - 32) * 0.85F;
        return (int) (baseH * zoomLevel);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (isExpandedMode) {
            this.hoveredSlot = null;
            this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);

            // Deep outer fill surrounding the canvas workspace
            guiGraphics.fill(0, 0, this.width, this.height, 0xFF14171A);

            // Render Canvas Workspace with scissor clipping on the right side
            guiGraphics.enableScissor(128, 19, this.width - 2, this.height - 2);
            renderStudioCanvas(guiGraphics, mouseX, mouseY);
            guiGraphics.disableScissor();

            // Render Widgets (Buttons, EditBoxes) outside the scissor so they are not clipped
            this.renderBg(guiGraphics, partialTick, mouseX, mouseY);
            // Children include widgets parked off screen by hideWidget; they draw at -1000 and
            // stay out of view.
            for (net.minecraft.client.gui.components.events.GuiEventListener child : this.children()) {
                if (child instanceof net.minecraft.client.gui.components.Renderable r) {
                    r.render(guiGraphics, mouseX, mouseY, partialTick);
                }
            }
            // Drawn after the widgets so the tint sits on top of the button faces.
            highlightActiveButtons(guiGraphics);
            this.renderTooltip(guiGraphics, mouseX, mouseY);
        } else {
            super.render(guiGraphics, mouseX, mouseY, partialTick);
            this.renderTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    private void highlightActiveButtons(GuiGraphics guiGraphics) {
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
        highlightButton(guiGraphics, activeBtn);
        if (fillShape) highlightButton(guiGraphics, btnFill);
        if (mirrorSymmetry) highlightButton(guiGraphics, btnSymmetry);
    }

    /**
     * Skips null buttons and any at a non-positive x, which covers buttons parked off screen by
     * hideWidget.
     */
    private void highlightButton(GuiGraphics guiGraphics, Button btn) {
        if (btn != null && btn.getX() > 0) {
            guiGraphics.fill(btn.getX(), btn.getY(), btn.getX() + btn.getWidth(), btn.getY() + btn.getHeight(), 0x5500E5FF);
            guiGraphics.renderOutline(btn.getX() - 1, btn.getY() - 1, btn.getWidth() + 2, btn.getHeight() + 2, 0xFF00E5FF);
        }
    }

    @Override
    protected void renderSlot(GuiGraphics guiGraphics, net.minecraft.world.inventory.Slot slot) {
        if (!isExpandedMode) {
            super.renderSlot(guiGraphics, slot);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    /**
     * Draws the checkerboard, then the canvas texture stretched over the viewport, then overlays:
     * the selection outline, the floating clip's frame, a gradient path preview and a shape
     * preview. Overlays are drawn straight to the screen and leave canvasPixels untouched; only
     * the floating clip's pixels go through the texture.
     */
    private void renderStudioCanvas(GuiGraphics g, int mouseX, int mouseY) {
        int cvX = getCanvasViewportX();
        int cvY = getCanvasViewportY();
        int cvW = getCanvasViewportWidth();
        int cvH = getCanvasViewportHeight();

        g.fill(cvX - 2, cvY - 2, cvX + cvW + 2, cvY + cvH + 2, 0xFF0D0E11);
        renderTransparencyGrid(g, cvX, cvY, cvW, cvH);

        // A null texture also triggers a build, which gives the first studio frame, and the first
        // one after removed(), a texture.
        if (isTextureDirty || screenDynamicTexture == null) {
            updateDynamicTexture();
        }

        if (screenTextureLocation != null) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            g.blit(screenTextureLocation, cvX, cvY, 0.0F, 0.0F, cvW, cvH, cvW, cvH);
            RenderSystem.disableBlend();
        }

        // Draw Marching Ants selection outline
        if (hasSelection && selX0 >= 0 && selY0 >= 0 && selX1 >= 0 && selY1 >= 0) {
            int minX = Math.min(selX0, selX1);
            int minY = Math.min(selY0, selY1);
            int maxX = Math.max(selX0, selX1);
            int maxY = Math.max(selY0, selY1);

            int sx = cvX + (int)((float)minX / canvasWidth * cvW);
            int sy = cvY + (int)((float)minY / canvasHeight * cvH);
            int sw = (int)((float)(maxX - minX + 1) / canvasWidth * cvW);
            int sh = (int)((float)(maxY - minY + 1) / canvasHeight * cvH);

            // phase steps every 150 ms through 0..7 and the two outline colours swap at 4, so the
            // ants flip every 600 ms.
            long phase = (System.currentTimeMillis() / 150L) % 8L;
            int color1 = phase < 4 ? 0xFFFFFFFF : 0xFF000000;
            int color2 = phase < 4 ? 0xFF000000 : 0xFFFFFFFF;

            g.renderOutline(sx, sy, sw, sh, color1);
            g.renderOutline(sx - 1, sy - 1, sw + 2, sh + 2, color2);
        }

        // Draw Floating Clipboard preview outline
        if (floatingClipboard != null) {
            // Only the frame is drawn here; the clip's pixels are composited in
            // updateDynamicTexture.
            int fx = cvX + (int)((float)floatingX / canvasWidth * cvW);
            int fy = cvY + (int)((float)floatingY / canvasHeight * cvH);
            int fw = (int)((float)floatingClipboard.getWidth() / canvasWidth * cvW);
            int fh = (int)((float)floatingClipboard.getHeight() / canvasHeight * cvH);
            g.renderOutline(fx - 1, fy - 1, fw + 2, fh + 2, 0xFF00E5FF);
        }

        // Dragging Gradient indicator line preview
        if (isDraggingGradient && gradStartX >= 0 && gradStartY >= 0) {
            int curX = currentMouseCanvasX >= 0 ? currentMouseCanvasX : gradStartX;
            int curY = currentMouseCanvasY >= 0 ? currentMouseCanvasY : gradStartY;

            // Bresenham pixel traversal from start to cursor to draw accurate gradient indicator pixels
            int dx = Math.abs(curX - gradStartX);
            int dy = Math.abs(curY - gradStartY);
            int sx = gradStartX < curX ? 1 : -1;
            int sy = gradStartY < curY ? 1 : -1;
            int err = dx - dy;

            int x = gradStartX;
            int y = gradStartY;
            while (true) {
                float distTotal = (float) Math.hypot(curX - gradStartX, curY - gradStartY);
                float distCur = (float) Math.hypot(x - gradStartX, y - gradStartY);
                // A zero-length drag gives t = 0, the pure primary colour, instead of dividing by
                // zero.
                float t = distTotal > 0.001F ? net.minecraft.util.Mth.clamp(distCur / distTotal, 0.0F, 1.0F) : 0.0F;
                int blendCol = GradientTool.interpolateColor(selectedColor, secondaryColor, t);

                drawCanvasPixelHighlight(g, cvX, cvY, cvW, cvH, x, y, blendCol, 0xFFFFFFFF);

                if (x == curX && y == curY) return;
                int e2 = 2 * err;
                if (e2 > -dy) { err -= dy; x += sx; }
                if (e2 < dx) { err += dx; y += sy; }
            }
        }

        // Draw line, rect, circle drag previews
        if (isDrawing && dragStartX >= 0 && dragStartY >= 0 && (activeTool == Tool.LINE || activeTool == Tool.RECTANGLE || activeTool == Tool.CIRCLE)) {
            int curX = currentMouseCanvasX >= 0 ? currentMouseCanvasX : dragStartX;
            int curY = currentMouseCanvasY >= 0 ? currentMouseCanvasY : dragStartY;

            int[] previewPx = new int[canvasWidth * canvasHeight];
            System.arraycopy(canvasPixels, 0, previewPx, 0, previewPx.length);

            com.ixririo.betterbanners.util.BrushPreset preset = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
            int drawColor = (activeTool == Tool.ERASER) ? 0x00000000 : selectedColor;

            if (activeTool == Tool.LINE) {
                com.ixririo.betterbanners.util.BrushEngine.drawLine(previewPx, canvasWidth, canvasHeight, dragStartX, dragStartY, curX, curY, drawColor, preset);
            } else if (activeTool == Tool.RECTANGLE) {
                com.ixririo.betterbanners.util.BrushEngine.drawRect(previewPx, canvasWidth, canvasHeight, dragStartX, dragStartY, curX, curY, fillShape, drawColor, preset);
            } else if (activeTool == Tool.CIRCLE) {
                com.ixririo.betterbanners.util.BrushEngine.drawCircle(previewPx, canvasWidth, canvasHeight, dragStartX, dragStartY, curX, curY, fillShape, drawColor, preset);
            }

            // Cell edges come from truncated products of x and x + 1, so neighbouring cells share
            // edges without gaps.
            float cellW = (float) cvW / canvasWidth;
            float cellH = (float) cvH / canvasHeight;

            for (int y = 0; y < canvasHeight; y++) {
                for (int x = 0; x < canvasWidth; x++) {
                    int idx = y * canvasWidth + x;
                    int col = previewPx[idx];
                    if (col != canvasPixels[idx]) {
                        int sx0 = cvX + (int)(x * cellW);
                        int sy0 = cvY + (int)(y * cellH);
                        int sx1 = cvX + (int)((x + 1) * cellW);
                        int sy1 = cvY + (int)((y + 1) * cellH);
                        g.fill(sx0, sy0, sx1, sy1, col);
                    }
                }
            }
        }
    }

    /**
     * Fills one canvas cell with the colour forced to full alpha, so a transparent gradient end
     * still shows on screen; pixels outside the canvas are skipped.
     */
    private void drawCanvasPixelHighlight(GuiGraphics g, int cvX, int cvY, int cvW, int cvH, int px, int py, int fillColor, int borderColor) {
        if (px < 0 || px >= canvasWidth || py < 0 || py >= canvasHeight) return;
        int sx0 = cvX + (int)((float)px / canvasWidth * cvW);
        int sy0 = cvY + (int)((float)py / canvasHeight * cvH);
        int sx1 = cvX + (int)((float)(px + 1) / canvasWidth * cvW);
        int sy1 = cvY + (int)((float)(py + 1) / canvasHeight * cvH);
        g.fill(sx0, sy0, sx1, sy1, 0xFF000000 | (fillColor & 0xFFFFFF));
    }

    /**
     * Creates the texture when missing or when its size no longer matches the canvas, then copies
     * every pixel with the same red and blue swap as the wheel, and composites the floating clip
     * on top. The clip is bounds-checked per row and column, so a clip dragged partly off the
     * canvas shows only the part inside.
     */
    private void updateDynamicTexture() {
        if (screenDynamicTexture == null || screenDynamicTexture.getPixels() == null || screenDynamicTexture.getPixels().getWidth() != canvasWidth || screenDynamicTexture.getPixels().getHeight() != canvasHeight) {
            // The old texture is released, so its numbered id and native image are freed.
            if (screenDynamicTexture != null) {
                Minecraft.getInstance().getTextureManager().release(screenTextureLocation);
            }
            screenDynamicTexture = new net.minecraft.client.renderer.texture.DynamicTexture(canvasWidth, canvasHeight, false);
            screenTextureLocation = Minecraft.getInstance().getTextureManager().register("betterbanners_pattern_canvas", screenDynamicTexture);
        }
        NativeImage nativeImage = screenDynamicTexture.getPixels();
        if (nativeImage != null) {
            for (int y = 0; y < canvasHeight; y++) {
                for (int x = 0; x < canvasWidth; x++) {
                    // For example 0x80FF0000, half-alpha red, is written as 0x800000FF.
                    int argb = canvasPixels[y * canvasWidth + x];
                    int a = (argb >>> 24) & 0xFF;
                    int r = (argb >>> 16) & 0xFF;
                    int g = (argb >>> 8) & 0xFF;
                    int b = argb & 0xFF;
                    nativeImage.setPixelRGBA(x, y, (a << 24) | (b << 16) | (g << 8) | r);
                }
            }

            // Draw the floating clipboard onto the native image
            if (floatingClipboard != null) {
                int[] clipPx = floatingClipboard.getPixels();
                int cw = floatingClipboard.getWidth();
                int ch = floatingClipboard.getHeight();
                for (int cy = 0; cy < ch; cy++) {
                    int ty = floatingY + cy;
                    if (ty < 0 || ty >= canvasHeight) continue;
                    for (int cx = 0; cx < cw; cx++) {
                        int tx = floatingX + cx;
                        if (tx < 0 || tx >= canvasWidth) continue;
                        int argb = clipPx[cy * cw + cx];
                        int a = (argb >>> 24) & 0xFF;
                        int r = (argb >>> 16) & 0xFF;
                        int g = (argb >>> 8) & 0xFF;
                        int b = argb & 0xFF;
                        // Zero-alpha clip pixels let the canvas show through; partly transparent
                        // ones replace the canvas pixel outright rather than blending with it.
                        if (a > 0) {
                            nativeImage.setPixelRGBA(tx, ty, (a << 24) | (b << 16) | (g << 8) | r);
                        }
                    }
                }
            }

            // The whole image is uploaded on each dirty frame.
            screenDynamicTexture.upload();
        }
        isTextureDirty = false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (isExpandedMode) {
            // Check widgets first
            for (net.minecraft.client.gui.components.events.GuiEventListener child : this.children()) {
                // A hit widget takes focus, and a left press also starts a drag for it.
                if (child.mouseClicked(mouseX, mouseY, button)) {
                    this.setFocused(child);
                    if (button == 0) this.setDragging(true);
                    return true;
                }
            }

            // Check Multi-Color Wheel
            int wheelCenterX = 86;
            int wheelCenterY = 116;
            int radius = 18;
            double distWheel = Math.hypot(mouseX - wheelCenterX, mouseY - wheelCenterY);
            // Same mapping as the wheel texture: a click at (68, 116), 18 pixels left of centre,
            // gives hue 1.0 at full saturation.
            if (distWheel <= radius) {
                float dx = (float)(mouseX - wheelCenterX);
                float dy = (float)(mouseY - wheelCenterY);
                float angle = (float)Math.atan2(dy, dx);
                float hue = (angle + (float)Math.PI) / (2.0F * (float)Math.PI);
                float sat = net.minecraft.util.Mth.clamp((float)distWheel / radius, 0.0F, 1.0F);
                int rgb = java.awt.Color.HSBtoRGB(hue, sat, 1.0F);
                // HSBtoRGB already sets the alpha byte; the OR keeps the picked colour opaque
                // either way.
                int picked = 0xFF000000 | rgb;
                if (button == 1) {
                    secondaryColor = picked;
                } else {
                    selectedColor = picked;
                    updateColorBoxes(selectedColor);
                }
                return true;
            }

            // Check Color Swatch palette clicking
            int palStartX = 10;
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
                    // Uses the same 13-pixel pitch as the drawing loop; the 2-pixel gaps between
                    // swatches fall through to later checks.
                    if (mouseX >= sx && mouseX < sx + swatchSize && mouseY >= sy && mouseY < sy + swatchSize) {
                        if (button == 1) {
                            secondaryColor = customPalette[idx];
                        } else {
                            updateColorBoxes(customPalette[idx]);
                        }
                        return true;
                    }
                }
            }

            // Check Brush Presets List clicks and scrollbar clicks
            int startY = 277;
            int listX = 10;
            int listY = startY + 66 + 13;
            int listW = 104;
            int listH = Math.max(20, this.height - 8 - listY);
            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
                List<com.ixririo.betterbanners.util.BrushPreset> presets = com.ixririo.betterbanners.util.BrushManager.getPresets();
                int rowH = 16;
                int totalContentH = presets.size() * rowH;
                int maxScroll = Math.max(0, totalContentH - listH);
                int sbW = 5;
                int sbX = listX + listW - sbW - 2;

                // The scrollbar takes clicks only while the list overflows; then any press from 2
                // pixels left of the bar rightward jumps the thumb centre to the pointer and
                // starts a scrollbar drag.
                if (totalContentH > listH) {
                    if (mouseX >= sbX - 2) {
                        isDraggingBrushScrollbar = true;
                        float thumbH = Math.max(8, ((float)listH / totalContentH) * listH);
                        float trackH = listH - 2 - thumbH;
                        if (trackH > 0 && maxScroll > 0) {
                            // Centres the thumb on the pointer: with listY 356, thumbH ≈ 96 and
                            // track ≈ 38, a click at y 410 gives 410 - 357 - 48 = 5, so the scroll
                            // becomes 5 / 38 * 56 ≈ 7.4.
                            float normalizedY = (float)mouseY - (listY + 1) - (thumbH / 2.0F);
                            brushListScroll = net.minecraft.util.Mth.clamp((normalizedY / trackH) * maxScroll, 0.0F, maxScroll);
                        }
                        return true;
                    }
                }

                // Row under the pointer in content coordinates: at y 400 with scroll 16, (400 -
                // 357 + 16) / 16 = 3.7, row 3. Clicks below the last row fall through to the later
                // checks.
                int clickedIdx = (int)((mouseY - (listY + 1) + brushListScroll) / rowH);
                if (clickedIdx >= 0 && clickedIdx < presets.size()) {
                    com.ixririo.betterbanners.util.BrushManager.setActivePresetIndex(clickedIdx);
                    updateSidebarBrushInputsFromActive();
                    Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    return true;
                }
            }

            // Panning starts only with the middle button, after the sidebar targets; mouseDragged
            // then adds each drag delta to the pan offsets until release.
            if (button == 2) { // Middle Mouse Click Pan
                isPanning = true;
                lastMouseX = mouseX;
                lastMouseY = mouseY;
                return true;
            }

            int cvX = getCanvasViewportX();
            int cvY = getCanvasViewportY();
            int cvW = getCanvasViewportWidth();
            int cvH = getCanvasViewportHeight();

            if (mouseX >= cvX && mouseX < cvX + cvW && mouseY >= cvY && mouseY < cvY + cvH) {
                // Maps the pointer to a canvas pixel by its share of the viewport: 60 pixels into
                // a 113-wide viewport on a 20-wide canvas gives 60 / 113 * 20 = 10.6, pixel 10.
                // The clamp keeps the index within the canvas.
                int px = net.minecraft.util.Mth.clamp((int)((mouseX - cvX) / cvW * canvasWidth), 0, canvasWidth - 1);
                int py = net.minecraft.util.Mth.clamp((int)((mouseY - cvY) / cvH * canvasHeight), 0, canvasHeight - 1);

                // If Marquee Tool: Start dragging selection
                if (activeTool == Tool.MARQUEE) {
                    // Pressing inside a floating paste picks it up to drag it; the grab point
                    // within it is kept in dragStartX/Y, unused while no stroke is drawn.
                    if (floatingClipboard != null && px >= floatingX && px < floatingX + floatingClipboard.getWidth() && py >= floatingY && py < floatingY + floatingClipboard.getHeight()) {
                        isDraggingFloating = true;
                        dragStartX = px - floatingX;
                        dragStartY = py - floatingY;
                        return true;
                    }
                    if (floatingClipboard != null) {
                        // Pressing outside a floating clip first stamps it where it is, then
                        // starts a new selection at the press point.
                        stampFloatingClipboard();
                    }
                    // A press starts a one-pixel selection; mouseDragged moves only the second
                    // corner.
                    selX0 = px;
                    selY0 = py;
                    selX1 = px;
                    selY1 = py;
                    hasSelection = true;
                    return true;
                }

                // If Gradient Tool: Begin dragging gradient
                if (activeTool == Tool.GRADIENT) {
                    gradStartX = px;
                    gradStartY = py;
                    isDraggingGradient = true;
                    return true;
                }

                // If Text Tool: stamp the box's text in the primary colour at the clicked pixel
                if (activeTool == Tool.TEXT) {
                    // Stamps at once as one undo step, at the clicked pixel, in the primary
                    // colour, with whatever stampTextInput holds.
                    saveUndoState();
                    com.ixririo.betterbanners.util.BrushEngine.stampText(canvasPixels, 0, canvasWidth, canvasHeight, px, py, stampTextInput.getValue(), selectedColor);
                    isTextureDirty = true;
                    syncCanvas();
                    return true;
                }

                // If Picker Tool: Sample color and override
                if (activeTool == Tool.PICKER) {
                    // Samples the raw ARGB, so picking a transparent pixel selects the void
                    // colour.
                    updateColorBoxes(canvasPixels[py * canvasWidth + px]);
                    this.activeTool = Tool.BRUSH;
                    return true;
                }

                // If Bucket Tool: Flood Fill immediately
                if (activeTool == Tool.BUCKET) {
                    // The bucket fills on press with no drag stage; the undo copy is taken before
                    // any pixel changes.
                    saveUndoState();
                    performFloodFill(px, py, selectedColor);
                    isTextureDirty = true;
                    syncCanvas();
                    return true;
                }

                // Default start dragging paint brushes, lines, shapes
                saveUndoState();
                isDrawing = true;
                dragStartX = px;
                dragStartY = py;

                // Initialize stroke buffers
                int frameSize = canvasWidth * canvasHeight;
                strokeBasePixels = Arrays.copyOf(canvasPixels, frameSize);
                // The alpha buffer is reused while the canvas size stays the same and zeroed for
                // every stroke; the base copy is taken fresh so it matches the canvas at this
                // press.
                if (strokeAlpha == null || strokeAlpha.length != frameSize) {
                    strokeAlpha = new float[frameSize];
                }
                Arrays.fill(strokeAlpha, 0.0F);

                // Brush and eraser paint on press so a click without a drag leaves a dab; line,
                // rectangle and circle draw nothing until release.
                if (activeTool == Tool.BRUSH || activeTool == Tool.ERASER) {
                    applyBrushAt(px, py);
                    if (mirrorSymmetry) {
                        applyBrushAt(canvasWidth - 1 - px, py);
                    }
                }
                return true;
            }
        }

        // In studio mode an unhandled click is consumed here, so the container's slot handling
        // never sees it.
        if (isExpandedMode) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Commits the clip into the canvas at its current origin as one undo step, then drops the clip
     * and the selection and sends the canvas to the server.
     */
    private void stampFloatingClipboard() {
        if (floatingClipboard != null) {
            saveUndoState();
            floatingClipboard.stamp(canvasPixels, canvasWidth, canvasHeight, floatingX, floatingY, true);
            floatingClipboard = null;
            hasSelection = false;
            isTextureDirty = true;
            syncCanvas();
        }
    }

    /**
     * Paints one dab through BrushEngine with the active preset, passing the zero colour for the
     * eraser. It relies on the stroke buffers mouseClicked sets up at each press, and leaves
     * sending to the server for the release.
     */
    private void applyBrushAt(int cx, int cy) {
        com.ixririo.betterbanners.util.BrushPreset preset = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
        int color = (activeTool == Tool.ERASER) ? 0x00000000 : selectedColor;
        com.ixririo.betterbanners.util.BrushEngine.applyBrushStroke(canvasPixels, 0, strokeBasePixels, strokeAlpha, canvasWidth, canvasHeight, cx, cy, color, preset);
        isTextureDirty = true;
    }

    /**
     * Breadth-first, 4-connected fill of the region holding exactly the start pixel's colour,
     * alpha included; diagonal neighbours are not joined. Each pixel is recoloured as it is
     * queued, so none is queued twice. The early return when the colours already match is
     * required, because otherwise recoloured pixels would still match oldColor and the loop would
     * never end.
     */
    private void performFloodFill(int startX, int startY, int targetNewColor) {
        if (startX < 0 || startX >= canvasWidth || startY < 0 || startY >= canvasHeight) return;
        int oldColor = canvasPixels[startY * canvasWidth + startX];
        if (oldColor == targetNewColor) return;

        java.util.Queue<int[]> queue = new java.util.ArrayDeque<>();
        queue.add(new int[]{startX, startY});
        canvasPixels[startY * canvasWidth + startX] = targetNewColor;

        while (!queue.isEmpty()) {
            int[] pt = queue.poll();
            int cx = pt[0];
            int cy = pt[1];

            int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            for (int[] d : dirs) {
                int nx = cx + d[0];
                int ny = cy + d[1];
                if (nx >= 0 && nx < canvasWidth && ny >= 0 && ny < canvasHeight) {
                    if (canvasPixels[ny * canvasWidth + nx] == oldColor) {
                        canvasPixels[ny * canvasWidth + nx] = targetNewColor;
                        queue.add(new int[]{nx, ny});
                    }
                }
            }
        }
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        if (isExpandedMode) {
            int cvX = getCanvasViewportX();
            int cvY = getCanvasViewportY();
            int cvW = getCanvasViewportWidth();
            int cvH = getCanvasViewportHeight();
            if (mouseX >= cvX && mouseX < cvX + cvW && mouseY >= cvY && mouseY < cvY + cvH) {
                currentMouseCanvasX = net.minecraft.util.Mth.clamp((int)((mouseX - cvX) / cvW * canvasWidth), 0, canvasWidth - 1);
                currentMouseCanvasY = net.minecraft.util.Mth.clamp((int)((mouseY - cvY) / cvH * canvasHeight), 0, canvasHeight - 1);
            } else {
                currentMouseCanvasX = -1;
                currentMouseCanvasY = -1;
            }
        }
        super.mouseMoved(mouseX, mouseY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDraggingBrushScrollbar) {
            int startY = 277;
            int listY = startY + 66 + 13;
            int listH = Math.max(20, this.height - 8 - listY);
            int totalContentH = com.ixririo.betterbanners.util.BrushManager.getPresets().size() * 16;
            int maxScroll = Math.max(0, totalContentH - listH);
            float thumbH = Math.max(8, ((float)listH / totalContentH) * listH);
            float trackH = listH - 2 - thumbH;
            if (trackH > 0 && maxScroll > 0) {
                // Turns the pointer's vertical move into scroll in the thumb's proportion: with a
                // 38-pixel track and maxScroll 56, a 10-pixel drag scrolls about 14.9.
                float deltaScroll = (float)(dragY / trackH) * maxScroll;
                brushListScroll = net.minecraft.util.Mth.clamp(brushListScroll + deltaScroll, 0.0F, maxScroll);
            }
            return true;
        }

        if (isPanning) {
            // Pan follows raw screen deltas, so the canvas moves as many pixels as the pointer at
            // any zoom.
            panOffsetX += (float) dragX;
            panOffsetY += (float) dragY;
            return true;
        }

        if (isExpandedMode) {
            int cvX = getCanvasViewportX();
            int cvY = getCanvasViewportY();
            int cvW = getCanvasViewportWidth();
            int cvH = getCanvasViewportHeight();

            int px = net.minecraft.util.Mth.clamp((int)((mouseX - cvX) / cvW * canvasWidth), 0, canvasWidth - 1);
            int py = net.minecraft.util.Mth.clamp((int)((mouseY - cvY) / cvH * canvasHeight), 0, canvasHeight - 1);

            currentMouseCanvasX = px;
            currentMouseCanvasY = py;

            if (isDraggingFloating) {
                // Keeps the grab point under the pointer; the origin can go negative, and only the
                // part over the canvas shows.
                floatingX = px - dragStartX;
                floatingY = py - dragStartY;
                isTextureDirty = true;
                return true;
            }

            // Only the second corner moves; the first stays at the press point.
            if (activeTool == Tool.MARQUEE && hasSelection) {
                selX1 = px;
                selY1 = py;
                return true;
            }

            // A gradient drag only updates currentMouseCanvasX/Y above for the preview; the fill
            // happens on release.
            if (isDraggingGradient) {
                return true;
            }

            // Brush strokes join the last painted point to the current one with Bresenham steps,
            // so a fast drag leaves no gaps; both ends are painted and the end becomes the next
            // start, which repaints that pixel on the next event. Shape tools only update
            // currentMouseCanvasX/Y here for their preview.
            if (isDrawing) {
                if (activeTool == Tool.BRUSH || activeTool == Tool.ERASER) {
                    int dx = Math.abs(px - dragStartX);
                    int dy = Math.abs(py - dragStartY);
                    int sx = dragStartX < px ? 1 : -1;
                    int sy = dragStartY < py ? 1 : -1;
                    int err = dx - dy;
                    int currX = dragStartX;
                    int currY = dragStartY;

                    while (true) {
                        applyBrushAt(currX, currY);
                        if (mirrorSymmetry) {
                            applyBrushAt(canvasWidth - 1 - currX, currY);
                        }
                        if (currX == px && currY == py) break;
                        int e2 = 2 * err;
                        if (e2 > -dy) { err -= dy; currX += sx; }
                        if (e2 < dx) { err += dx; currY += sy; }
                    }
                    dragStartX = px;
                    dragStartY = py;
                    isTextureDirty = true;
                }
                return true;
            }
        }

        if (isExpandedMode) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        isPanning = false;
        isDraggingBrushScrollbar = false;
        isDraggingFloating = false;

        if (isDraggingGradient && gradStartX >= 0 && gradStartY >= 0) {
            int cvX = getCanvasViewportX();
            int cvY = getCanvasViewportY();
            int cvW = getCanvasViewportWidth();
            int cvH = getCanvasViewportHeight();

            int px = net.minecraft.util.Mth.clamp((int)((mouseX - cvX) / cvW * canvasWidth), 0, canvasWidth - 1);
            int py = net.minecraft.util.Mth.clamp((int)((mouseY - cvY) / cvH * canvasHeight), 0, canvasHeight - 1);

            // The gradient takes its undo step here, because its press stored none.
            saveUndoState();

            // A selection limits the gradient to its box; without one it covers the whole canvas,
            // 0..canvasWidth - 1 by 0..canvasHeight - 1.
            int minX = hasSelection ? Math.min(selX0, selX1) : 0;
            int minY = hasSelection ? Math.min(selY0, selY1) : 0;
            int maxX = hasSelection ? Math.max(selX0, selX1) : canvasWidth - 1;
            int maxY = hasSelection ? Math.max(selY0, selY1) : canvasHeight - 1;

            if (gradientType == GradientTool.Type.LINEAR) {
                GradientTool.applyLinearGradient(canvasPixels, canvasWidth, canvasHeight, gradStartX, gradStartY, px, py, selectedColor, secondaryColor, gradientDither, minX, minY, maxX, maxY);
            } else {
                GradientTool.applyRadialGradient(canvasPixels, canvasWidth, canvasHeight, gradStartX, gradStartY, px, py, selectedColor, secondaryColor, gradientDither, minX, minY, maxX, maxY);
            }

            isDraggingGradient = false;
            gradStartX = -1;
            gradStartY = -1;
            currentMouseCanvasX = -1;
            currentMouseCanvasY = -1;
            isTextureDirty = true;
            syncCanvas();
            return true;
        }

        if (isDrawing) {
            // Shapes are committed from the fixed press point to the release pixel with the same
            // calls the preview used; brush strokes were already painted during the drag.
            if (activeTool == Tool.LINE || activeTool == Tool.RECTANGLE || activeTool == Tool.CIRCLE) {
                int cvX = getCanvasViewportX();
                int cvY = getCanvasViewportY();
                int cvW = getCanvasViewportWidth();
                int cvH = getCanvasViewportHeight();

                int px = net.minecraft.util.Mth.clamp((int)((mouseX - cvX) / cvW * canvasWidth), 0, canvasWidth - 1);
                int py = net.minecraft.util.Mth.clamp((int)((mouseY - cvY) / cvH * canvasHeight), 0, canvasHeight - 1);

                com.ixririo.betterbanners.util.BrushPreset preset = com.ixririo.betterbanners.util.BrushManager.getActivePreset();
                int drawColor = (activeTool == Tool.ERASER) ? 0x00000000 : selectedColor;

                if (activeTool == Tool.LINE) {
                    com.ixririo.betterbanners.util.BrushEngine.drawLine(canvasPixels, canvasWidth, canvasHeight, dragStartX, dragStartY, px, py, drawColor, preset);
                } else if (activeTool == Tool.RECTANGLE) {
                    com.ixririo.betterbanners.util.BrushEngine.drawRect(canvasPixels, canvasWidth, canvasHeight, dragStartX, dragStartY, px, py, fillShape, drawColor, preset);
                } else if (activeTool == Tool.CIRCLE) {
                    com.ixririo.betterbanners.util.BrushEngine.drawCircle(canvasPixels, canvasWidth, canvasHeight, dragStartX, dragStartY, px, py, fillShape, drawColor, preset);
                }
                isTextureDirty = true;
            }
            isDrawing = false;
            currentMouseCanvasX = -1;
            currentMouseCanvasY = -1;

            // The base copy is dropped and the alpha buffer zeroed for the next press; the whole
            // canvas is then sent once for the stroke.
            strokeBasePixels = null;
            if (strokeAlpha != null) {
                java.util.Arrays.fill(strokeAlpha, 0.0F);
            }

            syncCanvas();
        }

        if (isExpandedMode) return true;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Draws an alternating two-tone cell under each canvas pixel, using the same edge maths as the
     * canvas cells, so a transparent pixel shows the checker exactly in its cell.
     */
    private void renderTransparencyGrid(GuiGraphics g, int cvX, int cvY, int cvW, int cvH) {
        float cellW = (float) cvW / canvasWidth;
        float cellH = (float) cvH / canvasHeight;
        for (int y = 0; y < canvasHeight; y++) {
            int sy0 = cvY + (int)(y * cellH);
            int sy1 = cvY + (int)((y + 1) * cellH);
            for (int x = 0; x < canvasWidth; x++) {
                int sx0 = cvX + (int)(x * cellW);
                int sx1 = cvX + (int)((x + 1) * cellW);
                boolean dark = (x + y) % 2 == 0;
                g.fill(sx0, sy0, sx1, sy1, dark ? 0xFF1E2228 : 0xFF282C34);
            }
        }
    }

    @Override
    public void containerTick() {
        super.containerTick();
        checkAndLoadInputPattern();
    }

    /**
     * Reloads the canvas only when either slot differs from the last copies and the input slot
     * isn't empty. Pattern data on the input comes first, then canvas data on the banner in slot
     * 1, then a blank canvas sized by the input's resolution tier, tier 0 when it has none.
     * Emptying the input keeps the current canvas.
     */
    public void checkAndLoadInputPattern() {
        ItemStack input = this.menu.getSlot(0).getItem();
        ItemStack banner = this.menu.getSlot(1).getItem();

        if (!ItemStack.matches(input, lastLoadedInput) || !ItemStack.matches(banner, lastLoadedBanner)) {
            // Copies are stored so later changes to the slots' stacks still show up as
            // differences.
            lastLoadedInput = input.copy();
            lastLoadedBanner = banner.copy();

            if (!input.isEmpty()) {
                if (input.has(ModDataComponents.PATTERN_DATA.get())) {
                    PatternData pData = input.get(ModDataComponents.PATTERN_DATA.get());
                    // Empty pixel data leaves the canvas as it was; the name box takes the stored
                    // name when there is one.
                    if (pData != null && pData.pixels() != null && pData.pixels().length > 0) {
                        canvasWidth = pData.width();
                        canvasHeight = pData.height();
                        canvasPixels = Arrays.copyOf(pData.pixels(), pData.pixels().length);
                        if (patternNameInput != null && pData.name() != null) {
                            patternNameInput.setValue(pData.name());
                        }
                        isTextureDirty = true;
                    }
                } else if (!banner.isEmpty() && banner.has(ModDataComponents.CANVAS_DATA.get())) {
                    CanvasData cData = banner.get(ModDataComponents.CANVAS_DATA.get());
                    if (cData != null && cData.pixels() != null) {
                        canvasWidth = cData.width();
                        canvasHeight = cData.height();
                        // Copies exactly width * height ints: a shorter array is padded with zero,
                        // transparent pixels and a longer one is cut.
                        canvasPixels = Arrays.copyOf(cData.pixels(), canvasWidth * canvasHeight);
                        isTextureDirty = true;
                    }
                } else {
                    // The tier maps to dimensions through CanvasData.getDimensionsForTier, read
                    // here as [width, height].
                    int tier = input.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);
                    int[] dims = CanvasData.getDimensionsForTier(tier);
                    canvasWidth = dims[0];
                    canvasHeight = dims[1];
                    canvasPixels = new int[dims[0] * dims[1]];
                    Arrays.fill(canvasPixels, 0x00000000);
                    isTextureDirty = true;
                }
                // A loaded canvas starts a fresh history and drops the selection, which belong to
                // the canvas before it and may not fit this one.
                undoStack.clear();
                redoStack.clear();
                hasSelection = false;
                updateWidgetPositions();
            }
        }

        // Refreshes the sidebar whenever the active preset index changes, including changes made
        // while another screen was open.
        if (com.ixririo.betterbanners.util.BrushManager.getActivePresetIndex() != lastActivePresetIndex) {
            lastActivePresetIndex = com.ixririo.betterbanners.util.BrushManager.getActivePresetIndex();
            updateSidebarBrushInputsFromActive();
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isExpandedMode) {
            int startY = 277;
            int listX = 10;
            int listY = startY + 66 + 13;
            int listW = 104;
            int listH = Math.max(20, this.height - 8 - listY);
            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
                int totalContentH = com.ixririo.betterbanners.util.BrushManager.getPresets().size() * 16;
                int maxScroll = Math.max(0, totalContentH - listH);
                // Scrolling up gives a positive scrollY, so subtracting moves the list toward its
                // top.
                brushListScroll = net.minecraft.util.Mth.clamp(brushListScroll - (float)scrollY * 16, 0.0F, maxScroll);
                return true;
            }
            zoomBy((float) scrollY * 0.15F);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // If any focused field is being edited, do not capture interior canvas keybinds! The box
        // takes its editing keys and letters come through charTyped; any other key but Esc stays
        // in the box, so typing "e" neither picks the eraser nor closes the screen.
        if (this.getFocused() instanceof net.minecraft.client.gui.components.EditBox editBox && editBox.isFocused()) {
            return editBox.keyPressed(keyCode, scanCode, modifiers) || keyCode != org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE || super.keyPressed(keyCode, scanCode, modifiers);
        }
        // Enter stamps a floating clip, even when a clicked button still holds the focus.
        if (this.getFocused() != null && (floatingClipboard == null || keyCode != org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER)) {
            if (this.getFocused().keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }

        // Ctrl shortcuts: undo/redo and marquee clipboard
        if ((modifiers & org.lwjgl.glfw.GLFW.GLFW_MOD_CONTROL) != 0) {
            // Undo and redo work in both modes and with nothing selected.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_Z) { performUndo(); return true; }
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_Y) { performRedo(); return true; }

            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_C && hasSelection) {
                // Copying keeps the selection corners as dragged; ClipboardSelection.copyFrom gets
                // them unsorted. The clip is only held, for Ctrl+V; nothing else changes.
                heldClipboard = ClipboardSelection.copyFrom(canvasPixels, canvasWidth, canvasHeight, selX0, selY0, selX1, selY1);
                heldX = Math.min(selX0, selX1);
                heldY = Math.min(selY0, selY1);
                return true;
            }
            // Cut keeps the clip for pasting, takes one undo step and clears the sorted selection
            // box to transparent.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_X && hasSelection) {
                heldClipboard = ClipboardSelection.copyFrom(canvasPixels, canvasWidth, canvasHeight, selX0, selY0, selX1, selY1);
                heldX = Math.min(selX0, selX1);
                heldY = Math.min(selY0, selY1);
                saveUndoState();
                int minX = Math.min(selX0, selX1);
                int minY = Math.min(selY0, selY1);
                int maxX = Math.max(selX0, selX1);
                int maxY = Math.max(selY0, selY1);
                for (int y = minY; y <= maxY; y++) {
                    for (int x = minX; x <= maxX; x++) {
                        canvasPixels[y * canvasWidth + x] = 0x00000000;
                    }
                }
                isTextureDirty = true;
                syncCanvas();
                return true;
            }
            // Ctrl+V floats a copy of the held clip at the selection's top-left corner, the place
            // the player chose, or with no selection at the corner it was copied from; the held
            // clip stays, to be pasted again.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_V && heldClipboard != null) {
                floatingX = hasSelection ? Math.min(selX0, selX1) : heldX;
                floatingY = hasSelection ? Math.min(selY0, selY1) : heldY;
                floatingClipboard = new ClipboardSelection(heldClipboard.getWidth(), heldClipboard.getHeight(), heldClipboard.getPixels());
                isTextureDirty = true;
                return true;
            }
        }

        // Clipboard selection immediate controls
        if (floatingClipboard != null) {
            // While a clip floats, R rotates it instead of picking the rectangle tool and plain V
            // flips it; Ctrl+V was handled above.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_H) { // Flip Horizontal
                floatingClipboard.flipHorizontal();
                isTextureDirty = true;
                return true;
            }
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_V) { // Flip Vertical
                floatingClipboard.flipVertical();
                isTextureDirty = true;
                return true;
            }
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_R) { // Rotate 90
                floatingClipboard.rotate90();
                isTextureDirty = true;
                return true;
            }
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER) {
                stampFloatingClipboard();
                return true;
            }
        }

        // if Delete/Backspace pressed with active selection
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
            if (hasSelection) {
                saveUndoState();
                int minX = Math.min(selX0, selX1);
                int minY = Math.min(selY0, selY1);
                int maxX = Math.max(selX0, selX1);
                int maxY = Math.max(selY0, selY1);
                for (int y = minY; y <= maxY; y++) {
                    for (int x = minX; x <= maxX; x++) {
                        canvasPixels[y * canvasWidth + x] = 0x00000000;
                    }
                }
                isTextureDirty = true;
                syncCanvas();
                return true;
            }
        }

        // Esc first drops a floating clip without stamping it, then on a further press clears the
        // selection; only with neither does it reach the container screen, which closes.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            if (floatingClipboard != null) {
                floatingClipboard = null;
                isTextureDirty = true;
                return true;
            } else if (hasSelection) {
                hasSelection = false;
                isTextureDirty = true;
                return true;
            }
        }

        // Tool hotkeys belong to the studio; in compact mode keys go on to the container, so the
        // inventory key still closes the screen.
        if (!isExpandedMode) return super.keyPressed(keyCode, scanCode, modifiers);
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_B) { activeTool = Tool.BRUSH; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_E) { activeTool = Tool.ERASER; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_G) { activeTool = Tool.BUCKET; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_I) { activeTool = Tool.PICKER; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_L) { activeTool = Tool.LINE; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_R) { activeTool = Tool.RECTANGLE; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_C) { activeTool = Tool.CIRCLE; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_T) { activeTool = Tool.TEXT; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_S) { activeTool = Tool.MARQUEE; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_U) { activeTool = Tool.GRADIENT; return true; }
        // M goes through the button so its label and flag flip together.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_M) { btnSymmetry.onPress(); return true; }
        // Ctrl+X with a selection has cut and returned above; otherwise X picks the Void colour.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_X) { btnTransp.onPress(); return true; }

        // Any other key goes to the container screen.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Sends a copy of the canvas, its size and the current name to the server in one payload after
     * each finished edit, undo, redo or name change; nothing is sent while there is no player.
     */
    private void syncCanvas() {
        if (minecraft != null && minecraft.player != null) {
            String name = patternNameInput != null ? patternNameInput.getValue() : "Custom Pattern";
            // The pixels are copied so later edits to canvasPixels cannot change the data held in
            // the payload.
            PatternData pData = new PatternData(name, canvasWidth, canvasHeight, Arrays.copyOf(canvasPixels, canvasPixels.length));
            PacketDistributor.sendToServer(new ModPayloads.ServerboundUpdatePatternPayload(pData));
        }
    }

    @Override
    public void removed() {
        // The canvas texture is released on every way the screen goes (closed by the player or
        // the server, or replaced), and rebuilt if it shows again; the shared colour-wheel
        // texture is kept for later screens.
        if (screenDynamicTexture != null) {
            Minecraft.getInstance().getTextureManager().release(screenTextureLocation);
            screenDynamicTexture = null;
        }
        super.removed();
    }
}
