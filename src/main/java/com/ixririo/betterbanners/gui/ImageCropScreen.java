/*
 * An in-game screen that turns a loaded image into a picture of a fixed target size, using one of
 * four fit modes, and hands the result to a caller-supplied consumer. The source image is shown on
 * the left, from a downscaled copy uploaded as a dynamic texture, with a draggable and scrollable
 * crop box on top. A second dynamic texture on the right shows the result at target resolution.
 * Mode, rotation and aspect changes update the normalized crop fields and set a dirty flag, and
 * render rebuilds the preview before drawing. Apply regenerates the result from the full-size
 * source, and removed releases both textures.
 */
package com.ixririo.betterbanners.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.opengl.GL11;

/**
 * The constructor, init, the buttons and the mouse handlers all feed a shared state: the source
 * image, the current target size, the fit mode and the crop box. Texture rebuilds rely on init
 * having run first, because that is where previewTexture is created.
 */
public class ImageCropScreen extends Screen {

    /**
     * Both textures are registered under these fixed locations, so each new registration takes the
     * place of the last one drawn under that name.
     */
    private static final ResourceLocation CROP_SRC_LOCATION = ResourceLocation.fromNamespaceAndPath("betterbanners", "dynamic/crop_source");
    private static final ResourceLocation CROP_PREV_LOCATION = ResourceLocation.fromNamespaceAndPath("betterbanners", "dynamic/crop_preview");

    /**
     * The screen restored by onClose and applyAndClose.
     */
    private final Screen parentScreen;
    /**
     * The requested size as passed in; curTargetWidth and curTargetHeight are derived from it
     * whenever the orientation changes.
     */
    private final int targetWidth;
    private final int targetHeight;
    private final Consumer<BufferedImage> onApply;

    /**
     * The size actually produced, oriented to isHorizontal; for example, 20x40 requested yields
     * 40x20 when horizontal.
     */
    private int curTargetWidth;
    private int curTargetHeight;

    /**
     * CUSTOM_CROP and CENTER_FILL both cut the crop box out of the source, and CENTER_FILL also
     * resets that box to the centred default when chosen.
     */
    public enum FitMode {
        CUSTOM_CROP,
        CENTER_FILL,
        LETTERBOX_FIT,
        STRETCH
    }

    private boolean isHorizontal = false;
    /**
     * Replaced by a new image on each rotation; every crop, preview and result is computed from
     * it.
     */
    private BufferedImage originalImage;
    private BufferedImage displayImage; // downscaled copy of the source sized for the on-screen view

    private FitMode currentMode = FitMode.CENTER_FILL;

    // Norm crop box coordinates (for CENTER_FILL and CUSTOM_CROP)
    private float cropNormX = 0f;
    /**
     * Each value is a fraction of the source width or height in 0..1, so the box survives changes
     * in view size; the drag and scroll handlers keep X+W and Y+H at or below 1.
     */
    private float cropNormY = 0f;
    private float cropNormW = 1f;
    private float cropNormH = 1f;

    // Drag tracking
    private boolean isDraggingCrop = false;
    private double lastDragMouseX = 0;
    private double lastDragMouseY = 0;

    // Cached dynamic textures
    private DynamicTexture sourceTexture = null;
    private DynamicTexture previewTexture = null;
    /**
     * Starts true so that the first render fills the preview, even if updatePreview ran earlier.
     */
    private boolean isPreviewDirty = true;

    /**
     * Kept so that toggleAspect can relabel the button; it is null until init runs.
     */
    private Button btnAspect = null;

    public ImageCropScreen(Screen parentScreen, BufferedImage sourceImage, int targetWidth, int targetHeight, Consumer<BufferedImage> onApply) {
        super(Component.literal("Image Crop & Fit Studio"));
        this.parentScreen = parentScreen;
        this.originalImage = sourceImage;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.onApply = onApply;

        // The long side goes to whichever axis matches the requested orientation. For example,
        // 20x40 is not wider than tall, so curTargetWidth is 20 and curTargetHeight is 40.
        if (targetWidth > targetHeight) {
            this.isHorizontal = true;
            this.curTargetWidth = Math.max(targetWidth, targetHeight);
            this.curTargetHeight = Math.min(targetWidth, targetHeight);
        } else {
            this.isHorizontal = false;
            this.curTargetWidth = Math.min(targetWidth, targetHeight);
            this.curTargetHeight = Math.max(targetWidth, targetHeight);
        }

        initDefaultCrop();
    }

    /**
     * Flips the orientation, resizes the preview texture to match and resets the crop to the
     * centred default, because the old box had the wrong aspect.
     */
    private void toggleAspect() {
        this.isHorizontal = !this.isHorizontal;
        if (this.isHorizontal) {
            this.curTargetWidth = Math.max(this.targetWidth, this.targetHeight);
            this.curTargetHeight = Math.min(this.targetWidth, this.targetHeight);
            // A square target has no long side to swap, so one axis is doubled to get 2:1. For
            // example, 32x32 becomes 64x32 when horizontal, or 32x64 when vertical.
            if (this.curTargetWidth == this.curTargetHeight) {
                this.curTargetWidth = this.targetWidth * 2;
            }
        } else {
            this.curTargetWidth = Math.min(this.targetWidth, this.targetHeight);
            this.curTargetHeight = Math.max(this.targetWidth, this.targetHeight);
            if (this.curTargetWidth == this.curTargetHeight) {
                this.curTargetHeight = this.targetHeight * 2;
            }
        }

        if (this.btnAspect != null) {
            this.btnAspect.setMessage(Component.literal(this.isHorizontal ? "Aspect: Flag (2:1)" : "Aspect: Banner (1:2)"));
        }

        // The preview texture's pixel size must equal the current target, since updatePreview
        // writes exactly curTargetWidth by curTargetHeight pixels into it.
        if (this.previewTexture != null) {
            this.previewTexture.close();
            this.previewTexture = new DynamicTexture(this.curTargetWidth, this.curTargetHeight, false);
            Minecraft.getInstance().getTextureManager().register(CROP_PREV_LOCATION, this.previewTexture);
            setTextureFilterNearest(this.previewTexture);
        }

        initDefaultCrop();
        this.isPreviewDirty = true;
        updatePreview();
    }

    /**
     * Builds the largest box of the target aspect that fits in the source, centred on the cropped
     * axis. For example, a 400x200 source (aspect 2) with a 20x40 target (aspect 0.5) gets W =
     * 0.5/2 = 0.25, X = (1 - 0.25)/2 = 0.375 and H = 1.
     */
    private void initDefaultCrop() {
        int srcW = originalImage.getWidth();
        int srcH = originalImage.getHeight();
        float targetAspect = (float) curTargetWidth / (float) curTargetHeight;
        float srcAspect = (float) srcW / (float) srcH;

        if (srcAspect > targetAspect) {
            // Source is wider: crop horizontal edges
            this.cropNormH = 1.0f;
            this.cropNormW = targetAspect / srcAspect;
            this.cropNormX = (1.0f - this.cropNormW) / 2.0f;
            this.cropNormY = 0.0f;
        } else {
            // Source is taller: crop vertical edges
            this.cropNormW = 1.0f;
            this.cropNormH = srcAspect / targetAspect;
            this.cropNormX = 0.0f;
            this.cropNormY = (1.0f - this.cropNormH) / 2.0f;
        }
    }

    @Override
    protected void init() {
        // init runs each time the screen is shown or resized, so the source texture is rebuilt
        // here to suit the current screen size and GUI scale.
        super.init();

        // Upload progressive source texture
        uploadSourceTexture();

        // Setup preview dynamic texture
        if (previewTexture == null || previewTexture.getPixels().getWidth() != curTargetWidth || previewTexture.getPixels().getHeight() != curTargetHeight) {
            // The preview is rebuilt only when it is missing (first show, or after removed cleared
            // it) or its size no longer matches the target.
            if (previewTexture != null) {
                previewTexture.close();
            }
            previewTexture = new DynamicTexture(curTargetWidth, curTargetHeight, false);
            Minecraft.getInstance().getTextureManager().register(CROP_PREV_LOCATION, previewTexture);
            // Use nearest-neighbor for preview as it is an aspect preview view
            setTextureFilterNearest(previewTexture);
        }

        // All controls sit in a 114-pixel column at the right edge, starting at y 126, just below
        // the preview frame drawn in render (prevY 28 + 92 + 3).
        int btnX = this.width - 126;
        int btnY = 126;
        int bw = 114;
        int bh = 16;

        // Aspect toggle button
        this.btnAspect = Button.builder(Component.literal(isHorizontal ? "Aspect: Flag (2:1)" : "Aspect: Banner (1:2)"), b -> toggleAspect())
                .bounds(btnX, btnY, bw, bh)
                .tooltip(Tooltip.create(Component.literal("Toggle between Vertical Banner (1:2) and Horizontal Flag (2:1)")))
                .build();
        this.addRenderableWidget(this.btnAspect);

        this.addRenderableWidget(
                Button.builder(Component.literal("⟳ 90° CW"), b -> rotate90Clockwise())
                        .bounds(btnX, btnY + 18, 56, bh)
                        .tooltip(Tooltip.create(Component.literal("Rotate Image 90° Clockwise")))
                        .build()
        );

        this.addRenderableWidget(
                Button.builder(Component.literal("↶ 90° CCW"), b -> rotate90CounterClockwise())
                        .bounds(btnX + 58, btnY + 18, 56, bh)
                        .tooltip(Tooltip.create(Component.literal("Rotate Image 90° Counter-Clockwise")))
                        .build()
        );

        this.addRenderableWidget(
                Button.builder(Component.literal("Crop & Fill (Center)"), b -> setMode(FitMode.CENTER_FILL))
                        .bounds(btnX, btnY + 36, bw, bh)
                        .tooltip(Tooltip.create(Component.literal("Crops center without stretching")))
                        .build()
        );

        this.addRenderableWidget(
                Button.builder(Component.literal("Fit & Letterbox"), b -> setMode(FitMode.LETTERBOX_FIT))
                        .bounds(btnX, btnY + 54, bw, bh)
                        .tooltip(Tooltip.create(Component.literal("Fits full image on canvas with margins")))
                        .build()
        );

        this.addRenderableWidget(
                Button.builder(Component.literal("Stretch / Squish"), b -> setMode(FitMode.STRETCH))
                        .bounds(btnX, btnY + 72, bw, bh)
                        .tooltip(Tooltip.create(Component.literal("Forcibly stretches image to fill canvas")))
                        .build()
        );

        this.addRenderableWidget(
                Button.builder(Component.literal("Apply to Canvas"), b -> applyAndClose())
                        .bounds(btnX, this.height - 46, bw, 18)
                        .build()
        );

        this.addRenderableWidget(
                Button.builder(Component.literal("Cancel"), b -> onClose())
                        .bounds(btnX, this.height - 24, bw, 16)
                        .build()
        );

        // Fills the newly created preview texture right away.
        updatePreview();
    }

    /**
     * Binds the texture and sets nearest-neighbour filtering for both minification and
     * magnification; render calls this again before each blit.
     */
    private static void setTextureFilterNearest(DynamicTexture tex) {
        RenderSystem.bindTexture(tex.getId());
        RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
    }

    /**
     * Uploads a copy of the source scaled to the number of physical pixels the view will cover,
     * never larger than the source itself.
     */
    private void uploadSourceTexture() {
        if (sourceTexture != null) {
            sourceTexture.close();
            sourceTexture = null;
        }

        // The view fit is in GUI units, and multiplying by the GUI scale gives real pixels. For
        // example, at width 854, height 480 and scale 2, a 1000x1000 image gets viewScale
        // min(704/1000, 438/1000) = 0.438, so the texture is 876x876.
        double guiScale = Minecraft.getInstance().getWindow().getGuiScale();
        int maxViewW = Math.max(100, this.width - 150);
        int maxViewH = Math.max(100, this.height - 42);

        int origW = originalImage.getWidth();
        int origH = originalImage.getHeight();
        // Unlike render and the mouse handlers, this keeps the 100-unit minimum view size, so on a
        // very small screen the texture can be larger than the drawn view.
        float viewScale = Math.min((float) maxViewW / origW, (float) maxViewH / origH);

        int texW = Math.max(1, (int) (origW * viewScale * guiScale));
        int texH = Math.max(1, (int) (origH * viewScale * guiScale));

        // Don't upscale beyond original image size
        texW = Math.min(texW, origW);
        texH = Math.min(texH, origH);

        displayImage = progressiveScale(originalImage, texW, texH);
        int dw = displayImage.getWidth();
        int dh = displayImage.getHeight();

        sourceTexture = new DynamicTexture(dw, dh, false);
        NativeImage nativeImage = sourceTexture.getPixels();
        for (int y = 0; y < dh; y++) {
            for (int x = 0; x < dw; x++) {
                int argb = displayImage.getRGB(x, y);
                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                // A fully transparent source pixel is uploaded as opaque with its stored RGB, so
                // the source view shows no transparency.
                if (a == 0) a = 255;
                // The packed value swaps red and blue so red sits in the low byte, which is the
                // order this NativeImage setter stores.
                nativeImage.setPixelRGBA(x, y, (a << 24) | (b << 16) | (g << 8) | r);
            }
        }
        sourceTexture.upload();
        Minecraft.getInstance().getTextureManager().register(CROP_SRC_LOCATION, sourceTexture);
        setTextureFilterNearest(sourceTexture);
    }

    /**
     * Source pixel (x, y) moves to (h-1-y, x) in an h-wide, w-tall image. For example, with w=3
     * and h=2, the top-left pixel lands at (1, 0), the top-right of the result.
     */
    private void rotate90Clockwise() {
        int w = originalImage.getWidth();
        int h = originalImage.getHeight();
        BufferedImage rotated = new BufferedImage(h, w, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                rotated.setRGB(h - 1 - y, x, originalImage.getRGB(x, y));
            }
        }
        this.originalImage = rotated;
        // Width and height swap, so the view texture and the default crop are both recomputed
        // before the preview is redrawn.
        uploadSourceTexture();
        initDefaultCrop();
        this.isPreviewDirty = true;
        updatePreview();
    }

    /**
     * Source pixel (x, y) moves to (y, w-1-x). With w=3, the top-left pixel (0, 0) lands at (0,
     * 2), the bottom-left of the 3-tall result.
     */
    private void rotate90CounterClockwise() {
        int w = originalImage.getWidth();
        int h = originalImage.getHeight();
        BufferedImage rotated = new BufferedImage(h, w, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                rotated.setRGB(y, w - 1 - x, originalImage.getRGB(x, y));
            }
        }
        this.originalImage = rotated;
        uploadSourceTexture();
        initDefaultCrop();
        this.isPreviewDirty = true;
        updatePreview();
    }

    /**
     * Only marks the preview dirty; render rebuilds it on the next frame. Switching to letterbox
     * or stretch leaves the crop box as it was.
     */
    private void setMode(FitMode mode) {
        this.currentMode = mode;
        if (mode == FitMode.CENTER_FILL) {
            initDefaultCrop();
        }
        this.isPreviewDirty = true;
    }

    /**
     * Copies the current result into the preview texture and uploads it. The loop bounds assume
     * generateResultImage returns exactly curTargetWidth by curTargetHeight pixels.
     */
    private void updatePreview() {
        if (previewTexture == null) return;

        BufferedImage cropped = generateResultImage();
        NativeImage nativeImage = previewTexture.getPixels();
        for (int y = 0; y < curTargetHeight; y++) {
            for (int x = 0; x < curTargetWidth; x++) {
                int argb = cropped.getRGB(x, y);
                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;

                // Transparent result pixels, such as letterbox margins, are shown as opaque white
                // in the preview. Only the preview does this; the image handed to onApply keeps
                // them transparent.
                if (a == 0) {
                    nativeImage.setPixelRGBA(x, y, 0xFFFFFFFF);
                } else {
                    nativeImage.setPixelRGBA(x, y, (a << 24) | (b << 16) | (g << 8) | r);
                }
            }
        }
        previewTexture.upload();
        setTextureFilterNearest(previewTexture);
        this.isPreviewDirty = false;
    }

    /**
     * Builds the final image at the current target size from the full-resolution source, so both
     * the preview and Apply use the same pixels.
     */
    private BufferedImage generateResultImage() {
        int origW = originalImage.getWidth();
        int origH = originalImage.getHeight();

        if (currentMode == FitMode.STRETCH) {
            // Scales straight to the target, ignoring aspect ratio.
            return progressiveScale(originalImage, curTargetWidth, curTargetHeight);
        }

        if (currentMode == FitMode.LETTERBOX_FIT) {
            // The smaller scale fits the whole image, and the leftover axis is split evenly. For
            // example, 400x200 into 20x40 gives scale min(0.05, 0.2) = 0.05, a 20x10 draw and
            // offsetY (40 - 10)/2 = 15, leaving transparent bands above and below.
            float scale = Math.min((float) curTargetWidth / origW, (float) curTargetHeight / origH);
            int drawW = Math.max(1, (int) (origW * scale));
            int drawH = Math.max(1, (int) (origH * scale));
            int offsetX = (curTargetWidth - drawW) / 2;
            int offsetY = (curTargetHeight - drawH) / 2;

            // Draw scaled subimage
            BufferedImage scaledSub = progressiveScale(originalImage, drawW, drawH);
            BufferedImage result = new BufferedImage(curTargetWidth, curTargetHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = result.createGraphics();
            g.drawImage(scaledSub, offsetX, offsetY, null);
            g.dispose();
            return result;
        }

        // CENTER_FILL or CUSTOM_CROP
        int sx0 = Math.max(0, Math.min(origW - 1, (int) (cropNormX * origW)));
        int sy0 = Math.max(0, Math.min(origH - 1, (int) (cropNormY * origH)));
        int sw = Math.max(1, Math.min(origW - sx0, (int) (cropNormW * origW)));
        int sh = Math.max(1, Math.min(origH - sy0, (int) (cropNormH * origH)));

        BufferedImage sub = originalImage.getSubimage(sx0, sy0, sw, sh);
        return progressiveScale(sub, curTargetWidth, curTargetHeight);
    }

    /**
     * Returns the input itself when the size already matches. Within a 2x reduction it uses a
     * single nearest-neighbour draw. For larger reductions it halves repeatedly with bilinear
     * filtering, then finishes with bicubic filtering and a sharpen.
     */
    private static BufferedImage progressiveScale(BufferedImage img, int targetW, int targetH) {
        if (img.getWidth() == targetW && img.getHeight() == targetH) {
            return img;
        }

        // Upscales also take this branch, so enlarging an image keeps hard pixel edges and is not
        // sharpened.
        if (img.getWidth() <= targetW * 2 && img.getHeight() <= targetH * 2) {
            BufferedImage res = new BufferedImage(targetW, targetH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = res.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g.drawImage(img, 0, 0, targetW, targetH, null);
            g.dispose();
            return res;
        }

        BufferedImage current = img;
        int w = img.getWidth();
        int h = img.getHeight();

        // Each halving is floored at the target size, so no axis drops below it. For example,
        // 1000x1000 to 20x40 goes through 500, 250, 125 and 62 on both axes, then to 31x40, where
        // the loop stops because 31 <= 40 and 40 <= 80.
        while (w > targetW * 2 || h > targetH * 2) {
            w = Math.max(targetW, w / 2);
            h = Math.max(targetH, h / 2);
            BufferedImage halved = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = halved.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(current, 0, 0, w, h, null);
            g.dispose();
            current = halved;
        }

        BufferedImage finalImg = new BufferedImage(targetW, targetH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gFinal = finalImg.createGraphics();
        gFinal.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        gFinal.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        gFinal.drawImage(current, 0, 0, targetW, targetH, null);
        gFinal.dispose();

        // Sharpen after a substantial downscale
        return applySharpening(finalImg);
    }

    /**
     * Runs a 3x3 cross-shaped sharpen over the colour channels. Any error falls back to returning
     * the unsharpened input.
     */
    private static BufferedImage applySharpening(BufferedImage src) {
        try {
            // Sharpening kernel to restore scaled details
            float[] kernelData = {
                    0f, -0.2f, 0f,
                    -0.2f, 1.8f, -0.2f,
                    0f, -0.2f, 0f
            };
            // The kernel weights add up to 1.0 (1.8 minus 4 * 0.2), so overall brightness stays
            // the same; as floats they add up to just under 1, which would turn alpha FF into FE,
            // so the source's alpha is kept and only the colour is sharpened. EDGE_NO_OP copies
            // the one-pixel border through without filtering.
            ConvolveOp op = new ConvolveOp(new Kernel(3, 3, kernelData), ConvolveOp.EDGE_NO_OP, null);
            BufferedImage sharpened = op.filter(src, null);
            // The alpha channel is copied back from the source after filtering.
            sharpened.getAlphaRaster().setRect(src.getAlphaRaster());
            return sharpened != null ? sharpened : src;
        } catch (Throwable ignored) {
            return src;
        }
    }

    /**
     * The result is regenerated rather than read back from the preview, so the consumer gets real
     * transparency instead of the preview's white fill.
     */
    private void applyAndClose() {
        BufferedImage finalImage = generateResultImage();
        if (onApply != null) {
            onApply.accept(finalImage);
        }
        // Leaving the screen this way triggers removed, which releases the textures.
        Minecraft.getInstance().setScreen(parentScreen);
    }

    /**
     * Left empty because render fills the whole screen itself and then draws the widgets.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Background is drawn in render()
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Clears the full screen first; the widgets are drawn last by the loop at the end, not
        // through super.render.
        guiGraphics.fill(0, 0, this.width, this.height, 0xFF101214);

        if (isPreviewDirty) {
            updatePreview();
        }

        // Header
        guiGraphics.drawString(this.font, "Image Crop & Fit Studio", 14, 10, 0xFF00E5FF, true);
        guiGraphics.drawString(this.font, "Drag crop box or scroll to adjust area", 160, 10, 0xFF888888, false);

        // Source Preview Area coordinates
        int viewX = 14;
        int viewY = 28;
        // This view geometry is repeated in mouseClicked and mouseDragged, and all three copies
        // must match, or hits and drag deltas will miss the drawn box.
        int maxViewW = this.width - 150;
        int maxViewH = this.height - 42;

        int origW = originalImage.getWidth();
        int origH = originalImage.getHeight();
        float viewScale = Math.min((float) maxViewW / origW, (float) maxViewH / origH);

        int viewW = Math.max(1, (int) (origW * viewScale));
        int viewH = Math.max(1, (int) (origH * viewScale));

        // Draw source outline bounds frame
        guiGraphics.fill(viewX - 2, viewY - 2, viewX + viewW + 2, viewY + viewH + 2, 0xFF1C1D20);
        guiGraphics.renderOutline(viewX - 2, viewY - 2, viewW + 4, viewH + 4, 0xFF2A2D30);

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        if (sourceTexture != null && displayImage != null) {
            // Draw the downscaled source stretched over the view area
            setTextureFilterNearest(sourceTexture);
            // Passing viewW and viewH as both the region and the texture size maps the whole
            // texture onto the view rectangle, whatever its actual pixel size.
            guiGraphics.blit(CROP_SRC_LOCATION, viewX, viewY, 0f, 0f, viewW, viewH, viewW, viewH);
        }

        // Draw overlay mask and crop rectangle
        if (currentMode == FitMode.CENTER_FILL || currentMode == FitMode.CUSTOM_CROP) {
            // The crop box is mapped from normalized coordinates to screen units by scaling with
            // the view size and offsetting by its origin.
            int cropScreenX = viewX + (int) (cropNormX * viewW);
            int cropScreenY = viewY + (int) (cropNormY * viewH);
            int cropScreenW = (int) (cropNormW * viewW);
            int cropScreenH = (int) (cropNormH * viewH);

            // Draw semi-transparent dark overlay over unselected area (top, bottom, left, right)
            guiGraphics.fill(viewX, viewY, viewX + viewW, cropScreenY, 0x99000000);
            guiGraphics.fill(viewX, cropScreenY + cropScreenH, viewX + viewW, viewY + viewH, 0x99000000);
            guiGraphics.fill(viewX, cropScreenY, cropScreenX, cropScreenY + cropScreenH, 0x99000000);
            guiGraphics.fill(cropScreenX + cropScreenW, cropScreenY, viewX + viewW, cropScreenY + cropScreenH, 0x99000000);

            // Outline edges of the crop selection
            guiGraphics.renderOutline(cropScreenX, cropScreenY, cropScreenW, cropScreenH, 0xFF00E5FF);
            guiGraphics.renderOutline(cropScreenX - 1, cropScreenY - 1, cropScreenW + 2, cropScreenH + 2, 0xFFFFFFFF);

            // Draw rule-of-thirds crop guide lines
            int thirdX1 = cropScreenX + cropScreenW / 3;
            int thirdX2 = cropScreenX + cropScreenW * 2 / 3;
            int thirdY1 = cropScreenY + cropScreenH / 3;
            int thirdY2 = cropScreenY + cropScreenH * 2 / 3;

            guiGraphics.fill(thirdX1, cropScreenY, thirdX1 + 1, cropScreenY + cropScreenH, 0x44FFFFFF);
            guiGraphics.fill(thirdX2, cropScreenY, thirdX2 + 1, cropScreenY + cropScreenH, 0x44FFFFFF);
            guiGraphics.fill(cropScreenX, thirdY1, cropScreenX + cropScreenW, thirdY1 + 1, 0x44FFFFFF);
            guiGraphics.fill(cropScreenX, thirdY2, cropScreenX + cropScreenW, thirdY2 + 1, 0x44FFFFFF);
        }

        // Target Preview Frame overlay on the right
        int prevX = this.width - 126;
        int prevY = 28;
        // The frame keeps a fixed 2:1 or 1:2 shape whatever the target's actual pixel size.
        int prevW = isHorizontal ? 92 : 46;
        int prevH = isHorizontal ? 46 : 92;

        // Centres the frame in the 114-wide column: (114 - 92)/2 = 11 for the flag shape and (114
        // - 46)/2 = 34 for the banner shape.
        int centerOffset = isHorizontal ? 11 : 34;

        guiGraphics.fill(prevX + centerOffset - 3, prevY - 3, prevX + centerOffset + prevW + 3, prevY + prevH + 3, 0xFF1C1D20);
        guiGraphics.renderOutline(prevX + centerOffset - 3, prevY - 3, prevW + 6, prevH + 6, 0xFFFFAA00);

        guiGraphics.drawCenteredString(this.font, isHorizontal ? "Flag Preview" : "Banner Preview", prevX + centerOffset + prevW / 2, prevY - 12, 0xFFFFAA00);

        // Draw the result preview texture
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        if (previewTexture != null) {
            setTextureFilterNearest(previewTexture);
            // Draws the whole curTargetWidth by curTargetHeight texture scaled into the frame;
            // nearest filtering keeps each result pixel as a solid block.
            guiGraphics.blit(CROP_PREV_LOCATION, prevX + centerOffset, prevY, prevW, prevH,
                    0f, 0f, curTargetWidth, curTargetHeight, curTargetWidth, curTargetHeight);
        }

        // Draw widgets
        for (GuiEventListener child : this.children()) {
            if (child instanceof Renderable r) {
                r.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The same view and crop geometry as render, recomputed from the current screen size.
        int viewX = 14;
        int viewY = 28;
        int maxViewW = this.width - 150;
        int maxViewH = this.height - 42;

        int origW = originalImage.getWidth();
        int origH = originalImage.getHeight();
        float viewScale = Math.min((float) maxViewW / origW, (float) maxViewH / origH);

        int viewW = Math.max(1, (int) (origW * viewScale));
        int viewH = Math.max(1, (int) (origH * viewScale));

        int cropScreenX = viewX + (int) (cropNormX * viewW);
        int cropScreenY = viewY + (int) (cropNormY * viewH);
        int cropScreenW = (int) (cropNormW * viewW);
        int cropScreenH = (int) (cropNormH * viewH);

        // The box is only hit where it is drawn: in letterbox or stretch mode it is hidden, and a
        // drag there keeps the chosen mode.
        if ((currentMode == FitMode.CENTER_FILL || currentMode == FitMode.CUSTOM_CROP) &&
                mouseX >= cropScreenX && mouseX <= cropScreenX + cropScreenW &&
                mouseY >= cropScreenY && mouseY <= cropScreenY + cropScreenH) {
            this.isDraggingCrop = true;
            this.lastDragMouseX = mouseX;
            this.lastDragMouseY = mouseY;
            return true;
        }

        // Clicks outside the box go to the buttons.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any release ends a drag, whichever button is released.
        this.isDraggingCrop = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.isDraggingCrop) {
            int maxViewW = this.width - 150;
            int maxViewH = this.height - 42;
            int origW = originalImage.getWidth();
            int origH = originalImage.getHeight();
            float viewScale = Math.min((float) maxViewW / origW, (float) maxViewH / origH);
            int viewW = Math.max(1, (int) (origW * viewScale));
            int viewH = Math.max(1, (int) (origH * viewScale));

            // Movement in screen units is divided by the view size to get normalized movement. For
            // example, 43.8 units across a 438-wide view moves the box by 0.1.
            float deltaNormX = (float) ((mouseX - lastDragMouseX) / viewW);
            float deltaNormY = (float) ((mouseY - lastDragMouseY) / viewH);

            // The box only slides and never resizes; it is clamped so that it stays inside the
            // source.
            this.cropNormX = Math.max(0f, Math.min(1f - this.cropNormW, this.cropNormX + deltaNormX));
            this.cropNormY = Math.max(0f, Math.min(1f - this.cropNormH, this.cropNormY + deltaNormY));

            this.lastDragMouseX = mouseX;
            this.lastDragMouseY = mouseY;

            // Any drag turns the mode into a custom crop, so the next CENTER_FILL press resets the
            // box.
            this.currentMode = FitMode.CUSTOM_CROP;
            this.isPreviewDirty = true;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Scrolling anywhere on the screen resizes the box. Scrolling up shrinks it by 10% per step
     * and scrolling down grows it by 10%, with the width kept between 0.05 and 1.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        float zoomFactor = scrollY > 0 ? 0.9f : 1.1f;
        float targetAspect = (float) curTargetWidth / (float) curTargetHeight;
        int origW = originalImage.getWidth();
        int origH = originalImage.getHeight();
        float srcAspect = (float) origW / (float) origH;

        // Keep aspect ratio while scaling crop bounding box
        float newCropW = Math.max(0.05f, Math.min(1f, this.cropNormW * zoomFactor));
        // The height follows from the width so that the box keeps the target's shape in source
        // pixels. For example, a 400x200 source with a 20x40 target gives H = W * 4, so W 0.25
        // grows to 0.275, H would be 1.1, and the step is refused.
        float newCropH = newCropW * (srcAspect / targetAspect);

        if (newCropH <= 1.0f) {
            // Preserve center
            float centerX = this.cropNormX + this.cropNormW / 2f;
            float centerY = this.cropNormY + this.cropNormH / 2f;
            this.cropNormW = newCropW;
            this.cropNormH = newCropH;
            this.cropNormX = Math.max(0f, Math.min(1f - this.cropNormW, centerX - this.cropNormW / 2f));
            this.cropNormY = Math.max(0f, Math.min(1f - this.cropNormH, centerY - this.cropNormH / 2f));

            this.currentMode = FitMode.CUSTOM_CROP;
            this.isPreviewDirty = true;
            return true;
        }
        // Refused steps, where the height would exceed 1, are passed on unchanged.
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape goes back to the parent screen without applying.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Switches back to the parent screen without calling the consumer.
        Minecraft.getInstance().setScreen(parentScreen);
    }

    @Override
    public void removed() {
        // The source and preview textures are released however the screen goes (Cancel, Escape
        // or Apply); init builds them again if it shows once more.
        Minecraft.getInstance().getTextureManager().release(CROP_SRC_LOCATION);
        Minecraft.getInstance().getTextureManager().release(CROP_PREV_LOCATION);
        // Clearing the fields makes init build fresh textures if the screen is shown again.
        sourceTexture = null;
        previewTexture = null;
    }
}
