/*
 * Runs a client-side banner tailoring screen with two modes: a compact container panel with the
 * input slot, output slot and inventory, and a full-screen studio where the banner cloth is edited
 * cell by cell. Each client tick, checkAndUpdateInputState reloads the canvas when the front
 * banner's item or components change. The mouse and key handlers then cut cells to transparent or
 * patch them back from baseArtworkPixels, and each finished action calls syncCanvas, which builds
 * one CanvasData for the client menu and the server. Preset cuts travel as a cut id, while
 * freehand edits reset the cut to RECTANGLE so the pixel mask travels instead. Every edit first
 * pushes a snapshot of pixels and cut onto the undo stacks, and rendering re-uploads the texture
 * only when isTextureDirty is set.
 */
package com.ixririo.betterbanners.gui;

import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.util.BannerItemHelper;

import java.util.ArrayDeque;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

public class CustomLoomScreen extends AbstractContainerScreen<CustomLoomMenu> {

    /**
     * Drawn over the input slot in compact mode while that slot is empty.
     */
    private static final ResourceLocation BANNER_SLOT_SPRITE = ResourceLocation.withDefaultNamespace("container/loom/banner_slot");

    /**
     * Chooses the path the mouse handlers take: BRUSH paints on press and on every drag, LINE,
     * RECTANGLE and CIRCLE show a live preview and commit on release, and BUCKET flood-fills on
     * press without starting a drag.
     */
    private enum Tool {
        BRUSH, LINE, RECTANGLE, CIRCLE, BUCKET
    }

    /**
     * Selects compact or studio behaviour for layout, rendering and input; only toggleExpandedMode
     * flips it.
     */
    private boolean isExpandedMode = false;
    /**
     * False makes a left click cut cells to transparent and true makes it restore them;
     * getActiveDrawColor inverts this for the right button.
     */
    private boolean isPatchMode = false;
    private Tool activeTool = Tool.BRUSH;
    /**
     * Kept in 1..8 by changeBrushSize; a size n stamps a square of 2n-1 cells per side, so 1 is a
     * single cell and 8 is 15×15.
     */
    private int brushSize = 1;
    /**
     * When set, every stroke, shape and fill is repeated at the mirrored column canvasWidth - 1 -
     * x.
     */
    private boolean mirrorSymmetry = false;
    /**
     * Solid or outline for the rectangle and circle tools, in both the preview and the committed
     * shape.
     */
    private boolean fillShape = true;

    /**
     * Recorded on the press, so the drag and the release keep the same cut-or-patch choice that
     * getActiveDrawColor derived from the pressing button.
     */
    private int currentMouseButton = 0;

    /**
     * Row-major ARGB cells of one frame, indexed y * canvasWidth + x; a cell whose alpha byte is
     * zero counts as cut away. The 20×40 size and 800-entry array are the placeholder used while
     * no banner is present.
     */
    private int canvasWidth = 20;
    private int canvasHeight = 40;
    private int[] canvasPixels = new int[800];
    /**
     * Unmasked copy of frame 0, or of the plain base colour for a banner without canvas data, that
     * patching and preset cuts restore cells from; null while no banner is loaded.
     */
    private int[] baseArtworkPixels = null;

    /**
     * Every frame of the input's canvas, laid end to end with canvasWidth * canvasHeight entries
     * each; syncCanvas reads it only when activeFrameCount is above one.
     */
    private int[] allRawFramesPixels = null;
    /**
     * These four values come from the input's CanvasData, or are reset to defaults, and are
     * written back unchanged into every CanvasData that syncCanvas builds.
     */
    private int activeFrameCount = 1;
    private int activeFrameTicks = 5;
    private boolean isGlow = false;
    private boolean isTapestry = false;

    /**
     * Colour used for a restored cell when the stored artwork has no opaque colour there.
     */
    private int currentBaseColor = 0xFFFFFFFF;
    /**
     * Resolution tier read from BANNER_RESOLUTION; it picks the canvas size for a banner without
     * canvas data and is written back into each synced CanvasData.
     */
    private int activeTier = 0;

    /**
     * Each entry is a full copy of canvasPixels; the cut stacks below are pushed and popped in the
     * same calls, so entries at the same depth belong to the same snapshot.
     */
    private final ArrayDeque<int[]> undoStack = new ArrayDeque<>();
    private final ArrayDeque<int[]> redoStack = new ArrayDeque<>();
    /** The cut selected when each snapshot was taken, so undo and redo bring back a preset cut too. */
    private final ArrayDeque<com.ixririo.betterbanners.component.BannerCut> undoCutStack = new ArrayDeque<>();
    private final ArrayDeque<com.ixririo.betterbanners.component.BannerCut> redoCutStack = new ArrayDeque<>();
    /**
     * Upper bound on undo snapshots; saveUndoState drops the oldest pair once it is reached.
     */
    private static final int MAX_UNDO = 30;

    /**
     * The texture and the location it was registered under; renderCanvasHardware recreates both
     * when the canvas size changes and removed releases them.
     */
    private net.minecraft.client.renderer.texture.DynamicTexture screenDynamicTexture = null;
    private net.minecraft.resources.ResourceLocation screenTextureLocation = null;
    /**
     * Set after any pixel change so the next render copies canvasPixels into the texture; it
     * starts true so the first render uploads.
     */
    private boolean isTextureDirty = true;

    /**
     * Viewport height scale, kept in 0.5..4.0 by zoomBy.
     */
    private float zoomLevel = 1.0f;
    /**
     * Screen-pixel offsets added to the centred viewport position; middle-button drags change them
     * and resetZoom zeroes them.
     */
    private float panOffsetX = 0.0f;
    private float panOffsetY = 0.0f;
    private boolean isPanning = false;
    private double lastMouseX = 0;
    private double lastMouseY = 0;

    /**
     * True from a press on the canvas until release for every tool except BUCKET; while set,
     * render stops moving the hovered cell because mouseDragged does it with clamping.
     */
    private boolean isDrawing = false;
    /**
     * Anchor of the current gesture: the fixed start for line, rectangle and circle, but for the
     * brush it moves to each painted point so every drag event draws only the newest segment.
     */
    private int dragStartX = 0;
    private int dragStartY = 0;
    /**
     * Canvas cell under the pointer, always clamped into the canvas; it is the end point for the
     * preview and for the shape committed on release.
     */
    private int currentMouseCanvasX = 0;
    private int currentMouseCanvasY = 0;

    /**
     * Copy of the front banner last loaded into the canvas, compared on every tick to detect a
     * change.
     */
    private net.minecraft.world.item.ItemStack lastInputStack = net.minecraft.world.item.ItemStack.EMPTY;

    /**
     * All buttons are built in init; updateWidgetPositions parks the studio buttons off-screen in
     * compact mode and btnOpenStudio off-screen in the studio.
     */
    private net.minecraft.client.gui.components.Button btnOpenStudio;
    private net.minecraft.client.gui.components.Button btnExpandClose;
    private net.minecraft.client.gui.components.Button btnToolCut;
    private net.minecraft.client.gui.components.Button btnToolRestore;
    private net.minecraft.client.gui.components.Button btnToolBrush;
    private net.minecraft.client.gui.components.Button btnToolLine;
    private net.minecraft.client.gui.components.Button btnToolRect;
    private net.minecraft.client.gui.components.Button btnToolCirc;
    private net.minecraft.client.gui.components.Button btnToolBucket;
    private net.minecraft.client.gui.components.Button btnFill;
    private net.minecraft.client.gui.components.Button btnSymmetry;
    private net.minecraft.client.gui.components.Button brushMinus;
    private net.minecraft.client.gui.components.Button brushPlus;
    private net.minecraft.client.gui.components.Button btnUndo;
    private net.minecraft.client.gui.components.Button btnRedo;

    /**
     * Each preset button passes an index that applyPresetCut maps to a BannerCut.
     */
    private net.minecraft.client.gui.components.Button btnCutVCut;
    private net.minecraft.client.gui.components.Button btnCutSwallow;
    private net.minecraft.client.gui.components.Button btnCutPennant;
    private net.minecraft.client.gui.components.Button btnCutShield;
    private net.minecraft.client.gui.components.Button btnCutPointed;
    private net.minecraft.client.gui.components.Button btnCutRoundBuckler;
    private net.minecraft.client.gui.components.Button btnCutKiteShield;
    private net.minecraft.client.gui.components.Button btnCutReset;

    /**
     * Zoom buttons sit at the top right, placed from the screen width.
     */
    private net.minecraft.client.gui.components.Button btnZoomOut;
    private net.minecraft.client.gui.components.Button btnZoomIn;
    private net.minecraft.client.gui.components.Button btnZoomReset;

    /**
     * The 176×166 size is what the container screen's init uses to centre leftPos and topPos for
     * the compact panel.
     */
    public CustomLoomScreen(CustomLoomMenu menu, Inventory playerInventory, net.minecraft.network.chat.Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    /**
     * Builds every button of both modes; the studio buttons use absolute screen coordinates while
     * btnOpenStudio follows leftPos and topPos. The lambdas read fields only when clicked, so
     * btnFill and btnSymmetry can refer to themselves. Ending with updateWidgetPositions leaves
     * only the current mode's buttons on screen, so the mode survives init being run again.
     */
    @Override
    protected void init() {
        super.init();

        this.btnOpenStudio = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("Cut Studio"), b -> toggleExpandedMode())
                .bounds(this.leftPos + 48, this.topPos + 33, 80, 20)
                .tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Open Tailor Studio to cut or shape the banner cloth")))
                .build();
        this.addRenderableWidget(btnOpenStudio);

        this.btnExpandClose = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("✖ Close Studio"), b -> toggleExpandedMode())
                .bounds(this.width - 94, 4, 90, 16)
                .tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Return to Tailor Table")))
                .build();
        this.addRenderableWidget(btnExpandClose);

        this.btnToolCut = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("✂ Cut"), b -> isPatchMode = false)
                .bounds(8, 22, 54, 18)
                .tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Cut Mode: Carve cloth into transparent void")))
                .build();
        this.addRenderableWidget(btnToolCut);

        this.btnToolRestore = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("🖌 Patch"), b -> isPatchMode = true)
                .bounds(64, 22, 54, 18)
                .tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Patch Mode: Restore cloth back to base color")))
                .build();
        this.addRenderableWidget(btnToolRestore);

        this.btnToolBrush = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("🖌"), b -> activeTool = Tool.BRUSH)
                .bounds(8, 42, 26, 18)
                .tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Freehand Brush tool")))
                .build();
        this.addRenderableWidget(btnToolBrush);

        this.btnToolLine = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("Line"), b -> activeTool = Tool.LINE)
                .bounds(36, 42, 26, 18)
                .tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Straight Line (Hold Shift for 45° snap)")))
                .build();
        this.addRenderableWidget(btnToolLine);

        this.btnToolRect = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("Rect"), b -> activeTool = Tool.RECTANGLE)
                .bounds(64, 42, 26, 18)
                .tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Rectangle tool")))
                .build();
        this.addRenderableWidget(btnToolRect);

        this.btnToolCirc = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("Circ"), b -> activeTool = Tool.CIRCLE)
                .bounds(92, 42, 26, 18)
                .tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Circle / Oval tool")))
                .build();
        this.addRenderableWidget(btnToolCirc);

        this.btnToolBucket = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("Fill"), b -> activeTool = Tool.BUCKET)
                .bounds(8, 62, 36, 18)
                .tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Flood Fill connected area")))
                .build();
        this.addRenderableWidget(btnToolBucket);

        // The label is derived from fillShape both when built and after each toggle, so it stays
        // right when init rebuilds the button.
        this.btnFill = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal(fillShape ? "Solid" : "Hollow"), b -> {
            fillShape = !fillShape;
            btnFill.setMessage(net.minecraft.network.chat.Component.literal(fillShape ? "Solid" : "Hollow"));
        }).bounds(46, 62, 36, 18).build();
        this.addRenderableWidget(btnFill);

        this.btnSymmetry = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal(mirrorSymmetry ? "Sym" : "Off"), b -> {
            mirrorSymmetry = !mirrorSymmetry;
            btnSymmetry.setMessage(net.minecraft.network.chat.Component.literal(mirrorSymmetry ? "Sym" : "Off"));
        }).bounds(84, 62, 34, 18).tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Mirror Left & Right"))).build();
        this.addRenderableWidget(btnSymmetry);

        // Both step the size by one; changeBrushSize does the clamping.
        this.brushMinus = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("-"), b -> changeBrushSize(-1)).bounds(8, 82, 18, 16).build();
        this.addRenderableWidget(brushMinus);

        this.brushPlus = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("+"), b -> changeBrushSize(1)).bounds(28, 82, 18, 16).build();
        this.addRenderableWidget(brushPlus);

        this.btnUndo = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("↶"), b -> performUndo())
                .bounds(54, 82, 28, 16).tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Undo (Ctrl+Z)"))).build();
        this.addRenderableWidget(btnUndo);

        this.btnRedo = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("↷"), b -> performRedo())
                .bounds(84, 82, 34, 16).tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Redo (Ctrl+Y)"))).build();
        this.addRenderableWidget(btnRedo);

        this.btnCutVCut = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("▼ V-Cut Notch"), b -> applyPresetCut(0))
                .bounds(8, 114, 110, 18).tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Cut bottom triangular swallowtail notch"))).build();
        this.addRenderableWidget(btnCutVCut);

        this.btnCutSwallow = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("🔱 Swallowtail"), b -> applyPresetCut(1))
                .bounds(8, 134, 110, 18).tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Cut double swallowtail points"))).build();
        this.addRenderableWidget(btnCutSwallow);

        this.btnCutPennant = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("🚩 Pennant"), b -> applyPresetCut(2))
                .bounds(8, 154, 110, 18).tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Cut angled diagonal pennant banner"))).build();
        this.addRenderableWidget(btnCutPennant);

        this.btnCutShield = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("🛡 Shield Point"), b -> applyPresetCut(3))
                .bounds(8, 174, 110, 18).tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Cut rounded bottom shield point"))).build();
        this.addRenderableWidget(btnCutShield);

        this.btnCutPointed = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("📐 Triangle Point"), b -> applyPresetCut(4))
                .bounds(8, 194, 110, 18).tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Cut centered downward triangle point"))).build();
        this.addRenderableWidget(btnCutPointed);

        this.btnCutRoundBuckler = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("◎ Round Buckler"), b -> applyPresetCut(6))
                .bounds(8, 214, 110, 18).tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Cut circular round buckler shield"))).build();
        this.addRenderableWidget(btnCutRoundBuckler);

        this.btnCutKiteShield = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("▽ Kite Shield"), b -> applyPresetCut(7))
                .bounds(8, 234, 110, 18).tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Cut pointed medieval kite shield"))).build();
        this.addRenderableWidget(btnCutKiteShield);

        this.btnCutReset = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("↺ Full Cloth (Reset)"), b -> applyPresetCut(5))
                .bounds(8, 254, 110, 18).tooltip(net.minecraft.client.gui.components.Tooltip.create(net.minecraft.network.chat.Component.literal("Restore full rectangular banner cloth"))).build();
        this.addRenderableWidget(btnCutReset);

        // Each click moves the zoom by 0.25, the same step as one scroll notch.
        this.btnZoomOut = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("-"), b -> zoomBy(-0.25f)).bounds(this.width - 150, 4, 16, 16).build();
        this.addRenderableWidget(btnZoomOut);
        this.btnZoomIn = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("+"), b -> zoomBy(0.25f)).bounds(this.width - 132, 4, 16, 16).build();
        this.addRenderableWidget(btnZoomIn);
        this.btnZoomReset = net.minecraft.client.gui.components.Button.builder(net.minecraft.network.chat.Component.literal("1:1"), b -> resetZoom()).bounds(this.width - 114, 4, 18, 16).build();
        this.addRenderableWidget(btnZoomReset);

        updateWidgetPositions();
    }

    /**
     * The sum is clamped into 1..8, so 8 + 1 stays 8 and 1 - 1 stays 1.
     */
    private void changeBrushSize(int delta) {
        brushSize = Math.max(1, Math.min(8, brushSize + delta));
    }

    /**
     * Zoom and pan are reset on every switch so the studio always opens centred at 1:1, then the
     * buttons are moved for the new mode.
     */
    private void toggleExpandedMode() {
        isExpandedMode = !isExpandedMode;
        resetZoom();
        updateWidgetPositions();
    }

    private void zoomBy(float delta) {
        // Starting at 1.0, two clicks of -0.25 reach 0.5 and a third stays at 0.5; from 3.75 one
        // +0.25 reaches 4.0, the ceiling.
        zoomLevel = Mth.clamp(zoomLevel + delta, 0.5f, 4.0f);
    }

    private void resetZoom() {
        zoomLevel = 1.0f;
        panOffsetX = 0.0f;
        panOffsetY = 0.0f;
    }

    /**
     * In the studio this restores the same coordinates init used, so a button parked at (-1000,
     * -1000) returns exactly where it was built; the null checks cover calls before init has
     * created the buttons.
     */
    private void updateWidgetPositions() {
        if (!isExpandedMode) {
            hideWidget(btnExpandClose);
            hideWidget(btnToolCut);
            hideWidget(btnToolRestore);
            hideWidget(btnToolBrush);
            hideWidget(btnToolLine);
            hideWidget(btnToolRect);
            hideWidget(btnToolCirc);
            hideWidget(btnToolBucket);
            hideWidget(btnFill);
            hideWidget(btnSymmetry);
            hideWidget(brushMinus);
            hideWidget(brushPlus);
            hideWidget(btnUndo);
            hideWidget(btnRedo);
            hideWidget(btnCutVCut);
            hideWidget(btnCutSwallow);
            hideWidget(btnCutPennant);
            hideWidget(btnCutShield);
            hideWidget(btnCutPointed);
            hideWidget(btnCutRoundBuckler);
            hideWidget(btnCutKiteShield);
            hideWidget(btnCutReset);
            hideWidget(btnZoomOut);
            hideWidget(btnZoomIn);
            hideWidget(btnZoomReset);
            if (btnOpenStudio != null) {
                btnOpenStudio.setPosition(this.leftPos + 48, this.topPos + 33);
            }
        } else {
            hideWidget(btnOpenStudio);
            if (btnExpandClose != null) btnExpandClose.setPosition(this.width - 94, 4);
            if (btnToolCut != null) btnToolCut.setPosition(8, 22);
            if (btnToolRestore != null) btnToolRestore.setPosition(64, 22);
            if (btnToolBrush != null) btnToolBrush.setPosition(8, 42);
            if (btnToolLine != null) btnToolLine.setPosition(36, 42);
            if (btnToolRect != null) btnToolRect.setPosition(64, 42);
            if (btnToolCirc != null) btnToolCirc.setPosition(92, 42);
            if (btnToolBucket != null) btnToolBucket.setPosition(8, 62);
            if (btnFill != null) btnFill.setPosition(46, 62);
            if (btnSymmetry != null) btnSymmetry.setPosition(84, 62);
            if (brushMinus != null) brushMinus.setPosition(8, 82);
            if (brushPlus != null) brushPlus.setPosition(28, 82);
            if (btnUndo != null) btnUndo.setPosition(54, 82);
            if (btnRedo != null) btnRedo.setPosition(84, 82);
            if (btnCutVCut != null) btnCutVCut.setPosition(8, 114);
            if (btnCutSwallow != null) btnCutSwallow.setPosition(8, 134);
            if (btnCutPennant != null) btnCutPennant.setPosition(8, 154);
            if (btnCutShield != null) btnCutShield.setPosition(8, 174);
            if (btnCutPointed != null) btnCutPointed.setPosition(8, 194);
            if (btnCutRoundBuckler != null) btnCutRoundBuckler.setPosition(8, 214);
            if (btnCutKiteShield != null) btnCutKiteShield.setPosition(8, 234);
            if (btnCutReset != null) btnCutReset.setPosition(8, 254);
            if (btnZoomOut != null) btnZoomOut.setPosition(this.width - 150, 4);
            if (btnZoomIn != null) btnZoomIn.setPosition(this.width - 132, 4);
            if (btnZoomReset != null) btnZoomReset.setPosition(this.width - 114, 4);
        }
    }

    /**
     * Moves a widget to (-1000, -1000) instead of removing it, so it stays in children() but
     * cannot be hit by the pointer and highlightButton skips it because its x is not positive; a
     * null argument fails the instanceof test and is ignored.
     */
    private void hideWidget(Object widget) {
        if (widget instanceof net.minecraft.client.gui.components.AbstractWidget aw) {
            aw.setPosition(-1000, -1000);
        }
    }

    /**
     * The input slot is polled on every client tick; the canvas is rebuilt only when the stack
     * itself changes.
     */
    @Override
    public void containerTick() {
        super.containerTick();
        checkAndUpdateInputState();
    }

    /**
     * Gate for painting, filling, preset cuts and canvas drawing: the front banner must be
     * non-empty and accepted by BannerItemHelper.isClothBannerOrFlag.
     */
    private boolean hasBannerInInput() {
        net.minecraft.world.item.ItemStack stack = this.menu.getFrontBanner();
        return !stack.isEmpty() && BannerItemHelper.isClothBannerOrFlag(stack);
    }

    /**
     * Loads the canvas from a changed front banner: tier, base colour and cut first, then either
     * the stored CanvasData or a blank canvas of the item's size, and finally a sync so the output
     * matches the input. Without a cloth banner it falls back to the blank placeholder and sends
     * nothing.
     */
    private void checkAndUpdateInputState() {
        net.minecraft.world.item.ItemStack currentInput = this.menu.getFrontBanner();
        // isSameItemSameComponents ignores stack size, so a count change alone does not reload the
        // canvas; the copy keeps the comparison from seeing later changes to the slot's own stack.
        if (!net.minecraft.world.item.ItemStack.isSameItemSameComponents(currentInput, lastInputStack)) {
            lastInputStack = currentInput.copy();

            if (!currentInput.isEmpty() && BannerItemHelper.isClothBannerOrFlag(currentInput)) {
                // A banner without BANNER_RESOLUTION is treated as tier 0.
                this.activeTier = currentInput.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);
                this.currentBaseColor = EnhancedLoomMenu.getBannerBaseColor(currentInput);

                // The banner's stored cut, or RECTANGLE, goes into the menu so the next sync and
                // the first undo snapshot start from the banner's own shape.
                com.ixririo.betterbanners.component.BannerCut existingCut = currentInput.getOrDefault(ModDataComponents.BANNER_CUT.get(), com.ixririo.betterbanners.component.BannerCut.RECTANGLE);
                this.menu.setSelectedCut(existingCut);

                if (currentInput.has(ModDataComponents.CANVAS_DATA.get())) {
                    com.ixririo.betterbanners.component.CanvasData data = currentInput.get(ModDataComponents.CANVAS_DATA.get());
                    if (data != null && data.pixels() != null && data.pixels().length > 0) {
                        this.canvasWidth = data.width();
                        this.canvasHeight = data.height();
                        // Both are kept at least 1, so a stored frame count of 0 loads as 1.
                        this.activeFrameCount = Math.max(1, data.frameCount());
                        this.activeFrameTicks = Math.max(1, data.frameTicks());
                        this.isGlow = data.glowing();
                        this.isTapestry = data.isTapestry();

                        // All frames are kept raw for syncCanvas, while only frame 0 becomes the
                        // editable canvas.
                        this.allRawFramesPixels = java.util.Arrays.copyOf(data.pixels(), data.pixels().length);
                        this.canvasPixels = data.getFramePixels(0).clone();
                        
                        // Copied before the mask below is applied, so it still holds the artwork
                        // under the cells the cut hides.
                        this.baseArtworkPixels = java.util.Arrays.copyOf(this.canvasPixels, this.canvasPixels.length);

                        // Each cell is tested at its centre: with width 20, x = 0 gives nx = 0.025
                        // and x = 19 gives 0.975, and every cell whose centre lies outside the cut
                        // becomes transparent.
                        if (existingCut != com.ixririo.betterbanners.component.BannerCut.RECTANGLE) {
                            for (int y = 0; y < canvasHeight; y++) {
                                double ny = (y + 0.5) / canvasHeight;
                                for (int x = 0; x < canvasWidth; x++) {
                                    double nx = (x + 0.5) / canvasWidth;
                                    if (!existingCut.isInside(nx, ny)) {
                                        this.canvasPixels[y * canvasWidth + x] = 0x00000000;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // No stored canvas: the size comes from the item and tier, every cell takes
                    // the base colour, and the frame count of 1 keeps syncCanvas off its animated
                    // branch.
                    int[] dims = com.ixririo.betterbanners.component.CanvasData.getDimensionsForItem(currentInput, activeTier);
                    this.canvasWidth = dims[0];
                    this.canvasHeight = dims[1];
                    this.activeFrameCount = 1;
                    this.activeFrameTicks = 5;
                    this.isGlow = false;
                    this.isTapestry = false;
                    this.canvasPixels = new int[canvasWidth * canvasHeight];
                    java.util.Arrays.fill(this.canvasPixels, currentBaseColor);
                    this.baseArtworkPixels = java.util.Arrays.copyOf(this.canvasPixels, this.canvasPixels.length);
                }

                // The texture is marked for upload and the loaded canvas is sent at once, so the
                // output slot reflects the input before any edit.
                this.isTextureDirty = true;
                syncCanvas();
            } else {
                // Empty or unsupported input: the 20×40 placeholder comes back and the artwork and
                // frames are cleared; no sync is sent here.
                this.canvasWidth = 20;
                this.canvasHeight = 40;
                this.activeFrameCount = 1;
                this.activeFrameTicks = 5;
                this.isGlow = false;
                this.isTapestry = false;
                this.allRawFramesPixels = null;
                this.canvasPixels = new int[canvasWidth * canvasHeight];
                java.util.Arrays.fill(this.canvasPixels, 0xFFFFFFFF);
                this.baseArtworkPixels = null;
                this.isTextureDirty = true;
            }
            // Runs after any input change, loaded or cleared, so the buttons match the current
            // mode.
            updateWidgetPositions();
        }
    }

    /**
     * Replaces the canvas with the base artwork masked by a preset cut; nothing happens without a
     * cloth banner. Index 5, and any index outside 0..7, selects RECTANGLE, which restores the
     * whole cloth.
     */
    private void applyPresetCut(int presetIndex) {
        if (!hasBannerInInput()) return;
        
        // The snapshot is taken before the cut changes, so undo brings back both the previous
        // pixels and the previous cut.
        saveUndoState();

        com.ixririo.betterbanners.component.BannerCut cut;
        switch (presetIndex) {
            case 0 -> cut = com.ixririo.betterbanners.component.BannerCut.SWALLOWTAIL;
            case 1 -> cut = com.ixririo.betterbanners.component.BannerCut.SWALLOWTAIL;
            case 2 -> cut = com.ixririo.betterbanners.component.BannerCut.PENNANT;
            case 3 -> cut = com.ixririo.betterbanners.component.BannerCut.ROUNDED_SHIELD;
            case 4 -> cut = com.ixririo.betterbanners.component.BannerCut.CHEVRON;
            case 5 -> cut = com.ixririo.betterbanners.component.BannerCut.RECTANGLE;
            case 6 -> cut = com.ixririo.betterbanners.component.BannerCut.ROUND_BUCKLER;
            case 7 -> cut = com.ixririo.betterbanners.component.BannerCut.KITE_SHIELD;
            default -> cut = com.ixririo.betterbanners.component.BannerCut.RECTANGLE;
        }

        // The cut is set in the client menu and sent to the server before syncCanvas, which
        // decides from the selected cut whether to send artwork or masked pixels.
        this.menu.setSelectedCut(cut);
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.ixririo.betterbanners.network.ModPayloads.ServerboundSelectBannerCutPayload(cut));

        // Cells are sampled at their centres as on load: with height 40, y = 0 gives ny = 0.0125.
        for (int y = 0; y < canvasHeight; y++) {
            double ny = (y + 0.5) / canvasHeight;
            for (int x = 0; x < canvasWidth; x++) {
                int idx = y * canvasWidth + x;
                double nx = (x + 0.5) / canvasWidth;

                // RECTANGLE makes isCut false for every cell, so no cell is cut.
                boolean isCut = cut != com.ixririo.betterbanners.component.BannerCut.RECTANGLE && !cut.isInside(nx, ny);
                if (isCut) {
                    canvasPixels[idx] = 0x00000000;
                } else {
                    // Inside the cut a cell takes its artwork colour when that is opaque and
                    // otherwise the base colour, so earlier freehand cuts inside the shape are
                    // undone as well.
                    canvasPixels[idx] = baseArtworkPixels != null && idx < baseArtworkPixels.length && (baseArtworkPixels[idx] >>> 24) > 0 ? baseArtworkPixels[idx] : currentBaseColor;
                }
            }
        }
        isTextureDirty = true;
        syncCanvas();
    }

    /**
     * Pushes a pixel copy and the current cut together; at MAX_UNDO the oldest pair is dropped
     * from both stacks so they stay aligned. Redo is cleared because a new edit starts a new
     * branch of history.
     */
    private void saveUndoState() {
        if (canvasPixels != null) {
            if (undoStack.size() >= MAX_UNDO) { undoStack.removeFirst(); undoCutStack.removeFirst(); }
            undoStack.addLast(java.util.Arrays.copyOf(canvasPixels, canvasPixels.length));
            undoCutStack.addLast(this.menu.getSelectedCut());
            redoStack.clear();
            redoCutStack.clear();
        }
    }

    /**
     * Moves the current pixels and cut onto the redo stacks, then brings back the newest undo
     * pair; nothing happens when the undo stack is empty.
     */
    private void performUndo() {
        if (!undoStack.isEmpty()) {
            redoStack.addLast(java.util.Arrays.copyOf(canvasPixels, canvasPixels.length));
            redoCutStack.addLast(this.menu.getSelectedCut());
            int[] prev = undoStack.removeLast();
            // The cut must be restored before the pixels are swapped and synced, because
            // syncCanvas chooses what to send from the selected cut.
            restoreCut(undoCutStack.removeLast());
            canvasPixels = java.util.Arrays.copyOf(prev, prev.length);
            isTextureDirty = true;
            syncCanvas();
        }
    }

    /**
     * Mirror of performUndo. It pushes onto the undo stacks without the cap check, yet the cap
     * still holds: saveUndoState clears redo, so every redo entry came from an undo pop and the
     * two stacks together never hold more than MAX_UNDO snapshots.
     */
    private void performRedo() {
        if (!redoStack.isEmpty()) {
            undoStack.addLast(java.util.Arrays.copyOf(canvasPixels, canvasPixels.length));
            undoCutStack.addLast(this.menu.getSelectedCut());
            int[] next = redoStack.removeLast();
            restoreCut(redoCutStack.removeLast());
            canvasPixels = java.util.Arrays.copyOf(next, next.length);
            isTextureDirty = true;
            syncCanvas();
        }
    }

    /** Selects a snapshot's cut again on both client and server, before its canvas is sent. */
    private void restoreCut(com.ixririo.betterbanners.component.BannerCut cut) {
        if (this.menu.getSelectedCut() != cut) {
            this.menu.setSelectedCut(cut);
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.ixririo.betterbanners.network.ModPayloads.ServerboundSelectBannerCutPayload(cut));
        }
    }

    /**
     * Sends nothing unless a client player exists; otherwise it picks one of three pixel sources,
     * wraps it with the kept input settings, and hands the result to both the client menu and the
     * server.
     */
    private void syncCanvas() {
        if (this.minecraft != null && this.minecraft.player != null) {
            // Cells in one frame, e.g. 20 × 40 = 800.
            int frameSize = canvasWidth * canvasHeight;
            int[] outputPixels;

            // While a non-rectangular cut is selected, the untouched base artwork (every frame of
            // an animated one) is sent instead of the masked canvas, so the shape travels as the
            // cut id rather than as transparent pixels.
            if (baseArtworkPixels != null && this.menu.getSelectedCut() != com.ixririo.betterbanners.component.BannerCut.RECTANGLE) {
                outputPixels = activeFrameCount > 1 && allRawFramesPixels != null ? java.util.Arrays.copyOf(allRawFramesPixels, allRawFramesPixels.length) : java.util.Arrays.copyOf(baseArtworkPixels, baseArtworkPixels.length);
            } else if (activeFrameCount > 1 && allRawFramesPixels != null && allRawFramesPixels.length >= activeFrameCount * frameSize) {
                // Apply the edited cut mask of the first frame to every animation frame
                outputPixels = new int[activeFrameCount * frameSize];
                // With frameSize 800 and 3 frames, a transparent canvas cell at index 5 zeroes
                // indices 5, 805 and 1605; an opaque cell takes each frame's own raw colour, so
                // patched cells keep their animation rather than the canvas colour.
                for (int f = 0; f < activeFrameCount; f++) {
                    int offset = f * frameSize;
                    for (int idx = 0; idx < frameSize; idx++) {
                        if ((this.canvasPixels[idx] >>> 24) == 0) {
                            outputPixels[offset + idx] = 0x00000000;
                        } else {
                            outputPixels[offset + idx] = allRawFramesPixels[offset + idx];
                        }
                    }
                }
            } else {
                // Used for single-frame banners, and for animated ones whose stored frames are
                // shorter than activeFrameCount * frameSize; transparent cells in the canvas carry
                // the cut shape.
                outputPixels = java.util.Arrays.copyOf(this.canvasPixels, this.canvasPixels.length);
            }

            // The client-side menu gets the same data that goes to the server, so the output slot
            // updates at once and does not wait for a round trip. Ping-pong and the redstone
            // settings are kept from the input's canvas, or take their defaults.
            com.ixririo.betterbanners.component.CanvasData kept = this.menu.getFrontBanner().getOrDefault(ModDataComponents.CANVAS_DATA.get(), new com.ixririo.betterbanners.component.CanvasData(0, 0, 0, new int[0]));
            // Tier, size, pixels, glow, frames and tapestry come from this screen's fields, and
            // the remaining settings come from kept.
            com.ixririo.betterbanners.component.CanvasData data = new com.ixririo.betterbanners.component.CanvasData(
                    activeTier, canvasWidth, canvasHeight, outputPixels, isGlow, activeFrameCount, activeFrameTicks, isTapestry,
                    kept.isPingPong(), kept.redstoneMode(), kept.redstoneAction(), kept.rangeStart(), kept.rangeEnd(), kept.resetTimeoutTicks()
            );
            this.menu.updateOutputCanvas(data);
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.ixririo.betterbanners.network.ModPayloads.ServerboundUpdateCanvasPayload(data));
        }
    }

    /**
     * In the studio only the background, renderBg and the widgets are drawn, so the container's
     * slots, items and labels from super.render never appear; compact mode uses the normal
     * container rendering plus slot tooltips.
     */
    @Override
    public void render(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (isExpandedMode) {
            int cvX = getCanvasViewportX();
            int cvY = getCanvasViewportY();
            int cvW = getCanvasViewportWidth();
            int cvH = getCanvasViewportHeight();
            if (cvW > 0 && cvH > 0 && !isDrawing) {
                // Pointer to cell: with a viewport 200 px wide and 20 cells, a pointer 50 px in
                // maps to (int)(50 / 200 × 20) = 5, then clamps into 0..canvasWidth - 1.
                this.currentMouseCanvasX = Mth.clamp((int) ((float) (mouseX - cvX) / cvW * canvasWidth), 0, canvasWidth - 1);
                this.currentMouseCanvasY = Mth.clamp((int) ((float) (mouseY - cvY) / cvH * canvasHeight), 0, canvasHeight - 1);
            }
            // Clearing the hovered slot keeps slot highlights and tooltips from showing in the
            // studio.
            this.hoveredSlot = null;
            this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
            this.renderBg(guiGraphics, partialTick, mouseX, mouseY);

            for (net.minecraft.client.gui.components.events.GuiEventListener child : this.children()) {
                if (child instanceof net.minecraft.client.gui.components.Renderable r) {
                    r.render(guiGraphics, mouseX, mouseY, partialTick);
                }
            }
        } else {
            // Compact mode draws slots and items through super, then the tooltip of any hovered
            // slot.
            super.render(guiGraphics, mouseX, mouseY, partialTick);
            this.renderTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Slots are hidden in the studio because the whole screen is painted over them.
     */
    @Override
    protected void renderSlot(net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.world.inventory.Slot slot) {
        if (!isExpandedMode) super.renderSlot(guiGraphics, slot);
    }

    /**
     * Left empty because every title is drawn in renderBg instead.
     */
    @Override
    protected void renderLabels(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY) {}

    /**
     * Compact mode paints the panel, the slot frames and the inventory grid; studio mode paints
     * the top bar, the sidebar, the highlights of the active buttons and then the canvas with its
     * overlays.
     */
    @Override
    protected void renderBg(net.minecraft.client.gui.GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        if (!isExpandedMode) {
            int x = this.leftPos;
            int y = this.topPos;

            guiGraphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xF21C1E22);
            guiGraphics.renderOutline(x, y, this.imageWidth, this.imageHeight, 0xFF353942);

            guiGraphics.drawString(font, "Custom Loom & Tailor", x + 8, y + 8, 0xFF00E5FF, false);

            drawSlotBg(guiGraphics, x + 23, y + 34);
            // The banner hint shows only while slot 0 holds nothing.
            if (this.menu.getSlot(0).getItem().isEmpty()) {
                guiGraphics.blitSprite(BANNER_SLOT_SPRITE, x + 24, y + 35, 16, 16);
            }

            drawSlotBg(guiGraphics, x + 137, y + 34);
            guiGraphics.drawString(font, "→", x + 126, y + 39, 0xFFFFAA00, false);

            guiGraphics.drawString(font, "Inventory", x + 8, y + 72, 0xFF8E95A5, false);
            // Three rows of nine inventory frames on an 18 px pitch from y + 83, then the hotbar
            // row at y + 141.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    drawSlotBg(guiGraphics, x + 7 + col * 18, y + 83 + row * 18);
                }
            }
            for (int col = 0; col < 9; col++) {
                drawSlotBg(guiGraphics, x + 7 + col * 18, y + 141);
            }
        } else {
            // Studio layout: a 22 px bar across the top and a 126 px sidebar on the left; the
            // canvas viewport uses the remaining area from x = 130.
            guiGraphics.fill(0, 0, this.width, this.height, 0xFF101114);
            guiGraphics.fill(0, 0, this.width, 22, 0xFF181A1D);
            guiGraphics.renderOutline(0, 0, this.width, 22, 0xFF2A2D33);
            guiGraphics.drawString(font, "✂ Custom Loom Tailor Studio", 8, 7, 0xFF00E5FF, true);

            guiGraphics.fill(0, 22, 126, this.height, 0xFF141518);
            guiGraphics.renderOutline(0, 22, 126, this.height - 22, 0xFF2A2D33);
            guiGraphics.drawString(font, "Brush: " + brushSize + "px", 8, 102, 0xFF8E95A5, false);

            // Highlights are painted before the widgets render, so each button draws over its fill
            // while the outline one pixel outside stays visible.
            highlightActiveButtons(guiGraphics);

            int canvasX = getCanvasViewportX();
            int canvasY = getCanvasViewportY();
            int drawW = getCanvasViewportWidth();
            int drawH = getCanvasViewportHeight();
            // One-pixel frame around the canvas viewport.
            guiGraphics.fill(canvasX - 1, canvasY - 1, canvasX + drawW + 1, canvasY + drawH + 1, 0xFF2A2D33);
            renderCanvasHardware(guiGraphics, canvasX, canvasY, drawW, drawH);
        }
    }

    /**
     * Marks one of cut or patch, the button of the active tool, and the Solid and Sym buttons only
     * while those options are on; the switch covers every Tool value.
     */
    private void highlightActiveButtons(net.minecraft.client.gui.GuiGraphics guiGraphics) {
        highlightButton(guiGraphics, isPatchMode ? btnToolRestore : btnToolCut);
        net.minecraft.client.gui.components.Button activeBtn = switch (activeTool) {
            case BRUSH -> btnToolBrush;
            case LINE -> btnToolLine;
            case RECTANGLE -> btnToolRect;
            case CIRCLE -> btnToolCirc;
            case BUCKET -> btnToolBucket;
        };
        highlightButton(guiGraphics, activeBtn);
        if (fillShape) highlightButton(guiGraphics, btnFill);
        if (mirrorSymmetry) highlightButton(guiGraphics, btnSymmetry);
    }

    /**
     * Skips a null button and any button whose x is not positive, which is where hideWidget parks
     * hidden ones.
     */
    private void highlightButton(net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.client.gui.components.Button btn) {
        if (btn != null && btn.getX() > 0) {
            guiGraphics.fill(btn.getX(), btn.getY(), btn.getX() + btn.getWidth(), btn.getY() + btn.getHeight(), 0x8800CC55);
            guiGraphics.renderOutline(btn.getX() - 1, btn.getY() - 1, btn.getWidth() + 2, btn.getHeight() + 2, 0xFF00FF66);
        }
    }

    /**
     * Three nested fills draw an 18×18 slot: an outer border, a one-pixel inner ring and the 14×14
     * interior.
     */
    private void drawSlotBg(net.minecraft.client.gui.GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.fill(x, y, x + 18, y + 18, 0xFF111315);
        guiGraphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF35393D);
        guiGraphics.fill(x + 2, y + 2, x + 16, y + 16, 0xFF181A1C);
    }

    /**
     * Studio: the viewport is centred in the width - 136 strip that starts at x = 130, then
     * shifted by the pan. With width 436 and a 100 px wide canvas, x = 130 + (300 - 100) / 2 =
     * 230.
     */
    private int getCanvasViewportX() {
        if (!isExpandedMode) return this.leftPos + 80;
        int availW = this.width - 136;
        int drawW = getCanvasViewportWidth();
        return 130 + (availW - drawW) / 2 + (int) panOffsetX;
    }

    /**
     * Studio: centred in the height - 30 band that starts at y = 26, then shifted by the pan. With
     * height 244 and a 200 px tall canvas, y = 26 + (214 - 200) / 2 = 33.
     */
    private int getCanvasViewportY() {
        if (!isExpandedMode) return this.topPos + 28;
        int availH = this.height - 30;
        int drawH = getCanvasViewportHeight();
        return 26 + (availH - drawH) / 2 + (int) panOffsetY;
    }

    /**
     * The width keeps the canvas aspect ratio against the height below: with height 244 the base
     * height is 200, a 20×40 canvas gives 100, and zoom 2 gives 200.
     */
    private int getCanvasViewportWidth() {
        if (!isExpandedMode) return 64;
        float baseH = this.height - 44;
        float baseW = baseH * ((float) canvasWidth / canvasHeight);
        return (int) (baseW * zoomLevel);
    }

    /**
     * Height is screen height minus 44, scaled by zoom; e.g. 200 at zoom 1 and 400 at zoom 2.
     */
    private int getCanvasViewportHeight() {
        if (!isExpandedMode) return 96;
        float baseH = this.height - 44;
        return (int) (baseH * zoomLevel);
    }

    // Right mouse button inverts the current cut/patch mode
    private int getActiveDrawColor(int button) {
        // Only two values come back: 0xFFFFFFFF, which setPixelColor and performFloodFill treat as
        // restore, and fully transparent for cut.
        boolean patch = isPatchMode;
        if (button == 1) patch = !patch;
        return patch ? 0xFFFFFFFF : 0x00000000;
    }

    /**
     * Draws a placeholder message without a banner; otherwise keeps the texture in step with the
     * canvas size and contents, stretches it over the viewport, adds the cut crosses at high zoom,
     * the live shape preview and the symmetry axis, in that order.
     */
    private void renderCanvasHardware(net.minecraft.client.gui.GuiGraphics guiGraphics, int x, int y, int w, int h) {
        if (!hasBannerInInput()) {
            guiGraphics.fill(x, y, x + w, y + h, 0xFF141517);
            guiGraphics.drawCenteredString(font, "Insert Banner to Tailor", x + w / 2, y + h / 2 - 4, 0xFF666A75);
            return;
        }

        // The texture is rebuilt whenever the canvas size changes, and the old one is released
        // first so its id and native memory are freed.
        if (screenDynamicTexture == null || screenDynamicTexture.getPixels().getWidth() != canvasWidth || screenDynamicTexture.getPixels().getHeight() != canvasHeight) {
            if (screenDynamicTexture != null) net.minecraft.client.Minecraft.getInstance().getTextureManager().release(screenTextureLocation);
            screenDynamicTexture = new net.minecraft.client.renderer.texture.DynamicTexture(canvasWidth, canvasHeight, false);
            // Each registration takes a new numbered id under this name.
            screenTextureLocation = net.minecraft.client.Minecraft.getInstance().getTextureManager().register("betterbanners_custom_canvas", screenDynamicTexture);
            isTextureDirty = true;
        }

        if (isTextureDirty) {
            // Every cell is rewritten on each upload. For an opaque cell, ARGB 0xFF112233 splits
            // into a = FF, r = 11, g = 22, b = 33 and is written as 0xFF332211.
            com.mojang.blaze3d.platform.NativeImage img = screenDynamicTexture.getPixels();
            for (int cy = 0; cy < canvasHeight; cy++) {
                for (int cx = 0; cx < canvasWidth; cx++) {
                    int argb = canvasPixels[cy * canvasWidth + cx];
                    if ((argb >>> 24) == 0) {
                        // Striped pattern marks cut-away cells
                        if (((cx + cy) % 4 == 0) || ((cx + cy) % 4 == 1)) {
                            img.setPixelRGBA(cx, cy, 0xEE6633FF);
                        } else {
                            img.setPixelRGBA(cx, cy, 0x773311DD);
                        }
                    } else {
                        int a = (argb >> 24) & 0xFF;
                        int r = (argb >> 16) & 0xFF;
                        int g = (argb >> 8) & 0xFF;
                        int b = argb & 0xFF;
                        // NativeImage expects ABGR order
                        img.setPixelRGBA(cx, cy, (a << 24) | (b << 16) | (g << 8) | r);
                    }
                }
            }
            // The upload happens only when something changed, after which the flag is cleared
            // until the next edit.
            screenDynamicTexture.upload();
            isTextureDirty = false;
        }

        guiGraphics.fill(x, y, x + w, y + h, 0xFF141517);

        if (screenTextureLocation != null) {
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            // The canvasWidth × canvasHeight texture is stretched over the w × h viewport, with
            // blending on so translucent cells show the dark fill beneath.
            guiGraphics.blit(screenTextureLocation, x, y, w, h, 0, 0, canvasWidth, canvasHeight, canvasWidth, canvasHeight);
            com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        }

        float cellW = (float) w / canvasWidth;
        float cellH = (float) h / canvasHeight;
        // The cross overlay needs at least 8 screen pixels per cell on both axes, such as a
        // 20-wide canvas shown 200 px wide (10 px cells).
        if (cellW >= 8 && cellH >= 8) {
            // At high zoom, draw an X over every cut-away cell
            for (int cy = 0; cy < canvasHeight; cy++) {
                int py0 = y + (int) (cy * cellH);
                int py1 = y + (int) ((cy + 1) * cellH);
                for (int cx = 0; cx < canvasWidth; cx++) {
                    int argb = canvasPixels[cy * canvasWidth + cx];
                    if ((argb >>> 24) == 0) {
                        int px0 = x + (int) (cx * cellW);
                        int px1 = x + (int) ((cx + 1) * cellW);
                        int cw = px1 - px0;
                        int ch = py1 - py0;
                        // Each diagonal gets one point per pixel of the longer side, so a 10×12
                        // cell gets 12 points on each diagonal, from the top-left and bottom-left
                        // corners towards the opposite ones.
                        int steps = Math.max(cw, ch);
                        for (int s = 0; s < steps; s++) {
                            int lx = px0 + (int) ((float) s / steps * (cw - 1));
                            int ly1 = py0 + (int) ((float) s / steps * (ch - 1));
                            int ly2 = py0 + (ch - 1) - (int) ((float) s / steps * (ch - 1));
                            guiGraphics.fill(lx, ly1, lx + 1, ly1 + 1, 0xCCFF5577);
                            guiGraphics.fill(lx, ly2, lx + 1, ly2 + 1, 0xCCFF5577);
                        }
                    }
                }
            }
        }

        // The preview is drawn after the texture and crosses, and the symmetry axis last so it
        // stays on top.
        renderLivePreview(guiGraphics, x, y, w, h);

        if (mirrorSymmetry) {
            // The axis sits at the viewport's horizontal middle, the line that mirrored columns
            // reflect across.
            int midX = x + w / 2;
            guiGraphics.fill(midX, y, midX + 1, y + h, 0x8800E5FF);
        }
    }

    /**
     * Draws the shape that mouseReleased would commit, in translucent colour, only while a drag is
     * active in the studio with a banner present; the brush has no preview because it paints
     * directly.
     */
    private void renderLivePreview(net.minecraft.client.gui.GuiGraphics guiGraphics, int x, int y, int w, int h) {
        if (!isDrawing || !isExpandedMode || !hasBannerInInput()) return;

        float cellW = (float) w / canvasWidth;
        float cellH = (float) h / canvasHeight;
        // One colour when the gesture cuts (draw colour fully transparent), another when it
        // patches.
        int previewColor = getActiveDrawColor(currentMouseButton) == 0 ? 0x8800D5FF : 0x8800FF88;

        int curX = currentMouseCanvasX;
        int curY = currentMouseCanvasY;

        if (activeTool == Tool.LINE) {
            if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
                // Shift snaps the endpoint through EnhancedLoomScreen.getSnappedLineEndpoint and
                // clamps it into the canvas, the same step mouseReleased takes, so the preview
                // matches the committed line.
                int[] snapped = com.ixririo.betterbanners.gui.EnhancedLoomScreen.getSnappedLineEndpoint(dragStartX, dragStartY, curX, curY);
                curX = Mth.clamp(snapped[0], 0, canvasWidth - 1);
                curY = Mth.clamp(snapped[1], 0, canvasHeight - 1);
            }

            renderPreviewLine(guiGraphics, x, y, cellW, cellH, dragStartX, dragStartY, curX, curY, previewColor);
            if (mirrorSymmetry) {
                // Mirrored columns use canvasWidth - 1 - x: on a 20-wide canvas, column 3 maps to
                // 16 and column 0 to 19.
                renderPreviewLine(guiGraphics, x, y, cellW, cellH, canvasWidth - 1 - dragStartX, dragStartY, canvasWidth - 1 - curX, curY, previewColor);
            }
        } else if (activeTool == Tool.RECTANGLE) {
            renderPreviewRect(guiGraphics, x, y, cellW, cellH, dragStartX, dragStartY, curX, curY, fillShape, previewColor);
            if (mirrorSymmetry) {
                renderPreviewRect(guiGraphics, x, y, cellW, cellH, canvasWidth - 1 - dragStartX, dragStartY, canvasWidth - 1 - curX, curY, fillShape, previewColor);
            }
        } else if (activeTool == Tool.CIRCLE) {
            renderPreviewCircle(guiGraphics, x, y, cellW, cellH, dragStartX, dragStartY, curX, curY, fillShape, previewColor);
            if (mirrorSymmetry) {
                renderPreviewCircle(guiGraphics, x, y, cellW, cellH, canvasWidth - 1 - dragStartX, dragStartY, canvasWidth - 1 - curX, curY, fillShape, previewColor);
            }
        }
    }

    /**
     * Off-canvas cells are skipped. Each edge is truncated from cx * cellW, so a cell's right edge
     * is exactly the next cell's left edge and no gaps appear.
     */
    private void renderPreviewPixel(net.minecraft.client.gui.GuiGraphics guiGraphics, int x, int y, float cellW, float cellH, int cx, int cy, int color) {
        if (cx < 0 || cx >= canvasWidth || cy < 0 || cy >= canvasHeight) return;
        int px0 = x + (int) (cx * cellW);
        int py0 = y + (int) (cy * cellH);
        int px1 = x + (int) ((cx + 1) * cellW);
        int py1 = y + (int) ((cy + 1) * cellH);
        guiGraphics.fill(px0, py0, px1, py1, color);
    }

    /**
     * Integer line stepping with one brush stamp per point. From (0,0) to (3,1): dx = 3, dy = 1,
     * err = 2, and the stamped points are (0,0), (1,0), (2,1), (3,1).
     */
    private void renderPreviewLine(net.minecraft.client.gui.GuiGraphics guiGraphics, int x, int y, float cellW, float cellH, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0), dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        while (true) {
            renderPreviewBrushRadius(guiGraphics, x, y, cellW, cellH, x0, y0, color);
            if (x0 == x1 && y0 == y1) break;
            int e2 = 2 * err;
            if (e2 > -dy) { err -= dy; x0 += sx; }
            if (e2 < dx) { err += dx; y0 += sy; }
        }
    }

    /**
     * Stamps a square of side 2 × (brushSize - 1) + 1 around the point, the same footprint
     * applyBrushWithRadius paints; size 3 gives 5×5.
     */
    private void renderPreviewBrushRadius(net.minecraft.client.gui.GuiGraphics guiGraphics, int x, int y, float cellW, float cellH, int cx, int cy, int color) {
        int rad = brushSize - 1;
        for (int dy = -rad; dy <= rad; dy++) {
            for (int dx = -rad; dx <= rad; dx++) {
                renderPreviewPixel(guiGraphics, x, y, cellW, cellH, cx + dx, cy + dy, color);
            }
        }
    }

    /**
     * The corners are ordered with min and max so dragging in any direction gives the same box;
     * outline mode stamps only cells on the four edges.
     */
    private void renderPreviewRect(net.minecraft.client.gui.GuiGraphics guiGraphics, int x, int y, float cellW, float cellH, int x0, int y0, int x1, int y1, boolean fill, int color) {
        int minX = Math.min(x0, x1), maxX = Math.max(x0, x1);
        int minY = Math.min(y0, y1), maxY = Math.max(y0, y1);
        for (int py = minY; py <= maxY; py++) {
            for (int px = minX; px <= maxX; px++) {
                if (fill || px == minX || px == maxX || py == minY || py == maxY) {
                    renderPreviewBrushRadius(guiGraphics, x, y, cellW, cellH, px, py, color);
                }
            }
        }
    }

    /**
     * The circle is centred on the drag start with radius equal to the truncated distance to the
     * pointer: from (5,5) to (8,9) the distance is √(9 + 16) = 5. Solid keeps offsets with d ≤ 5,
     * outline keeps those with |d - 5| ≤ 0.8.
     */
    private void renderPreviewCircle(net.minecraft.client.gui.GuiGraphics guiGraphics, int x, int y, float cellW, float cellH, int x0, int y0, int x1, int y1, boolean fill, int color) {
        int radius = (int) Math.sqrt(Math.pow(x1 - x0, 2) + Math.pow(y1 - y0, 2));
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                double d = Math.sqrt(dx * dx + dy * dy);
                if (fill ? d <= radius : Math.abs(d - radius) <= 0.8) {
                    renderPreviewBrushRadius(guiGraphics, x, y, cellW, cellH, x0 + dx, y0 + dy, color);
                }
            }
        }
    }

    /**
     * Compact mode uses the container's normal click handling. In the studio, a click goes to the
     * first widget that takes it, then the middle button starts panning, then a press on the
     * canvas starts a fill or a drag; every other studio click is consumed.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isExpandedMode) return super.mouseClicked(mouseX, mouseY, button);

        // Widgets are tried first, so a button over the canvas area takes the click instead of the
        // canvas.
        for (net.minecraft.client.gui.components.events.GuiEventListener child : this.children()) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                this.setFocused(child);
                return true;
            }
        }
        this.setFocused(null);

        // Middle button starts a pan that mouseDragged applies until mouseReleased ends it.
        if (button == 2) {
            isPanning = true;
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }

        int canvasX = getCanvasViewportX();
        int canvasY = getCanvasViewportY();
        int drawW = getCanvasViewportWidth();
        int drawH = getCanvasViewportHeight();

        // The half-open bounds keep the ratio below 1, so clickX stays within 0..canvasWidth - 1.
        if (hasBannerInInput() && mouseX >= canvasX && mouseX < canvasX + drawW && mouseY >= canvasY && mouseY < canvasY + drawH) {
            int clickX = (int) ((mouseX - canvasX) / (float) drawW * canvasWidth);
            int clickY = (int) ((mouseY - canvasY) / (float) drawH * canvasHeight);
            currentMouseButton = button;

            // A fill is one complete action: snapshot, fill (and mirrored fill), then sync at
            // once, without setting isDrawing.
            if (activeTool == Tool.BUCKET) {
                saveUndoState();
                int targetColor = getActiveDrawColor(button);
                performFloodFill(clickX, clickY, targetColor);
                if (mirrorSymmetry) {
                    performFloodFill(canvasWidth - 1 - clickX, clickY, targetColor);
                }
                isTextureDirty = true;
                syncCanvas();
                return true;
            }

            // One snapshot covers the whole gesture, so a single undo removes an entire brush
            // stroke or shape.
            saveUndoState();
            isDrawing = true;
            dragStartX = clickX;
            dragStartY = clickY;
            currentMouseCanvasX = dragStartX;
            currentMouseCanvasY = dragStartY;

            // The brush paints the pressed cell immediately; line, rectangle and circle wait for
            // release.
            if (activeTool == Tool.BRUSH) {
                applyBrushWithRadius(dragStartX, dragStartY, getActiveDrawColor(button));
                if (mirrorSymmetry) {
                    applyBrushWithRadius(canvasWidth - 1 - dragStartX, dragStartY, getActiveDrawColor(button));
                }
            }
            return true;
        }

        // Consuming every other click keeps the container from handling slot clicks behind the
        // studio.
        return true;
    }

    /**
     * Writes one cell according to the draw colour; callers keep px and py inside the canvas.
     */
    private void setPixelColor(int px, int py, int drawColor) {
        int idx = py * canvasWidth + px;
        if (drawColor == 0xFFFFFFFF) {
            // Patching restores the cell to its stored artwork colour, or to the base colour when
            // there is no artwork or its cell is transparent, rather than writing white; 0xFFFFFFFF
            // is only a marker for "restore".
            canvasPixels[idx] = baseArtworkPixels != null && idx < baseArtworkPixels.length && (baseArtworkPixels[idx] >>> 24) > 0 ? baseArtworkPixels[idx] : currentBaseColor;
            // Any freehand cut or patch drops a preset cut to RECTANGLE on client and server, so
            // syncCanvas then sends the edited pixel mask instead of the artwork plus cut id; the
            // packet is sent only when the cut actually changes.
            if (this.menu.getSelectedCut() != com.ixririo.betterbanners.component.BannerCut.RECTANGLE) {
                this.menu.setSelectedCut(com.ixririo.betterbanners.component.BannerCut.RECTANGLE);
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.ixririo.betterbanners.network.ModPayloads.ServerboundSelectBannerCutPayload(com.ixririo.betterbanners.component.BannerCut.RECTANGLE));
            }
        } else if (drawColor == 0x00000000) {
            canvasPixels[idx] = 0x00000000;
            if (this.menu.getSelectedCut() != com.ixririo.betterbanners.component.BannerCut.RECTANGLE) {
                this.menu.setSelectedCut(com.ixririo.betterbanners.component.BannerCut.RECTANGLE);
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.ixririo.betterbanners.network.ModPayloads.ServerboundSelectBannerCutPayload(com.ixririo.betterbanners.component.BannerCut.RECTANGLE));
            }
        } else {
            if ((canvasPixels[idx] >>> 24) != 0) canvasPixels[idx] = drawColor;
        }
    }

    /**
     * Flood fill over 4-connected cells that exactly equal the start cell's original value,
     * visiting each cell once.
     */
    private void performFloodFill(int startX, int startY, int targetNewColor) {
        if (startX < 0 || startX >= canvasWidth || startY < 0 || startY >= canvasHeight) return;
        int oldColor = canvasPixels[startY * canvasWidth + startX];
        // Restoring from an opaque start, or cutting where the start already equals the target,
        // would change nothing, so both return early.
        if (targetNewColor == 0xFFFFFFFF && (oldColor >>> 24) != 0) return;
        if (targetNewColor != 0xFFFFFFFF && oldColor == targetNewColor) return;

        // visited stops a cell from being queued twice, which matters when patching: the old
        // colour is transparent and each patched cell no longer matches it.
        boolean[][] visited = new boolean[canvasHeight][canvasWidth];
        java.util.Queue<int[]> queue = new java.util.ArrayDeque<>();
        queue.add(new int[]{startX, startY});
        visited[startY][startX] = true;
        setPixelColor(startX, startY, targetNewColor);

        while (!queue.isEmpty()) {
            int[] pt = queue.poll();
            int cx = pt[0], cy = pt[1];
            int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            for (int[] d : dirs) {
                int nx = cx + d[0], ny = cy + d[1];
                if (nx >= 0 && nx < canvasWidth && ny >= 0 && ny < canvasHeight && !visited[ny][nx]) {
                    // The match is against the start cell's original value, so a cut removes only
                    // the connected region of that exact colour and stops at any other colour.
                    if (canvasPixels[ny * canvasWidth + nx] == oldColor) {
                        visited[ny][nx] = true;
                        setPixelColor(nx, ny, targetNewColor);
                        queue.add(new int[]{nx, ny});
                    }
                }
            }
        }
    }

    /**
     * Stamps the square footprint around a cell, skipping cells outside the canvas, and marks the
     * texture dirty; syncing is left to the caller.
     */
    private void applyBrushWithRadius(int cx, int cy, int drawColor) {
        int rad = brushSize - 1;
        for (int dy = -rad; dy <= rad; dy++) {
            for (int dx = -rad; dx <= rad; dx++) {
                int px = cx + dx, py = cy + dy;
                if (px >= 0 && px < canvasWidth && py >= 0 && py < canvasHeight) {
                    setPixelColor(px, py, drawColor);
                }
            }
        }
        isTextureDirty = true;
    }

    /**
     * A pan moves the viewport by the drag delta. During a drawing gesture the pointer cell is
     * tracked, and the brush paints from its last point to the new one so fast drags leave no
     * gaps. Other drags go to super.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isPanning) {
            panOffsetX += (float) dragX;
            panOffsetY += (float) dragY;
            return true;
        }

        int canvasX = getCanvasViewportX();
        int canvasY = getCanvasViewportY();
        int drawW = getCanvasViewportWidth();
        int drawH = getCanvasViewportHeight();

        if (isDrawing && hasBannerInInput()) {
            // Clamping means a drag beyond the viewport keeps painting at the nearest edge cell
            // rather than leaving the canvas.
            int curX = Mth.clamp((int) ((mouseX - canvasX) / drawW * canvasWidth), 0, canvasWidth - 1);
            int curY = Mth.clamp((int) ((mouseY - canvasY) / drawH * canvasHeight), 0, canvasHeight - 1);
            currentMouseCanvasX = curX;
            currentMouseCanvasY = curY;

            if (activeTool == Tool.BRUSH) {
                int drawColor = getActiveDrawColor(currentMouseButton);
                drawLineOnCanvas(dragStartX, dragStartY, curX, curY, drawColor);
                if (mirrorSymmetry) {
                    drawLineOnCanvas(canvasWidth - 1 - dragStartX, dragStartY, canvasWidth - 1 - curX, curY, drawColor);
                }
                // The anchor moves to the painted end so the next drag event continues from here.
                dragStartX = curX;
                dragStartY = curY;
            }
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Same integer stepping as renderPreviewLine, stamping the brush at each point into
     * canvasPixels.
     */
    private void drawLineOnCanvas(int x0, int y0, int x1, int y1, int drawColor) {
        int dx = Math.abs(x1 - x0), dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        while (true) {
            applyBrushWithRadius(x0, y0, drawColor);
            if (x0 == x1 && y0 == y1) break;
            int e2 = 2 * err;
            if (e2 > -dy) { err -= dy; x0 += sx; }
            if (e2 < dx) { err += dx; y0 += sy; }
        }
    }

    /**
     * Ends any pan, then commits the pending line, rectangle or circle (mirrored when symmetry is
     * on) and syncs once. super always runs so widgets receive the release.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (isPanning) isPanning = false;

        if (isDrawing && hasBannerInInput()) {
            isDrawing = false;
            // The end point is the last clamped cell seen by render or mouseDragged, not the
            // release position itself.
            int targetX = currentMouseCanvasX;
            int targetY = currentMouseCanvasY;
            int drawColor = getActiveDrawColor(currentMouseButton);

            if (activeTool == Tool.LINE && net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
                int[] snapped = com.ixririo.betterbanners.gui.EnhancedLoomScreen.getSnappedLineEndpoint(dragStartX, dragStartY, targetX, targetY);
                targetX = Mth.clamp(snapped[0], 0, canvasWidth - 1);
                targetY = Mth.clamp(snapped[1], 0, canvasHeight - 1);
            }

            if (activeTool == Tool.LINE) {
                drawLineOnCanvas(dragStartX, dragStartY, targetX, targetY, drawColor);
                if (mirrorSymmetry) drawLineOnCanvas(canvasWidth - 1 - dragStartX, dragStartY, canvasWidth - 1 - targetX, targetY, drawColor);
            } else if (activeTool == Tool.RECTANGLE) {
                drawRectOnCanvas(dragStartX, dragStartY, targetX, targetY, fillShape, drawColor);
                if (mirrorSymmetry) drawRectOnCanvas(canvasWidth - 1 - dragStartX, dragStartY, canvasWidth - 1 - targetX, targetY, fillShape, drawColor);
            } else if (activeTool == Tool.CIRCLE) {
                drawCircleOnCanvas(dragStartX, dragStartY, targetX, targetY, fillShape, drawColor);
                if (mirrorSymmetry) drawCircleOnCanvas(canvasWidth - 1 - dragStartX, dragStartY, canvasWidth - 1 - targetX, targetY, fillShape, drawColor);
            }
            // Each gesture syncs exactly once here, including brush strokes, which only changed
            // pixels locally while dragging.
            syncCanvas();
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Same corner ordering and outline rule as renderPreviewRect, stamping the brush into
     * canvasPixels.
     */
    private void drawRectOnCanvas(int x0, int y0, int x1, int y1, boolean fill, int drawColor) {
        int minX = Math.min(x0, x1), maxX = Math.max(x0, x1);
        int minY = Math.min(y0, y1), maxY = Math.max(y0, y1);
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                if (fill || x == minX || x == maxX || y == minY || y == maxY) {
                    applyBrushWithRadius(x, y, drawColor);
                }
            }
        }
    }

    /**
     * Same centre, radius and solid or outline test as renderPreviewCircle, so the committed
     * circle matches its preview.
     */
    private void drawCircleOnCanvas(int x0, int y0, int x1, int y1, boolean fill, int drawColor) {
        int radius = (int) Math.sqrt(Math.pow(x1 - x0, 2) + Math.pow(y1 - y0, 2));
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                double d = Math.sqrt(dx * dx + dy * dy);
                if (fill ? d <= radius : Math.abs(d - radius) <= 0.8) {
                    applyBrushWithRadius(x0 + dx, y0 + dy, drawColor);
                }
            }
        }
    }

    /**
     * In the studio each scroll unit changes the zoom by 0.25 within zoomBy's limits; elsewhere
     * the event goes to super.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isExpandedMode && scrollY != 0) {
            zoomBy((float) scrollY * 0.25f);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * A focused widget gets the key first; then Ctrl+Z and Ctrl+Y undo and redo.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.getFocused() != null && this.getFocused().keyPressed(keyCode, scanCode, modifiers)) return true;
        if ((modifiers & org.lwjgl.glfw.GLFW.GLFW_MOD_CONTROL) != 0) {
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_Z) { performUndo(); return true; }
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_Y) { performRedo(); return true; }
        }
        // These single-letter keys are checked regardless of modifiers or mode and return true, so
        // super never sees them; every other key falls through to super.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_C) { isPatchMode = false; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_P) { isPatchMode = true; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_B) { activeTool = Tool.BRUSH; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_L) { activeTool = Tool.LINE; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_R) { activeTool = Tool.RECTANGLE; return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_G) { activeTool = Tool.BUCKET; return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void removed() {
        // The texture is released here, on every way the screen goes (closed by the player or the
        // server, or replaced), so its id and native image are freed; render builds a new one if
        // the screen shows again.
        if (screenDynamicTexture != null) {
            net.minecraft.client.Minecraft.getInstance().getTextureManager().release(screenTextureLocation);
            screenDynamicTexture = null;
        }
        super.removed();
    }
}
