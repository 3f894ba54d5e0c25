/*
 * Drives the Pattern Provider screen with simulated mouse and key input and checks each result on
 * the server menu's output slot. Setup opens the screen at GUI scale 1, switches it to the editor,
 * puts an empty pattern in slot 0 and ticks the screen. From then on every test draws on that
 * canvas. The helpers turn canvas pixel coordinates into screen points by rendering a frame and
 * reading where the canvas was drawn, so clicks follow the layout. output() and pixel() read the
 * pattern component on slot 2 after each edit.
 */
package com.ixririo.betterbanners.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.*;

import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.init.ModBlocks;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModMenuTypes;
import com.ixririo.betterbanners.util.BrushManager;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * L2: the Pattern Provider studio worked by mouse and keys on a blank 20x40 pattern; each edit
 * reaches the server menu's output as a custom pattern carrying the name and pixels.
 */
class PatternProviderEditorTest extends LoomScreenTestBase {
    /**
     * Packed ARGB values: BLACK is what the strokes in these tests paint, RED is what palette
     * swatch 9 gives (see the colour test), and DOT marks one pixel in hand-built inputs.
     */
    private static final int BLACK = 0xFF000000, RED = 0xFFFF5252, DOT = 0xFF112233;
    /**
     * JUnit runs setup before each test, so each test gets a newly opened screen.
     */
    private PatternProviderScreen screen;

    @BeforeEach
    void openOnABlankPattern() {
        minecraft.getWindow().setGuiScale(1.0); // 854x480, the whole sidebar on screen
        // Brushes are loaded and the working brush synced before the screen is built, so the
        // screen starts from that brush.
        BrushManager.load();
        BrushManager.syncWorkingBrush();
        screen = open(ModBlocks.PATTERN_PROVIDER.get(), ModMenuTypes.PATTERN_PROVIDER_MENU.get(), PatternProviderScreen::new);
        press("Edit Pattern");
        // The pattern goes into input slot 0 after the editor is shown, and the tick below lets
        // the screen pick it up, as the re-place in the history test also needs.
        place(new ItemStack(ModItems.EMPTY_PATTERN.get()), 0);
        screen.tick();
    }

    @AfterEach
    void restoreScale() {
        // Puts back scale 2 for other tests run through the same base class.
        minecraft.getWindow().setGuiScale(2.0);
    }

    /** The screen point at the centre of canvas pixel (x, y), from where the frame draws the canvas. */
    private double[] at(int x, int y) {
        // Renders one frame into a recording GuiGraphics, keeps the last blit of the canvas
        // texture, and takes its x, y, width and height. It then maps the pixel centre by the
        // drawn-to-texture ratio: a 20-wide canvas blitted at x=100 with width 80 puts pixel 2 at
        // 100 + 2.5 * 80 / 20 = 110.
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0f);
        List<Object> blit = graphics.calls().stream().filter(c -> c.name().equals("blit")
                && c.args().get(0).toString().contains("betterbanners_pattern_canvas")).reduce((a, b) -> b).orElseThrow().args();
        NativeImage image = ((DynamicTexture) minecraft.getTextureManager().getTexture((ResourceLocation) blit.get(0))).getPixels();
        // The product (x + 0.5) * width is a double, so the division keeps its fraction.
        return new double[] {(int) blit.get(1) + (x + 0.5) * (int) blit.get(3) / image.getWidth(),
                (int) blit.get(2) + (y + 0.5) * (int) blit.get(4) / image.getHeight()};
    }

    /**
     * One press, one drag carrying the full delta, then a release, the sequence a real stroke
     * sends.
     */
    private void drag(int x0, int y0, int x1, int y1) {
        double[] a = at(x0, y0), b = at(x1, y1);
        screen.mouseClicked(a[0], a[1], 0);
        screen.mouseDragged(b[0], b[1], 0, b[0] - a[0], b[1] - a[1]);
        screen.mouseReleased(b[0], b[1], 0);
    }

    /**
     * A click is a drag that starts and ends on the same pixel, so it takes the same press, drag
     * and release path.
     */
    private void click(int x, int y) {
        drag(x, y, x, y);
    }

    /**
     * Raw screen coordinates, for widgets outside the canvas such as the palette and the wheel.
     */
    private void clickScreen(double x, double y) {
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    /**
     * Goes to minecraft.screen, not the field, so keys reach whichever screen is current; the
     * scancode is always 0.
     */
    private void key(int keyCode, int modifiers) {
        minecraft.screen.keyPressed(keyCode, 0, modifiers);
    }

    /** Clicks into the box labelled so, empties it by backspace and types the text, each key as the game sends it. */
    private void edit(String label, String text) {
        EditBox box = (EditBox) screen.children().stream()
                .filter(c -> c instanceof EditBox b && b.getMessage().getString().equals(label)).findFirst().orElseThrow();
        // A click just inside the box's top-left corner focuses it.
        clickScreen(box.getX() + 2, box.getY() + 2);
        // One backspace per character already in the box empties it.
        for (int i = box.getValue().length(); i > 0; i--) key(GLFW_KEY_BACKSPACE, 0);
        for (char c : text.toCharArray()) {
            // Letter and digit GLFW key codes equal their upper-case ASCII codes, so the key event
            // is sent first and charTyped then inserts the actual character.
            key(Character.toUpperCase(c), 0);
            minecraft.screen.charTyped(c, 0);
        }
    }

    private PatternData output() {
        // Slot 2 is the menu's output; the component is read again on each call, so it always
        // reflects the latest edit.
        return player.containerMenu.getSlot(2).getItem().get(ModDataComponents.PATTERN_DATA.get());
    }

    private int pixel(int x, int y) {
        // Row-major by width: pixel(17, 3) on the 20-wide canvas is index 3 * 20 + 17 = 77.
        return output().pixels()[y * output().width() + x];
    }

    @Test
    void paintingToolsWithMirrorVoidAndTheirHotkeys() {
        key(GLFW_KEY_M, 0); // mirror, as its button
        // With mirror on, a click at x=2 also paints x=20-1-2=17, which the first pair of asserts
        // checks.
        click(2, 3);
        press("Line");
        drag(0, 10, 5, 10);
        press("Rect");
        drag(0, 12, 3, 14);
        press("Circ");
        drag(10, 20, 14, 24);
        // (3, 3) staying empty shows the pen paints one pixel; (1, 13) lies inside the 0..3 by
        // 12..14 rectangle; (12, 22) is the centre of the circle's 10..14 by 20..24 box, while its
        // corner (10, 20) stays empty.
        assertArrayEquals(new int[] {BLACK, BLACK, 0, BLACK, BLACK, BLACK, 0},
                new int[] {pixel(2, 3), pixel(17, 3), pixel(3, 3), pixel(5, 10), pixel(1, 13), pixel(12, 22), pixel(10, 20)});
        press("Del");
        // The eraser is mirrored too, clearing both x=2 and x=17.
        click(2, 3);
        assertEquals(0, pixel(2, 3) | pixel(17, 3));

        key(GLFW_KEY_X, 0); // with no selection, the Void colour, as its button
        press("Pen");
        click(5, 10);
        assertEquals(0, pixel(5, 10));
        press("Pick");
        // (4, 10) lies on the black line drawn at y=10, so the pick restores black as the pen
        // colour.
        click(4, 10);
        click(7, 7); // the eyedropper hands back to the pen
        assertEquals(BLACK, pixel(7, 7));
        press("Fill");
        // A fill from the bottom-right corner spreads through the empty area to (0, 39).
        click(19, 39);
        assertEquals(BLACK, pixel(0, 39));
        key(GLFW_KEY_U, 0); // a linear gradient from black to the void secondary colour
        // Dragged from the top row to the bottom row: row 0 gets the primary black, row 39 the
        // void secondary.
        drag(0, 0, 0, 39);
        assertEquals(BLACK, pixel(8, 0));
        assertEquals(0, pixel(8, 39));
    }

    @Test
    void colourFromPaletteWheelHexAndRgbBoxesKeptThroughAReInit() {
        clickScreen(28, 158); // palette swatch 9
        click(0, 0);
        // Each click after a colour change stores that colour in the next pixel of row 0, so the
        // four pixels record the four choices in order.
        clickScreen(86, 116); // the wheel's centre
        click(1, 0);
        edit("#Hex", "#e0e0e0");
        click(2, 0);
        // Only red changes: 12 is 0x0C, and green and blue stay 0xE0 from the hex entry, giving
        // 0xFF0CE0E0.
        edit("R", "12");
        click(3, 0);
        // Typing into the boxes leaves the same screen object open.
        assertSame(screen, minecraft.screen);
        assertArrayEquals(new int[] {RED, 0xFFFFFFFF, 0xFFE0E0E0, 0xFF0CE0E0}, Arrays.copyOf(output().pixels(), 4));

        // Back from the presets screen the boxes still show the colour, so a new blue keeps red and green.
        press("Brushes");
        press("\u2714 Done");
        // Blue 5 is 0x05 with red 0x0C and green 0xE0 kept, so the pixel reads 0xFF0CE005.
        edit("B", "5");
        click(4, 0);
        assertEquals(0xFF0CE005, pixel(4, 0));
    }

    @Test
    void selectionCopiesToAChosenPlaceCutsFlipsRotatesStampsAndDeletes() {
        // (0, 0) is painted black and (1, 0) red, giving a two-pixel clip whose order shows where
        // it lands and how it turns.
        click(0, 0);
        clickScreen(28, 158);
        click(1, 0);
        press("Select");
        drag(0, 0, 1, 0);
        // Ctrl+C copies the two selected pixels.
        key(GLFW_KEY_C, GLFW_MOD_CONTROL);
        drag(5, 5, 6, 5); // the place chosen for the paste
        key(GLFW_KEY_V, GLFW_MOD_CONTROL);
        // Enter commits the floating paste.
        key(GLFW_KEY_ENTER, 0);
        assertArrayEquals(new int[] {BLACK, RED, BLACK, RED}, new int[] {pixel(0, 0), pixel(1, 0), pixel(5, 5), pixel(6, 5)});

        // With no selection the clip floats at its source; dragged away and flipped, a new selection stamps it.
        key(GLFW_KEY_V, GLFW_MOD_CONTROL);
        drag(0, 0, 10, 20);
        // Before the flip, the clip lies black at (10, 20) and red at (11, 20); the horizontal
        // flip swaps them, which the assert below checks.
        key(GLFW_KEY_H, 0);
        drag(15, 30, 16, 31);
        assertArrayEquals(new int[] {BLACK, RED, BLACK}, new int[] {pixel(0, 0), pixel(10, 20), pixel(11, 20)});
        // A paste while a selection is active lands on that selection; R rotates it before Enter
        // commits.
        key(GLFW_KEY_V, GLFW_MOD_CONTROL);
        key(GLFW_KEY_R, 0);
        key(GLFW_KEY_ENTER, 0);
        // After the rotation the two pixels stand in one column at x=15, and (16, 30) stays empty.
        assertTrue(pixel(15, 30) != 0 && pixel(15, 31) != 0 && pixel(16, 30) == 0);

        drag(0, 0, 1, 0);
        // Ctrl+X copies the selection and clears it on the canvas.
        key(GLFW_KEY_X, GLFW_MOD_CONTROL);
        assertEquals(0, pixel(0, 0) | pixel(1, 0));
        // A one-pixel selection marks where the paste starts; the clip runs right from it, black
        // at (3, 8) and red at (4, 8).
        drag(3, 8, 3, 8);
        key(GLFW_KEY_V, GLFW_MOD_CONTROL);
        key(GLFW_KEY_ENTER, 0);
        assertArrayEquals(new int[] {BLACK, RED}, new int[] {pixel(3, 8), pixel(4, 8)});
        drag(5, 5, 6, 5);
        // Delete clears the selected pixels.
        key(GLFW_KEY_DELETE, 0);
        assertEquals(0, pixel(5, 5) | pixel(6, 5));
    }

    @Test
    void undoRedoNameAndPngKeptThroughAReInitWithAFreshHistoryAfterAReload() throws Exception {
        edit("Name", "Rose");
        // Typing the name leaves the same screen object open.
        assertSame(screen, minecraft.screen);
        click(0, 0);
        click(1, 0);
        // Ctrl+Z undoes only the last stroke at (1, 0), leaving (0, 0) painted.
        key(GLFW_KEY_Z, GLFW_MOD_CONTROL);
        assertEquals(0, pixel(1, 0));
        press("Redo");
        assertEquals(BLACK, pixel(1, 0));
        assertEquals("Rose", output().name());
        press("PNG");
        // Reads the first file in the export folder; getRGB returns ARGB, so an unpainted pixel
        // reads 0.
        BufferedImage png = ImageIO.read(gameDir.resolve("banner_exports").toFile().listFiles()[0]);
        assertEquals(BLACK, png.getRGB(1, 0));
        assertEquals(0, png.getRGB(2, 0));

        // Back from the presets screen the name is kept, and the next stroke sends it.
        press("Brushes");
        press("\u2714 Done");
        click(2, 0);
        assertEquals("Rose", output().name());

        // A pattern of another size starts a fresh history and drops the selection.
        press("Select");
        drag(10, 30, 15, 35);
        ItemStack tiny = new ItemStack(ModItems.CUSTOM_PATTERN.get());
        // A 4x2 pattern whose last pixel, index 7 (x=3, y=1), is DOT.
        tiny.set(ModDataComponents.PATTERN_DATA.get(), new PatternData("Tiny", 4, 2, new int[] {0, 0, 0, 0, 0, 0, 0, DOT}));
        place(tiny, 0);
        screen.tick();
        // Neither undo nor Delete changes the new pattern: the undo history and the selection
        // belong to the 20x40 canvas, so the output keeps the tiny pixels unchanged.
        key(GLFW_KEY_Z, GLFW_MOD_CONTROL);
        key(GLFW_KEY_DELETE, 0);
        assertEquals(4, output().width());
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, DOT}, output().pixels());
    }

    @Test
    void textStampsOnTheBannersCanvasAndTakingTheOutputUsesUpThePattern() {
        ItemStack banner = new ItemStack(Items.BLUE_BANNER);
        int[] canvas = new int[20 * 40];
        // Index 799 is (19, 39), the last pixel of the 20x40 canvas.
        canvas[799] = DOT;
        banner.set(ModDataComponents.CANVAS_DATA.get(), new CanvasData(0, 20, 40, canvas));
        // The banner goes into slot 1, and the tick lets the screen take up its canvas.
        place(banner, 1);
        screen.tick();
        press("Text");
        click(2, 5);
        int[] pixels = output().pixels();
        // The banner's DOT survives in the output, so the pattern is edited on top of the banner's
        // canvas.
        assertEquals(DOT, pixels[799]);
        assertTrue(IntStream.range(0, 800).filter(i -> pixels[i] == BLACK).count() > 5);
        // Index i is row i / 20 and column i % 20, so every black pixel sits at or below row 5 and
        // at or right of column 2, the clicked point.
        assertTrue(IntStream.range(0, 800).filter(i -> pixels[i] == BLACK).allMatch(i -> i / 20 >= 5 && i % 20 >= 2));
        key(GLFW_KEY_Z, GLFW_MOD_CONTROL);
        assertTrue(Arrays.stream(output().pixels()).noneMatch(p -> p == BLACK));

        click(2, 5);
        // A pickup click on output slot 2 moves the pattern to the cursor and uses up the empty
        // pattern in slot 0.
        player.containerMenu.clicked(2, 0, ClickType.PICKUP, player);
        assertArrayEquals(pixels, player.containerMenu.getCarried().get(ModDataComponents.PATTERN_DATA.get()).pixels());
        assertTrue(player.containerMenu.getSlot(0).getItem().isEmpty());
    }
}
