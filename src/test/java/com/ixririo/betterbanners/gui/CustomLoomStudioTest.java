/*
 * Drives the Custom Loom's Cut Studio through its screen's mouse, key and button handlers, then
 * reads the result from the server menu's output slot 1. The helpers share state: studio opens the
 * screen and puts the banner in slot 0; view renders one frame, finds the last blit of the dynamic
 * canvas texture and keeps that texture's pixels in shown; stroke maps canvas cells to screen
 * points using that blit rectangle; cut reads the alpha of an output pixel. The tests cover the
 * presets, the freehand tools, undo and redo with zoom and pan, and taking the output.
 */
package com.ixririo.betterbanners.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModBlocks;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModMenuTypes;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** L4: the Custom Loom's Cut Studio, worked by mouse and keys on a 20x40 banner. */
class CustomLoomStudioTest extends LoomScreenTestBase {
    /**
     * The opaque colour that fills every cell of each test canvas.
     */
    private static final int SHEET = 0xFF445566;
    private CustomLoomScreen screen;
    /**
     * Replaced on each view call, so it only reflects the latest render.
     */
    private NativeImage shown;

    private static ItemStack banner(CanvasData canvas) {
        ItemStack banner = new ItemStack(Items.BLUE_BANNER);
        banner.set(ModDataComponents.CANVAS_DATA.get(), canvas);
        return banner;
    }

    private static int[] sheet(int frames) {
        // 800 is 20 x 40, the pixels in one frame; frames are laid end to end.
        int[] pixels = new int[frames * 800];
        Arrays.fill(pixels, SHEET);
        return pixels;
    }

    private void studio(ItemStack banner) {
        // The order matters: open the loom, switch to the studio, put the banner in, then tick
        // once so the screen has seen the new input before any render or click.
        screen = open(ModBlocks.CUSTOM_LOOM.get(), ModMenuTypes.CUSTOM_LOOM_MENU.get(), CustomLoomScreen::new);
        press("Cut Studio");
        place(banner, 0);
        screen.tick();
    }

    /** Draws a frame; returns where the canvas was blitted (x, y, w, h) and keeps the texture shown. */
    private int[] view() {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0f);
        // The recorded draw calls are filtered to blits of the dynamic canvas texture, and reduce
        // keeps the last one drawn in the frame.
        List<Object> blit = graphics.calls().stream().filter(c -> c.name().equals("blit")
                && ((ResourceLocation) c.args().get(0)).getPath().startsWith("dynamic/betterbanners_custom_canvas"))
                .reduce((a, b) -> b).orElseThrow().args();
        // Argument 0 is the texture location and arguments 1 to 4 are x, y, width and height,
        // which the helper returns.
        shown = ((DynamicTexture) minecraft.getTextureManager().getTexture((ResourceLocation) blit.get(0))).getPixels();
        return new int[] {(int) blit.get(1), (int) blit.get(2), (int) blit.get(3), (int) blit.get(4)};
    }

    /** Presses the mouse on cell (x0, y0), drags to cell (x1, y1) and lets go there. */
    private void stroke(int button, int x0, int y0, int x1, int y1) {
        int[] v = view();
        // The +0.5 aims at the cell centre; for example, in a 100x200 view at 50,20, cell (2,2)
        // maps to 50 + 2.5 x 5 = 62.5 and 20 + 2.5 x 5 = 32.5.
        double ax = v[0] + (x0 + 0.5) * v[2] / 20, ay = v[1] + (y0 + 0.5) * v[3] / 40;
        double bx = v[0] + (x1 + 0.5) * v[2] / 20, by = v[1] + (y1 + 0.5) * v[3] / 40;
        screen.mouseClicked(ax, ay, button);
        // The drag is sent as one move from the press point straight to the end cell.
        screen.mouseDragged(bx, by, button, bx - ax, by - ay);
        screen.mouseReleased(bx, by, button);
    }

    private ItemStack output() {
        return player.containerMenu.getSlot(1).getItem();
    }

    /** Whether the server's output has cell (x, y) of frame f cut away. */
    private boolean cut(int f, int x, int y) {
        // The pixel index is f x 800 + y x 20 + x, and the unsigned shift by 24 leaves only the
        // alpha byte; alpha 0 counts as cut.
        return output().get(ModDataComponents.CANVAS_DATA.get()).pixels()[f * 800 + y * 20 + x] >>> 24 == 0;
    }

    private boolean cut(int x, int y) {
        return cut(0, x, y);
    }

    @Test
    void theEightPresetsShapeTheCanvasAndGoToTheOutputAsTheirCut() {
        studio(banner(new CanvasData(0, 20, 40, sheet(1))));
        // The keys must match the button labels exactly; two labels give SWALLOWTAIL, and Full
        // Cloth resets to RECTANGLE.
        List<Map.Entry<String, BannerCut>> presets = List.of(Map.entry("▼ V-Cut Notch", BannerCut.SWALLOWTAIL),
                Map.entry("🔱 Swallowtail", BannerCut.SWALLOWTAIL), Map.entry("🚩 Pennant", BannerCut.PENNANT),
                Map.entry("🛡 Shield Point", BannerCut.ROUNDED_SHIELD), Map.entry("📐 Triangle Point", BannerCut.CHEVRON),
                Map.entry("◎ Round Buckler", BannerCut.ROUND_BUCKLER), Map.entry("▽ Kite Shield", BannerCut.KITE_SHIELD),
                Map.entry("↺ Full Cloth (Reset)", BannerCut.RECTANGLE));
        for (Map.Entry<String, BannerCut> preset : presets) {
            press(preset.getKey());
            BannerCut shape = preset.getValue();
            assertEquals(shape, output().get(ModDataComponents.BANNER_CUT.get()), preset.getKey());
            // The studio stripes the cells the shape leaves out; the canvas goes out whole, the shape as the cut.
            view();
            int striped = 0;
            for (int y = 0; y < 40; y++) {
                for (int x = 0; x < 20; x++) {
                    // A cell is left out when its centre, as a fraction of width and height, falls
                    // outside the shape; RECTANGLE leaves nothing out.
                    boolean out = shape != BannerCut.RECTANGLE && !shape.isInside((x + 0.5) / 20, (y + 0.5) / 40);
                    // NativeImage packs pixels as ABGR, so SHEET (0xFF445566) reads back as
                    // 0xFF665544, and any other value marks a striped cell.
                    assertEquals(out, shown.getPixelRGBA(x, y) != 0xFF665544, preset.getKey() + " " + x + "," + y);
                    striped += out ? 1 : 0;
                    // A preset never cuts pixels: every output cell stays opaque, and the shape
                    // travels only as the BANNER_CUT component.
                    assertFalse(cut(x, y));
                }
            }
            // Each preset other than the reset must stripe at least one cell.
            assertEquals(shape == BannerCut.RECTANGLE, striped == 0, preset.getKey());
        }
    }

    @Test
    void freehandCutAndPatchWithEachToolMirrorSizeAndRightClick() {
        // Column 19 was cut by hand before; the banner keeps no cut shape.
        int[] pixels = sheet(1);
        // The whole of column 19 gets alpha 0, and kept is taken after that, so it includes the
        // earlier cut.
        for (int y = 0; y < 40; y++) pixels[y * 20 + 19] = 0;
        int[] kept = pixels.clone();
        studio(banner(new CanvasData(0, 20, 40, pixels)));

        // A left-button drag along row 2 from x=2 to x=5 cuts the run and nothing beside it or
        // below it.
        stroke(0, 2, 2, 5, 2);
        assertTrue(cut(2, 2) && cut(5, 2));
        assertFalse(cut(6, 2) || cut(2, 3));
        // The right button patches: the cloth comes back, also where it had been cut before.
        stroke(1, 3, 2, 3, 2);
        // Right-clicking 19,5 patches a cell that was already cut in the input; 19,6 stays cut, so
        // only the stroked cell comes back.
        stroke(1, 19, 5, 19, 5);
        assertFalse(cut(3, 2) || cut(19, 5));
        assertTrue(cut(2, 2) && cut(19, 6));
        // The input's own canvas is left as it came.
        assertArrayEquals(kept, clientPlayer.containerMenu.getSlot(0).getItem().get(ModDataComponents.CANVAS_DATA.get()).pixels());

        press("+");
        stroke(0, 10, 10, 10, 10);
        // After "+", one click at 10,10 cuts 9,9 through 11,11 but not 12,10, which is a 3x3
        // square; "-" below sets it back.
        assertTrue(cut(9, 9) && cut(11, 11));
        assertFalse(cut(12, 10));
        press("-");

        press("Line");
        stroke(0, 0, 20, 4, 24);
        assertTrue(cut(2, 22) && cut(4, 24));
        // The diagonal from 0,20 to 4,24 cuts cells along it but not 2,23, just off it.
        assertFalse(cut(2, 23));
        press("Rect");
        stroke(0, 10, 20, 12, 22);
        // This first rectangle is filled, so its centre 11,21 is cut.
        assertTrue(cut(11, 21));
        press("Solid");
        stroke(0, 14, 20, 18, 24);
        assertTrue(cut(14, 22) && cut(16, 20));
        // After Solid the 5x5 rectangle keeps its centre 16,22, so this press switches the shapes
        // to outlines, and the circle below is drawn as an outline too.
        assertFalse(cut(16, 22));
        press("Circ");
        stroke(0, 10, 30, 12, 30);
        // Dragging from 10,30 to 12,30 gives radius 2 around 10,30: 12,30 and 10,32 are on the
        // ring, 13,30 is outside and the centre stays.
        assertTrue(cut(12, 30) && cut(10, 32));
        assertFalse(cut(10, 30) || cut(13, 30));

        press("Off");
        press("🖌");
        stroke(0, 1, 35, 1, 35);
        // After these two presses a dot at 1,35 also cuts 18,35, its mirror across 20 cells (19 -
        // 1), and nothing at 17,35.
        assertTrue(cut(1, 35) && cut(18, 35));
        assertFalse(cut(17, 35));

        // A fill cuts the cloth joined to the cell, not what the hollow shapes close in; the right button patches it back.
        press("Fill");
        stroke(0, 0, 0, 0, 0);
        // The fill from 0,0 spreads through joined cloth as far as 8,38 but stops at the interiors
        // of the outlines at 16,22 and 10,30.
        assertTrue(cut(0, 0) && cut(8, 38));
        assertFalse(cut(16, 22) || cut(10, 30));
        stroke(1, 0, 0, 0, 0);
        // The right-button fill restores cells that were cut before, such as the hand-cut 19,0 and
        // the circle's ring cell 12,30.
        assertFalse(cut(0, 0) || cut(8, 38) || cut(19, 0) || cut(12, 30));
    }

    @Test
    void undoRedoByButtonAndKeysZoomByWheelAndPanByMiddleDrag() {
        studio(banner(new CanvasData(0, 20, 40, sheet(1))));
        stroke(0, 5, 5, 5, 5);
        assertTrue(cut(5, 5));
        press("↶");
        assertFalse(cut(5, 5));
        press("↷");
        assertTrue(cut(5, 5));
        // Ctrl+Z and Ctrl+Y do the same as the undo and redo buttons.
        screen.keyPressed(GLFW.GLFW_KEY_Z, 0, GLFW.GLFW_MOD_CONTROL);
        assertFalse(cut(5, 5));
        screen.keyPressed(GLFW.GLFW_KEY_Y, 0, GLFW.GLFW_MOD_CONTROL);
        assertTrue(cut(5, 5));
        // Undo and redo of a preset bring its cut back and forth with the canvas.
        press("🚩 Pennant");
        press("↶");
        assertEquals(BannerCut.RECTANGLE, output().get(ModDataComponents.BANNER_CUT.get()));
        // Undoing the preset brings back the freehand cut at 5,5; after redo, 5,5 is whole, so the
        // preset state holds the canvas without the freehand cut.
        assertTrue(cut(5, 5));
        press("↷");
        assertEquals(BannerCut.PENNANT, output().get(ModDataComponents.BANNER_CUT.get()));
        assertFalse(cut(5, 5));
        press("↶");

        int[] start = view();
        // A scroll of 2 at the view's corner makes the view 1.5 times larger, within 1 pixel.
        screen.mouseScrolled(start[0], start[1], 0, 2);
        int[] zoomed = view();
        assertEquals(start[3] * 1.5, zoomed[3], 1);
        assertEquals(start[2] * 1.5, zoomed[2], 1);
        // Button 2 is the middle button; dragging it by +30,-10 moves the view by exactly that.
        screen.mouseClicked(200, 100, 2);
        screen.mouseDragged(230, 90, 2, 30, -10);
        screen.mouseReleased(230, 90, 2);
        int[] panned = view();
        assertEquals(zoomed[0] + 30, panned[0]);
        assertEquals(zoomed[1] - 10, panned[1]);
        // The brush lands on the cell under the mouse in the moved, enlarged view.
        stroke(0, 7, 8, 7, 8);
        assertTrue(cut(7, 8));
        assertFalse(cut(6, 8) || cut(8, 8) || cut(7, 7) || cut(7, 9));
        press("1:1");
        // 1:1 sets both zoom and pan back, to the exact start rectangle.
        assertArrayEquals(start, view());
    }

    @Test
    void theOutputCarriesTheCutAndEveryFrameWithItsSettingsAndTakingItUsesUpTheBanner() {
        int[] frames = new int[3 * 800];
        // Each frame gets its own opaque value, (frame + 1) x 0x202020 with alpha FF, so mixing up
        // frames would show.
        for (int i = 0; i < frames.length; i++) frames[i] = 0xFF000000 | (i / 800 + 1) * 0x202020;
        CanvasData canvas = new CanvasData(0, 20, 40, frames, true, 3, 4, false, true, 2, 1, 0, 2, 60);
        studio(banner(canvas));
        Function<CanvasData, List<Object>> settings = c -> List.of(c.glowing(), c.frameCount(), c.frameTicks(),
                c.isPingPong(), c.redstoneMode(), c.redstoneAction(), c.rangeStart(), c.rangeEnd(), c.resetTimeoutTicks());

        press("🚩 Pennant");
        CanvasData out = output().get(ModDataComponents.CANVAS_DATA.get());
        assertEquals(BannerCut.PENNANT, output().get(ModDataComponents.BANNER_CUT.get()));
        assertArrayEquals(frames, out.pixels());
        // The preset leaves every frame's pixels and all nine settings as they were.
        assertEquals(settings.apply(canvas), settings.apply(out));

        // A freehand cut then turns the shape into cut cells, in every frame.
        stroke(0, 0, 0, 0, 0);
        out = output().get(ModDataComponents.CANVAS_DATA.get());
        assertEquals(BannerCut.RECTANGLE, output().get(ModDataComponents.BANNER_CUT.get()));
        assertTrue(cut(0, 0, 0) && cut(2, 0, 0) && cut(2, 19, 39));
        // Index 1600 + 105 is frame 2's cell 5,5, which stays as it was in the input.
        assertEquals(frames[1600 + 5 * 20 + 5], out.pixels()[1600 + 5 * 20 + 5]);
        assertEquals(settings.apply(canvas), settings.apply(out));

        ItemStack expected = output().copy();
        // A PICKUP click with button 0 on slot 1 puts exactly the output on the cursor and empties
        // both the input and output slots.
        player.containerMenu.clicked(1, 0, ClickType.PICKUP, player);
        assertTrue(ItemStack.matches(expected, player.containerMenu.getCarried()));
        assertTrue(player.containerMenu.getSlot(0).getItem().isEmpty());
        assertTrue(output().isEmpty());
    }
}
