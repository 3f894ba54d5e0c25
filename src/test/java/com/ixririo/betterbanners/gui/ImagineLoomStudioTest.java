/*
 * Drives the Imagine Loom end to end through its screens. Each test opens the loom from its block
 * and puts an input in slot 0. It then writes a 400x200 test picture to the game directory and
 * imports it, which swaps in the Image Crop studio. Buttons are pressed by their labels, and the
 * studio's preview texture is read back after a rendered frame. The result is checked as canvas
 * data on the server menu's output slot 1. The GUI scale is set to 1 before each test and put back
 * to 2 after it.
 */
package com.ixririo.betterbanners.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModBlocks;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModMenuTypes;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** L3: the Imagine Loom imports a picture, works it in the Image Crop studio and gives the input carrying it. */
class ImagineLoomStudioTest extends LoomScreenTestBase {
    /**
     * Opaque ARGB colours for the test picture; WHITE is what the preview shows in the letterbox
     * bands after Fit & Letterbox.
     */
    private static final int BLACK = 0xFF000000, RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

    // At the default 427x240 the studio's Apply button lies over Stretch (the layout at small sizes is left alone).
    @BeforeEach
    void largeWindow() {
        minecraft.getWindow().setGuiScale(1);
    }

    @AfterEach
    void defaultWindow() {
        // Puts the scale back to 2 after each test, since the window belongs to the shared
        // Minecraft instance and would otherwise carry scale 1 into the next test.
        minecraft.getWindow().setGuiScale(2);
    }

    /**
     * Opening again replaces the current screen with a fresh loom, so callers that open a second
     * loom read minecraft.screen rather than an older reference.
     */
    private ImagineLoomScreen loomWith(ItemStack input) {
        ImagineLoomScreen loom = open(ModBlocks.IMAGINE_LOOM.get(), ModMenuTypes.IMAGINE_LOOM_MENU.get(), ImagineLoomScreen::new);
        place(input, 0);
        return loom;
    }

    /**
     * Writes a 400x200 picture (a black strip along the top, over red, green and blue columns) and
     * hands it to the loom as its file dialog's branch does, at the active canvas's size.
     */
    private void importPicture(ImagineLoomScreen loom) throws IOException {
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 400; x++) {
                image.setRGB(x, y, y < 10 ? BLACK : x < 100 ? RED : x < 300 ? GREEN : BLUE);
            }
        }
        File file = gameDir.resolve("picture.png").toFile();
        ImageIO.write(image, "png", file);
        // The import takes its tier and size from the client menu's active canvas, so the crop
        // targets the input's own canvas, for example 20x40 for a red banner.
        CanvasData active = ((ImagineLoomMenu) clientPlayer.containerMenu).getActiveCanvas();
        loom.importImage(file.getPath(), active.resolutionTier(), active.width(), active.height());
        // A successful import replaces the loom with the crop studio; every test presses studio
        // buttons only after this.
        assertInstanceOf(ImageCropScreen.class, minecraft.screen);
    }

    /** The studio's preview pixel as ARGB, after a frame. */
    private int preview(int x, int y) {
        // Renders one frame first, so the texture reflects the latest button or mouse change
        // before any pixel is read.
        minecraft.screen.render(new GuiGraphics(), 0, 0, 0f);
        int abgr = ((DynamicTexture) minecraft.getTextureManager()
                .getTexture(ResourceLocation.fromNamespaceAndPath("betterbanners", "dynamic/crop_preview"))).getPixels().getPixelRGBA(x, y);
        // Swaps the low and third bytes to turn ABGR into ARGB: 0xFF0000FF (red as stored) keeps
        // 0xFF00FF00, gains 0xFF << 16 and loses its low byte, giving 0xFF0000FF's ARGB
        // 0xFFFF0000.
        return abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >> 16 & 0xFF;
    }

    /** Scaling blends a little: each channel within 0x20. */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // The unsigned shift keeps each byte, alpha included, positive; the check is strict,
            // so expected 0xFFFF0000 against 0xFFE80404 passes (largest gap 0x17) but a gap of
            // 0x20 fails.
            assertTrue(Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) < 0x20, Integer.toHexString(actual));
        }
    }

    private ItemStack output() {
        // Reads the server menu, not the client one, so the asserts see what the server actually
        // produced.
        return player.containerMenu.getSlot(1).getItem();
    }

    @Test
    void theStudioCropsRotatesAndFitsAndApplyGivesTheInputItsOwnSizeOfCanvas() throws IOException {
        ImagineLoomScreen loom = loomWith(new ItemStack(Items.RED_BANNER));
        importPicture(loom);
        // The first preview matches a centred crop: a 1:2 window 100 wide over all 200 rows spans
        // x 150-250, all green, and the 10-row black strip scales by 1/5 to the top 2 rows.
        assertNear(GREEN, preview(10, 20)); // the centre, filled
        assertNear(BLACK, preview(10, 0));
        press("⟳ 90° CW");
        // Clockwise rotation turns the picture's left edge into its top, so the red columns now
        // fill the upper rows.
        assertNear(RED, preview(10, 2));
        press("↶ 90° CCW");
        assertNear(GREEN, preview(10, 20));
        // Fitting 400x200 into 20 wide scales by 1/20 to 20x10, centred in 40 rows: rows 0-14 are
        // white padding, and x 0-4 are red (columns 0-99) while x 15-19 are blue (columns
        // 300-399).
        press("Fit & Letterbox");
        assertNear(WHITE, preview(10, 2));
        assertNear(RED, preview(2, 20));
        assertNear(BLUE, preview(17, 20));
        // Stretching scales x by 1/20 and y by 1/5, so the 10 black rows become rows 0-1 and red
        // still covers x 0-4.
        press("Stretch / Squish");
        assertNear(BLACK, preview(10, 0));
        assertNear(RED, preview(2, 20));
        // Back to the centred crop, where even x 2 falls in the green columns 150-250.
        press("Crop & Fill (Center)");
        assertNear(GREEN, preview(2, 20));

        // The crop box (x 278-454 on the 704x352 view) dragged to the left edge, then the wheel zooms in.
        minecraft.screen.mouseClicked(366, 200, 0);
        // Dragging 366 px left pushes the box to the picture's left edge, over the red columns,
        // while the black strip still tops the preview.
        minecraft.screen.mouseDragged(0, 200, 0, -366, 0);
        minecraft.screen.mouseReleased(0, 200, 0);
        assertNear(RED, preview(10, 20));
        assertNear(BLACK, preview(10, 0));
        // One notch up zooms in, and the smaller box no longer reaches the black strip, so row 0
        // is red too.
        minecraft.screen.mouseScrolled(100, 200, 0, 1);
        assertNear(RED, preview(10, 0));

        // After this press the preview is read at x 37, past the banner's 20 columns, and that
        // point shows the blue columns.
        press("Aspect: Banner (1:2)");
        assertNear(BLUE, preview(37, 10));
        press("Apply to Canvas");
        // Apply closes the studio and hands back the very same loom screen object.
        assertSame(loom, minecraft.screen);
        CanvasData canvas = output().get(ModDataComponents.CANVAS_DATA.get());
        assertEquals(20, canvas.width());
        assertEquals(40, canvas.height());
        // Index 20*20+19 is row 20, column 19, the canvas's right edge.
        assertNear(BLUE, canvas.pixels()[20 * 20 + 19]);
        // The picture was fully opaque, so every pixel must keep alpha 0xFF through scaling and
        // cropping.
        assertTrue(Arrays.stream(canvas.pixels()).allMatch(p -> p >>> 24 == 0xFF), "opaque stays opaque");

        // A flag and a painting take it at their own sizes; the painting comes out as the canvas painting.
        loomWith(new ItemStack(TestRegistries.redFlag));
        importPicture((ImagineLoomScreen) minecraft.screen);
        press("Apply to Canvas");
        assertTrue(output().is(TestRegistries.redFlag));
        canvas = output().get(ModDataComponents.CANVAS_DATA.get());
        assertEquals(40 * 20, canvas.pixels().length);
        assertEquals(40, canvas.width());
        // Row 10, column 37 of the 40x20 flag canvas lies in the scaled blue columns.
        assertNear(BLUE, canvas.pixels()[10 * 40 + 37]);

        loomWith(new ItemStack(Items.PAINTING));
        importPicture((ImagineLoomScreen) minecraft.screen);
        press("Apply to Canvas");
        // The output item differs from the input: a vanilla painting comes out as the mod's custom
        // painting, with a 32x32 canvas.
        assertTrue(output().is(ModItems.CUSTOM_PAINTING.get()));
        canvas = output().get(ModDataComponents.CANVAS_DATA.get());
        assertEquals(32, canvas.width());
        assertEquals(32 * 32, canvas.pixels().length);
    }

    @Test
    void cancelAndEscapeApplyNothingAndClearBlanksTheAppliedImage() throws IOException {
        ImagineLoomScreen loom = loomWith(new ItemStack(Items.RED_BANNER));
        importPicture(loom);
        press("Cancel");
        assertSame(loom, minecraft.screen);
        importPicture(loom);
        // Key code 256 is Escape, which, like Cancel, returns to the loom without writing
        // anything, so the output stays empty.
        minecraft.screen.keyPressed(256, 0, 0);
        assertSame(loom, minecraft.screen);
        assertTrue(output().isEmpty());

        importPicture(loom);
        press("Apply to Canvas");
        // Row 20, column 10 is the centre of the 20x40 canvas, green under the centred crop.
        assertNear(GREEN, output().get(ModDataComponents.CANVAS_DATA.get()).pixels()[20 * 20 + 10]);
        press("Clear");
        // The output is checked only after one loom tick following Clear.
        loom.tick();
        CanvasData cleared = output().get(ModDataComponents.CANVAS_DATA.get());
        assertEquals(20 * 40, cleared.pixels().length);
        // Cleared means every pixel is 0, transparent, while the canvas keeps its full 20x40 size
        // instead of being removed.
        assertTrue(Arrays.stream(cleared.pixels()).allMatch(p -> p == 0));
    }

    @Test
    void eachBannerOfAStackTakesTheImageInTurn() throws IOException {
        ImagineLoomScreen loom = loomWith(new ItemStack(Items.RED_BANNER, 2));
        importPicture(loom);
        press("Apply to Canvas");
        for (int left = 1; left >= 0; left--) {
            // Shift-clicks the output first on the client, then on the server; each take uses one
            // input banner, so the input and output counts drop together from 2 to 1 to 0.
            clientPlayer.containerMenu.clicked(1, 0, ClickType.QUICK_MOVE, clientPlayer);
            player.containerMenu.clicked(1, 0, ClickType.QUICK_MOVE, player);
            loom.tick();
            assertEquals(left, player.containerMenu.getSlot(0).getItem().getCount());
            assertEquals(left, output().getCount());
        }
        int taken = 0;
        // Whichever slots shift-clicking chose, every red banner in the inventory must carry the
        // imported picture, and together they must number 2.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(Items.RED_BANNER)) {
                assertNear(GREEN, stack.get(ModDataComponents.CANVAS_DATA.get()).pixels()[20 * 20 + 10]);
                taken += stack.getCount();
            }
        }
        assertEquals(2, taken);
    }
}
