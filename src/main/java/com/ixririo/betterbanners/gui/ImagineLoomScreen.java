/*
 * Client screen for a custom loom that turns a picture from the player's disk into banner artwork,
 * exports the current artwork as a PNG, and clears it. An import goes from a native file dialog to
 * ImageIO, then to ImageCropScreen, and then through a callback that resamples the result to the
 * canvas size. That canvas is set on the menu, sent to the server and cached in the static
 * lastImportedCanvas. The cache survives re-inits, and containerTick reapplies it whenever the
 * menu's canvas goes blank or the output slot empties. Slot 0 is the input banner and slot 1 the
 * output, and renderBg redraws the preview texture whenever isPreviewDirty is set, which
 * containerTick does on every tick.
 */
package com.ixririo.betterbanners.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.network.ModPayloads;
import com.ixririo.betterbanners.util.BannerItemHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.PointerBuffer;
import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class ImagineLoomScreen extends AbstractContainerScreen<ImagineLoomMenu> {
    /**
     * Fixed location the preview texture is registered under; updateTexture registers each new
     * texture here again, so blits by this location always reach the current one.
     */
    private static final ResourceLocation IMAGINE_PREV_LOCATION = ResourceLocation.fromNamespaceAndPath("betterbanners", "dynamic/imagine_preview");

    /**
     * Created lazily by updateTexture and closed and replaced when the canvas size changes; it
     * stays null until something is inserted or imported.
     */
    private DynamicTexture previewTexture = null;
    /**
     * Read by renderBg; because containerTick sets it each tick, the texture is rebuilt at most
     * once per tick, not on every frame.
     */
    private boolean isPreviewDirty = true;

    /**
     * Shown under the buttons in renderBg; each action overwrites both the message and the ARGB
     * colour below.
     */
    private String statusMessage = "Insert a banner to begin";
    private int statusColor = 0xFF8E95A5;

    // Static sticky variable to cache custom import during container re-layouts/re-inits
    private static CanvasData lastImportedCanvas = null;

    /**
     * The 280x220 panel size is what AbstractContainerScreen uses to centre the screen when it
     * computes leftPos and topPos.
     */
    public ImagineLoomScreen(ImagineLoomMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 280;
        this.imageHeight = 220;
    }

    @Override
    protected void init() {
        // Must run first, since every button below is placed relative to the leftPos and topPos it
        // computes.
        super.init();

        // Import Button
        this.addRenderableWidget(Button.builder(Component.literal("Import Image from PC"), b -> openImageFileDialog())
                .bounds(leftPos + 48, topPos + 36, 140, 24)
                .tooltip(Tooltip.create(Component.literal("Upload PNG, JPG, or GIF with crop, rotate, and fit tools")))
                .build());

        // Export Button (Saves as PNG to PC)
        this.addRenderableWidget(Button.builder(Component.literal("Export PNG"), b -> exportBannerToPNG())
                .bounds(leftPos + 48, topPos + 66, 76, 20)
                .tooltip(Tooltip.create(Component.literal("Save current banner design as a PNG image on your PC")))
                .build());

        // Clear Button
        this.addRenderableWidget(Button.builder(Component.literal("Clear"), b -> clearCanvas())
                .bounds(leftPos + 128, topPos + 66, 60, 20)
                .tooltip(Tooltip.create(Component.literal("Erase artwork")))
                .build());

        // A re-init with an empty input drops the cached import, and a re-init with a banner
        // present puts the import back on the canvas.
        ItemStack input = this.menu.getSlot(0).getItem();
        if (input.isEmpty()) {
            lastImportedCanvas = null;
        } else if (lastImportedCanvas != null) {
            // Restore our saved import because we have a banner item in the input slot!
            applySavedCanvas();
        }
    }

    /**
     * Rebuilds a canvas from the cached import, keeping its width, height and a copied pixel array
     * but taking the resolution tier of the banner now in the input slot. The copy keeps the cache
     * from sharing an array with the menu's canvas. The client menu is updated first and the same
     * data is then sent to the server, so both sides hold the same canvas.
     */
    private void applySavedCanvas() {
        ItemStack input = this.menu.getSlot(0).getItem();
        if (!input.isEmpty() && lastImportedCanvas != null) {
            // A banner without the resolution component counts as tier 0.
            int tier = input.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);

            // Transform to input item specs
            int w = lastImportedCanvas.width();
            int h = lastImportedCanvas.height();
            CanvasData updated = new CanvasData(
                    tier,
                    w, h,
                    Arrays.copyOf(lastImportedCanvas.pixels(), lastImportedCanvas.pixels().length),
                    false,
                    1,
                    5,
                    false
            );
            this.menu.updateActiveCanvas(updated);
            PacketDistributor.sendToServer(new ModPayloads.ServerboundUpdateCanvasPayload(updated));
            statusMessage = "Image ready for banner!";
            statusColor = 0xFF55FF55;
            isPreviewDirty = true;
        }
    }

    /**
     * Left empty so the default title and inventory labels are not drawn over the custom panel.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Custom labels drawn in renderBg
    }

    @Override
    public void containerTick() {
        super.containerTick();
        ItemStack input = this.menu.getSlot(0).getItem();
        // Removing the banner discards the cached import, so the next banner starts blank.
        if (input.isEmpty()) {
            if (lastImportedCanvas != null) {
                lastImportedCanvas = null;
                isPreviewDirty = true;
            }
        } else if (lastImportedCanvas != null) {
            // Under continuous dirtying from updates or slot states, ensure canvas stays restored!
            CanvasData active = this.menu.getActiveCanvas();
            // Reapplies the cached import whenever the menu's canvas is missing or fully
            // transparent, or the output is gone (taken, with more banners left in the stack).
            // Without this, a slot or server update that resets the canvas would erase the
            // imported image while the banner is still inserted.
            if (active == null || active.pixels() == null || isBlank(active.pixels()) || this.menu.getSlot(1).getItem().isEmpty()) {
                applySavedCanvas();
            }
        }
        // Set on every tick so animated canvases advance and slot changes show up without any
        // explicit notification.
        isPreviewDirty = true;
    }

    /**
     * Tests only the alpha byte, using an unsigned shift so high alphas stay positive: 0x80FF0000
     * >>> 24 gives 128, not blank. An empty array counts as blank.
     */
    private boolean isBlank(int[] pixels) {
        for (int p : pixels) {
            if ((p >>> 24) > 0) return false;
        }
        return true;
    }

    /**
     * Refuses to run without a banner, then picks the import size from the active canvas when it
     * has positive dimensions, or otherwise from the default dimensions for the item and its tier.
     */
    private void openImageFileDialog() {
        ItemStack input = this.menu.getSlot(0).getItem();
        if (input.isEmpty()) {
            statusMessage = "Please insert a banner first!";
            statusColor = 0xFFFF5555;
            return;
        }

        CanvasData active = this.menu.getActiveCanvas();
        int tier = input.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);
        int[] defaultDims = CanvasData.getDimensionsForItem(input, tier);
        int targetW = (active != null && active.width() > 0) ? active.width() : defaultDims[0];
        int targetH = (active != null && active.height() > 0) ? active.height() : defaultDims[1];

        // The filter strings are allocated on the LWJGL stack and released when the try block
        // ends; the dialog call blocks until the player picks a file or cancels.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filterPatterns = stack.mallocPointer(3);
            filterPatterns.put(stack.UTF8("*.png"));
            filterPatterns.put(stack.UTF8("*.jpg"));
            filterPatterns.put(stack.UTF8("*.jpeg"));
            // Flipping sets the buffer's limit to the three patterns put in, which is how many the
            // dialog sees.
            filterPatterns.flip();

            String filePath = TinyFileDialogs.tinyfd_openFileDialog(
                    "Select Image for Banner",
                    "",
                    filterPatterns,
                    "Image Files (*.png, *.jpg, *.jpeg)",
                    false
            );

            // A cancelled dialog returns null and does nothing, without touching the status
            // message.
            if (filePath != null && !filePath.isEmpty()) {
                importImage(filePath, tier, targetW, targetH);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            statusMessage = "Failed to open file dialog";
            statusColor = 0xFFFF5555;
        }
    }

    /** The file dialog's branch once it returns a path: reads the file and opens the crop studio on it. */
    void importImage(String filePath, int tier, int targetW, int targetH) throws java.io.IOException {
        // A missing file, or one ImageIO cannot decode (read returns null), ends the import
        // silently with the status unchanged.
        File file = new File(filePath);
        if (file.exists()) {
            BufferedImage rawImage = ImageIO.read(file);
            if (rawImage != null) {
                // Open the Image Cropper Screen!
                Minecraft.getInstance().setScreen(new ImageCropScreen(this, rawImage, targetW, targetH, croppedImg -> {
                    // The canvas keeps the input's size; a crop of the other aspect is scaled onto it.
                    int w = targetW;
                    int h = targetH;
                    int[] newPixels = new int[w * h];

                    for (int y = 0; y < h; y++) {
                        for (int x = 0; x < w; x++) {
                            // Nearest-neighbour sampling: with a 40-pixel-wide crop and a 20-wide
                            // canvas, x = 5 reads source column 5 * 40 / 20 = 10. Multiplying
                            // before dividing keeps the integer step exact.
                            newPixels[y * w + x] = croppedImg.getRGB(x * croppedImg.getWidth() / w, y * croppedImg.getHeight() / h);
                        }
                    }

                    CanvasData updated = new CanvasData(
                            tier,
                            w, h,
                            newPixels,
                            false,
                            1,
                            5,
                            false
                    );

                    // Caching here is what lets init and containerTick restore the image after a
                    // re-layout or a server reset.
                    lastImportedCanvas = updated;
                    this.menu.updateActiveCanvas(updated);
                    PacketDistributor.sendToServer(new ModPayloads.ServerboundUpdateCanvasPayload(updated));
                    isPreviewDirty = true;
                    statusMessage = "Image applied to canvas!";
                    statusColor = 0xFF55FF55;
                }));
            }
        }
    }

    /**
     * Exports whatever getEffectiveCanvas picks, writing only the first width-by-height block of
     * pixels, so only the first frame of an animated canvas is saved.
     */
    private void exportBannerToPNG() {
        CanvasData active = getEffectiveCanvas();
        if (active == null || active.pixels() == null) {
            statusMessage = "No banner artwork to export!";
            statusColor = 0xFFFF5555;
            return;
        }

        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filterPatterns = stack.mallocPointer(1);
            filterPatterns.put(stack.UTF8("*.png"));
            filterPatterns.flip();

            // Suggests a file named my_banner.png in the Pictures folder of the user's home
            // directory.
            String defaultPath = System.getProperty("user.home") + File.separator + "Pictures" + File.separator + "my_banner.png";

            String savePath = TinyFileDialogs.tinyfd_saveFileDialog(
                    "Export Banner as PNG",
                    defaultPath,
                    filterPatterns,
                    "PNG Image (*.png)"
            );

            if (savePath != null && !savePath.isEmpty()) {
                // Case-insensitive, so "Art.PNG" is kept as it is and "art" becomes "art.png".
                if (!savePath.toLowerCase().endsWith(".png")) {
                    savePath += ".png";
                }

                int w = active.width();
                int h = active.height();
                BufferedImage exportImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        // TYPE_INT_ARGB takes the canvas's ARGB ints directly, unlike the preview,
                        // which must reorder channels.
                        exportImg.setRGB(x, y, active.pixels()[y * w + x]);
                    }
                }

                // A write failure throws and is reported through the catch below.
                ImageIO.write(exportImg, "png", new File(savePath));
                statusMessage = "Saved to " + new File(savePath).getName();
                statusColor = 0xFF55FF55;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            statusMessage = "Failed to export image";
            statusColor = 0xFFFF5555;
        }
    }

    /**
     * Drops the cache first, otherwise containerTick would see the blank canvas and reapply the
     * import. It then keeps the tier, size and frameTicks with an all-zero pixel array, which
     * isBlank treats as fully transparent.
     */
    private void clearCanvas() {
        lastImportedCanvas = null;
        CanvasData active = this.menu.getActiveCanvas();
        if (active != null) {
            int w = active.width();
            int h = active.height();
            CanvasData cleared = new CanvasData(
                    active.resolutionTier(),
                    w, h,
                    new int[w * h],
                    false,
                    1,
                    active.frameTicks(),
                    false
            );
            this.menu.updateActiveCanvas(cleared);
            PacketDistributor.sendToServer(new ModPayloads.ServerboundUpdateCanvasPayload(cleared));
        }
        isPreviewDirty = true;
        statusMessage = "Cleared";
        statusColor = 0xFFFFAA00;
    }

    /**
     * Priority order: cached import, then the output item's canvas, then a non-blank menu canvas,
     * then the input item's canvas, and lastly the menu canvas even if it is null or blank.
     */
    private CanvasData getEffectiveCanvas() {
        // Prefer the most recent import
        if (lastImportedCanvas != null) {
            return lastImportedCanvas;
        }

        // First check the output slot if present
        ItemStack output = this.menu.getSlot(1).getItem();
        if (!output.isEmpty() && output.has(ModDataComponents.CANVAS_DATA.get())) {
            return output.get(ModDataComponents.CANVAS_DATA.get());
        }

        CanvasData active = this.menu.getActiveCanvas();
        if (active != null && active.pixels() != null && !isBlank(active.pixels())) {
            return active;
        }

        // Fallback to input slot canvas if it exists
        ItemStack input = this.menu.getSlot(0).getItem();
        if (!input.isEmpty() && input.has(ModDataComponents.CANVAS_DATA.get())) {
            return input.get(ModDataComponents.CANVAS_DATA.get());
        }

        return active;
    }

    /**
     * Returns early with the dirty flag still set when there is nothing to show, so the next
     * render tries again.
     */
    private void updateTexture() {
        ItemStack input = this.menu.getSlot(0).getItem();
        ItemStack output = this.menu.getSlot(1).getItem();

        if (input.isEmpty() && output.isEmpty() && lastImportedCanvas == null) return;

        CanvasData active = getEffectiveCanvas();
        // Without a usable canvas the preview falls back to 20x40 and shows only the banner's base
        // colour.
        int w = (active != null && active.width() > 0) ? active.width() : 20;
        int h = (active != null && active.height() > 0) ? active.height() : 40;

        // The texture is reallocated only when the size changes; otherwise the existing
        // NativeImage is overwritten in place.
        if (previewTexture == null || previewTexture.getPixels() == null || previewTexture.getPixels().getWidth() != w || previewTexture.getPixels().getHeight() != h) {
            if (previewTexture != null) previewTexture.close();
            previewTexture = new DynamicTexture(w, h, false);
            Minecraft.getInstance().getTextureManager().register(IMAGINE_PREV_LOCATION, previewTexture);
        }

        NativeImage nativeImage = previewTexture.getPixels();
        // Transparent canvas pixels are shown in this base colour so the preview looks like cloth,
        // not empty space.
        int fallbackColor = BannerItemHelper.getBaseColor(input);

        int frameIndex = 0;
        if (active != null && active.frameCount() > 1 && this.minecraft != null && this.minecraft.level != null) {
            frameIndex = active.getAnimationFrame(this.minecraft.level.getGameTime());
        }
        // Frames are stored back to back: on a 20x40 canvas, frame 2 starts at 2 * 800 = 1600.
        int frameOffset = frameIndex * (w * h);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = fallbackColor;

                // If the array is too short to hold the selected frame, that whole frame is drawn
                // in the fallback colour, with no out-of-range read.
                if (active != null && active.pixels() != null && active.pixels().length >= frameOffset + (w * h)) {
                    int p = active.pixels()[frameOffset + y * w + x];
                    if ((p >>> 24) > 0) {
                        argb = p;
                    }
                }

                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;

                // Convert ARGB to NativeImage standard ABGR format
                nativeImage.setPixelRGBA(x, y, (a << 24) | (b << 16) | (g << 8) | r);
            }
        }
        previewTexture.upload();
        // The filters apply to the bound texture, so binding must come first; nearest filtering
        // keeps the pixel art sharp when stretched.
        RenderSystem.bindTexture(previewTexture.getId());
        RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        isPreviewDirty = false;
    }

    private static final ResourceLocation BANNER_SLOT_SPRITE = ResourceLocation.withDefaultNamespace("container/loom/banner_slot");

    /**
     * Draws the whole custom panel by hand: title and tier, the two banner slots, the preview box,
     * the status line, and the inventory grid.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Background Panel
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xF2202228);
        guiGraphics.renderOutline(leftPos, topPos, imageWidth, imageHeight, 0xFF424754);

        // Draw Title
        guiGraphics.drawString(font, "Imagine Loom", leftPos + 8, topPos + 7, 0xFF00E5FF, false);

        ItemStack input = this.menu.getSlot(0).getItem();
        ItemStack output = this.menu.getSlot(1).getItem();

        // Resolution tier next to Title
        if (!input.isEmpty()) {
            int tier = input.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);
            String res = "[" + CanvasData.getTierName(tier) + "]";
            guiGraphics.drawString(font, res, leftPos + 90, topPos + 7, 0xFFFFAA00, false);
        }

        // 1. Draw Input Slot
        drawSlot(guiGraphics, leftPos + 17, topPos + 36, 0xFF00E5FF); // Cyan border for source
        if (input.isEmpty()) {
            guiGraphics.blitSprite(BANNER_SLOT_SPRITE, leftPos + 18, topPos + 37, 16, 16);
        }

        // 2. Draw Output Slot
        drawSlot(guiGraphics, leftPos + 17, topPos + 84, 0xFFFFAA00); // Orange border for output

        // 3. In-Screen Pixel Art Preview box
        int prevX = leftPos + 204;
        int prevY = topPos + 26;
        int prevW = 56;
        int prevH = 92;

        guiGraphics.fill(prevX, prevY, prevX + prevW, prevY + prevH, 0xFF16181B);
        guiGraphics.renderOutline(prevX - 1, prevY - 1, prevW + 2, prevH + 2, 0xFF00E5FF);

        // The placeholder shows under the same condition that makes updateTexture return early, so
        // the blit never runs on a texture that was never built.
        if (input.isEmpty() && output.isEmpty() && lastImportedCanvas == null) {
            guiGraphics.drawCenteredString(font, "Insert", prevX + prevW / 2, prevY + 34, 0xFF8E95A5);
            guiGraphics.drawCenteredString(font, "Banner", prevX + prevW / 2, prevY + 46, 0xFF8E95A5);
        } else {
            if (isPreviewDirty) {
                updateTexture();
            }

            if (previewTexture != null) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

                int drawMargin = 4;
                int clothW = prevW - drawMargin * 2;
                int clothH = prevH - drawMargin * 2;

                int srcW = previewTexture.getPixels().getWidth();
                int srcH = previewTexture.getPixels().getHeight();

                // Stretches the whole texture into the 48x84 area inside the 4-pixel margin, so a
                // 20x40 canvas is scaled by 2.4 across and 2.1 down.
                guiGraphics.blit(IMAGINE_PREV_LOCATION, prevX + drawMargin, prevY + drawMargin, clothW, clothH, 0, 0, srcW, srcH, srcW, srcH);
            }
        }

        // Draw Status indicator below field
        guiGraphics.drawString(font, statusMessage, leftPos + 48, topPos + 94, statusColor, false);

        // 4. Player Inventory slots
        int invLeft = leftPos + 58;
        int invTop = topPos + 128;

        guiGraphics.drawString(font, "Inventory", invLeft, invTop - 10, 0xFF8E95A5, false);

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                drawSlot(guiGraphics, invLeft + col * 18, invTop + row * 18, 0xFF424754);
            }
        }

        // Three rows of 18 pixels plus a 4-pixel gap place the hotbar 58 pixels below the first
        // inventory row.
        int hotbarTop = invTop + 58;
        for (int col = 0; col < 9; ++col) {
            drawSlot(guiGraphics, invLeft + col * 18, hotbarTop, 0xFF424754);
        }
    }

    /**
     * The layered fills leave a light one-pixel edge at the bottom and right for an inset look.
     * The colour used for inventory slots means "no outline", so only the two banner slots get a
     * coloured border.
     */
    private void drawSlot(GuiGraphics guiGraphics, int x, int y, int borderColor) {
        guiGraphics.fill(x, y, x + 18, y + 18, 0xFF111315);
        guiGraphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF4A4E52);
        guiGraphics.fill(x + 1, y + 1, x + 16, y + 16, 0xFF232528);
        if (borderColor != 0xFF424754) {
            guiGraphics.renderOutline(x, y, 18, 18, borderColor);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The parent draws the background, widgets and items; tooltips are drawn afterwards so
        // they appear on top.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
