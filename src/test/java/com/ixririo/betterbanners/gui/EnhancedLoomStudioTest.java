package com.ixririo.betterbanners.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.init.ModBlocks;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModMenuTypes;
import com.ixririo.betterbanners.util.BrushManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * L1 and L5: the Enhanced Loom studio worked through its own mouse and key handlers at canvas
 * pixels, each tool group checked in the server menu's output after the update_canvas payload.
 */
class EnhancedLoomStudioTest extends LoomScreenTestBase {
    /** The studio at 640x400 (a 1280x800 window at gui scale 2); palette swatches 10, 35 and 26. */
    private static final int W = 640, H = 400, RED = 0xFFFF1744, BLUE = 0xFF2979FF, GREEN = 0xFF00E676;

    private EnhancedLoomScreen screen;
    /**
     * The canvas size that at() aims by; tests set it when the canvas changes size.
     */
    private int cw = 20, ch = 40;

    @BeforeEach
    void bigWindowAndPixelBrush() {
        // 1280x800 gives the 640x400 layout the coordinates assume; the window goes back to
        // 854x480 after each test.
        minecraft.getWindow().setSize(1280, 800);
        BrushManager.load();
        BrushManager.syncWorkingBrush();
    }

    @AfterEach
    void defaultWindow() {
        minecraft.getWindow().setSize(854, 480);
    }

    private void studio(ItemStack input) {
        screen = open(ModBlocks.ENHANCED_LOOM.get(), ModMenuTypes.ENHANCED_LOOM_MENU.get(), EnhancedLoomScreen::new);
        press("Edit Studio");
        place(input, 0);
        screen.tick();
    }

    /** Canvas pixel (x, y) on screen: the viewport is 85% of the height less 130, centred right of the 126-pixel sidebar, below the 20-pixel header and above the 105-pixel shelf. */
    private double[] at(int x, int y) {
        // For 20x40, baseH is 229.5, so the view is 114x229 at (321, 43) and pixel (0, 0) lands
        // near (323.85, 45.86).
        float baseH = (H - 130) * 0.85f;
        int vw = (int) (baseH * ((float) cw / ch)), vh = (int) baseH;
        int vx = 126 + (W - 136 - vw) / 2, vy = 20 + (H - 125 - vh) / 2;
        return new double[] {vx + (x + 0.5) * vw / cw, vy + (y + 0.5) * vh / ch};
    }

    private void drag(int x0, int y0, int x1, int y1) {
        double[] a = at(x0, y0), b = at(x1, y1);
        screen.mouseClicked(a[0], a[1], 0);
        screen.mouseDragged(b[0], b[1], 0, b[0] - a[0], b[1] - a[1]);
        screen.mouseReleased(b[0], b[1], 0);
    }

    private void click(int x, int y) {
        drag(x, y, x, y);
    }

    private void mouse(double x, double y, int button) {
        screen.mouseClicked(x, y, button);
        screen.mouseReleased(x, y, button);
    }

    /** The palette swatch at this index (8 to a row, 13 pixels apart, from 10,140). */
    private void swatch(int i) {
        // Swatch 10 sits in column 2 of row 1 and is aimed at (41, 158), 5 pixels inside it.
        mouse(15 + i % 8 * 13, 145 + i / 8 * 13, 0);
    }

    /** The middle of frame f's card in the filmstrip. */
    private static double cardX(int f) {
        // Frame 1's card is aimed at x = 199.
        return 130 + 8 + f * 44 + 17;
    }

    /**
     * 400 - 100 + 14 + 34 = 348.
     */
    private static final double CARD_Y = H - 100 + 14 + 34;

    private void key(int code, int modifiers) {
        screen.keyPressed(code, 0, modifiers);
    }

    /** Types as the game sends it: the key, then the character. */
    private void type(String text) {
        for (char c : text.toCharArray()) {
            // '#' is key 51 with Shift (modifier 1), the 3 key on a US layout; letters send their
            // upper-case key code.
            key(c == '#' ? 51 : Character.toUpperCase(c), c == '#' ? 1 : 0);
            screen.charTyped(c, 0);
        }
    }

    private CanvasData output() {
        return player.containerMenu.getSlot(2).getItem().get(ModDataComponents.CANVAS_DATA.get());
    }

    private int out(int frame, int x, int y) {
        CanvasData data = output();
        // Frames lie back to back, each width * height long.
        return data.pixels()[frame * data.width() * data.height() + y * data.width() + x];
    }

    @Test
    void paintingToolsMirrorPaletteAndHexBoxReachTheOutput() {
        studio(new ItemStack(Items.WHITE_BANNER));
        int base = out(0, 0, 0);
        swatch(10);
        key(77, 0); // M, as the mirror button
        click(2, 3);
        assertEquals(RED, out(0, 2, 3));
        assertEquals(RED, out(0, 17, 3));
        press("Del");
        click(2, 3);
        // The erase mirrors too, so (17, 3) is back to the base colour.
        assertEquals(base, out(0, 17, 3));

        press("Line");
        drag(0, 10, 5, 10);
        press("Rect");
        drag(0, 12, 3, 14);
        press("Circ");
        drag(10, 20, 14, 24);
        assertEquals(RED, out(0, 3, 10));
        assertEquals(base, out(0, 6, 10));
        assertEquals(RED, out(0, 1, 13));
        assertEquals(RED, out(0, 12, 22));

        // Typing "#e0e0e0" into the hex box keeps the loom open, and the fill takes the colour.
        mouse(33, 215, 0);
        for (int i = 0; i < 7; i++) key(259, 0);
        type("#e0e0e0");
        // The text holds 'e', the inventory key, which would close the screen if the box did not
        // take it.
        assertSame(screen, minecraft.screen);
        press("Fill");
        click(10, 30);
        // The fill from (10, 30) spreads to (19, 39) but stops at the red line in row 10.
        assertEquals(0xFFE0E0E0, out(0, 19, 39));
        assertEquals(RED, out(0, 0, 10));

        // The eyedropper takes red back and returns to the brush.
        press("Pick");
        // The first click picks red at (0, 10); the second paints with it, so the tool is back to
        // the brush.
        click(0, 10);
        click(19, 39);
        assertEquals(RED, out(0, 19, 39));

        // A linear gradient (U) from primary to secondary over the frame, dithered (row 4 keeps its ends).
        key(85, 0);
        drag(0, 5, 19, 5);
        assertEquals(RED, out(0, 0, 4));
        assertEquals(0xFFFFFFFF, out(0, 19, 4));
    }

    @Test
    void textToolStampsTheStampBoxTextInThePrimaryColourWithUndo() {
        studio(new ItemStack(Items.WHITE_BANNER));
        int base = out(0, 0, 0);
        swatch(10);
        mouse(60, 249, 0); // the stamp box
        // Six Backspaces empty the stamp box; the 'e' in "Hee" must not close the screen.
        for (int i = 0; i < 6; i++) key(259, 0);
        type("Hee");
        assertSame(screen, minecraft.screen);
        press("Text");
        click(0, 2);
        int red = 0;
        for (int p : output().pixels()) red += p == RED ? 1 : 0;
        // A stamped word leaves more than ten red pixels, and the undo must take back every one.
        assertTrue(red > 10);
        press("Undo");
        for (int p : output().pixels()) assertEquals(base, p);
    }

    @Test
    void selectionCopiesCutsAndPastesWhereChosenFlipsAndRotates() {
        studio(new ItemStack(Items.WHITE_BANNER));
        int base = out(0, 0, 0);
        swatch(10);
        press("Rect");
        drag(1, 1, 2, 2);
        swatch(35);
        press("Pen");
        // The rectangle fills (1, 1) to (2, 2) with red, then the pen puts blue at (2, 1).
        click(2, 1); // the source at 1,1: red blue / red red

        // Copy, choose the place by selecting there, paste, flip (H), stamp (Enter, though the Pen
        // button clicked above keeps the focus).
        key(83, 0);
        drag(1, 1, 2, 2);
        // Modifier 2 is Control: 67, 86 and 88 are Ctrl+C, Ctrl+V and Ctrl+X; 83 is S, 72 is H, 82
        // is R and 257 is Enter.
        key(67, 2);
        drag(10, 10, 11, 11);
        key(86, 2);
        key(72, 0);
        key(257, 0);
        // Flipped, the blue from the right column lands at (10, 10) on the left.
        assertEquals(BLUE, out(0, 10, 10));
        assertEquals(RED, out(0, 11, 10));
        assertEquals(RED, out(0, 11, 11));
        assertEquals(BLUE, out(0, 2, 1));
        assertEquals(base, out(0, 0, 0));

        // Pasted again with no selection, at the source; dragged from inside to 5,21; rotated (R).
        key(86, 2);
        drag(1, 1, 5, 21);
        key(82, 0);
        key(257, 0);
        assertEquals(RED, out(0, 5, 21));
        // The clipboard still holds the unflipped copy: turned clockwise, its blue corner lands at
        // (6, 22).
        assertEquals(BLUE, out(0, 6, 22));
        assertEquals(BLUE, out(0, 2, 1));
        assertEquals(RED, out(0, 1, 1));

        // Cut clears the source; pasting at the selection puts it back.
        drag(1, 1, 2, 2);
        key(88, 2);
        assertEquals(base, out(0, 2, 1));
        key(86, 2);
        key(257, 0);
        assertEquals(BLUE, out(0, 2, 1));
    }

    @Test
    void framesAddReorderByDragTheFrameMenuAndAPatternPerFrame() {
        studio(new ItemStack(Items.WHITE_BANNER));
        int base = out(0, 0, 0);
        swatch(10);
        click(18, 38);
        press("+Frame");
        swatch(35);
        click(0, 0);
        // The new frame is the one being painted, so the blue goes to frame 1 and frame 0 keeps
        // its base.
        assertEquals(2, output().frameCount());
        assertEquals(base, out(0, 0, 0));

        // The second card dragged onto the first moves that frame first.
        screen.mouseClicked(cardX(1), CARD_Y, 0);
        screen.mouseDragged(cardX(0), CARD_Y, 0, -44, 0);
        screen.mouseReleased(cardX(0), CARD_Y, 0);
        assertEquals(BLUE, out(0, 0, 0));
        assertEquals(base, out(1, 0, 0));

        // Right-click menu: duplicate the first frame, then delete the third.
        for (int[] card : new int[][] {{0, 2}, {2, 5}}) {
            mouse(cardX(card[0]), CARD_Y, 1);
            // The menu is kept on screen: its x is clamped to W - 120 and its top to 302, so
            // duplicate, item 2, is at y 341 and delete, item 5, at 383.
            mouse(Math.min(cardX(card[0]), W - 120) + 20, Math.min(CARD_Y, H - 98) + 11 + 14 * card[1], 0);
        }
        // Duplicating frame 0 gives blue, blue, base; deleting the third leaves two blue frames.
        assertEquals(2, output().frameCount());
        assertEquals(BLUE, out(1, 0, 0));

        // A pattern put in keeps the painting (clear there); ticking a frame's box lays it on that frame.
        ItemStack pattern = new ItemStack(ModItems.CUSTOM_PATTERN.get());
        pattern.set(ModDataComponents.PATTERN_DATA.get(), new PatternData("P", 2, 2, new int[] {GREEN, 0, 0, 0}));
        place(pattern, 1);
        screen.tick();
        click(5, 30);
        assertEquals(RED, out(0, 18, 38));
        assertEquals(RED, out(1, 18, 38));
        mouse(cardX(1) + 11, CARD_Y - 30, 0);
        assertEquals(GREEN, out(1, 0, 0));
        assertNotEquals(GREEN, out(0, 0, 0));
        assertEquals(2, output().frameCount());
    }

    @Test
    void paintingSizeUndoRedoAndPngExport() throws Exception {
        studio(new ItemStack(Items.PAINTING));
        assertTrue(player.containerMenu.getSlot(2).getItem().is(ModItems.CUSTOM_PAINTING.get()));
        // cw and ch follow the canvas so at() keeps aiming right: a painting starts at 32x32, and
        // the size button makes it 64x32.
        cw = ch = 32;
        press("Size: 1x1");
        cw = 64;
        assertEquals(64, output().width());
        swatch(10);
        click(40, 5);

        // +Frame undone and redone brings its frame count back with it; drawing still works.
        press("+Frame");
        press("Undo");
        assertEquals(1, output().frameCount());
        assertEquals(64 * 32, output().pixels().length);
        press("Redo");
        assertEquals(2, output().frameCount());
        press("Undo");
        click(41, 5);
        screen.render(new GuiGraphics(), 0, 0, 0f);
        assertEquals(RED, out(0, 41, 5));

        press("PNG");
        // The export goes to the screenshots folder of the game directory; the first file there is
        // read.
        File[] pngs = gameDir.resolve("screenshots").toFile().listFiles();
        BufferedImage png = ImageIO.read(pngs[0]);
        assertEquals(64, png.getWidth());
        assertEquals(RED, png.getRGB(41, 5));

        // Undone back past the size change: the 1x1 painting again, and a selection made at 2x1 is gone.
        key(83, 0);
        drag(60, 28, 63, 31);
        // The three undos take back the strokes at (41, 5) and (40, 5) and the size change, since
        // the +Frame was already undone; Delete (261) then finds no selection.
        for (int i = 0; i < 3; i++) press("Undo");
        key(261, 0);
        assertEquals(32, output().width());
        assertEquals(32 * 32, output().pixels().length);
    }

    @Test
    void anotherItemStartsAFreshHistoryAndASizeChangeDropsTheStoredArtsCut() {
        studio(new ItemStack(Items.WHITE_BANNER));
        swatch(10);
        click(3, 4);
        key(83, 0);
        drag(0, 38, 1, 39);

        // A custom painting whose stored art is clear at 0,1 replaces the banner: undo keeps it, and
        // the banner's selection is gone.
        int[] art = new int[32 * 32];
        Arrays.fill(art, BLUE);
        // Index 32 is (0, 1) in a 32-wide image.
        art[32] = 0;
        ItemStack painting = new ItemStack(ModItems.CUSTOM_PAINTING.get());
        // Tier 101 at 32x32, the same size as the 1x1 painting above.
        painting.set(ModDataComponents.CANVAS_DATA.get(), new CanvasData(101, 32, 32, art));
        place(painting, 0);
        screen.tick();
        // Delete (261) with only the banner's selection made must leave the new canvas untouched.
        key(261, 0);
        press("Undo");
        assertEquals(32, output().width());
        assertEquals(BLUE, out(0, 0, 0));

        // The 2x1 size is wiped whole, with no cut at 32,0; undone, 0,1 stays clear under the brush.
        press("Size: 1x1");
        assertEquals(out(0, 0, 0), out(0, 32, 0));
        press("Undo");
        cw = ch = 32;
        press("Pen");
        drag(0, 1, 1, 1);
        assertEquals(0, out(0, 0, 1));
        assertEquals(RED, out(0, 1, 1));
    }

    @Test
    void theStudioPaintsWithTheSidebarBrushAndThePresetChosenInThePresetsScreen() {
        studio(new ItemStack(Items.WHITE_BANNER));
        int base = out(0, 0, 0);
        // Three presses of the sidebar "+" give size 4; the stroke at (5, 5) then reaches (7, 5)
        // but not (7, 7).
        for (int i = 0; i < 3; i++) mouse(107, 269, 0); // the sidebar's size "+": 4
        click(5, 5);
        assertNotEquals(base, out(0, 7, 5));
        assertEquals(base, out(0, 7, 7));

        press("Brushes");
        assertInstanceOf(BrushPresetsScreen.class, minecraft.screen);
        for (int i = 0; i < 3; i++) press("+");
        press("Circle");
        press("\u2714 Done");
        // Done returns to the same studio screen instance, not a new one.
        assertSame(screen, minecraft.screen);
        click(10, 20);
        assertNotEquals(base, out(0, 12, 22));
    }

    @Test
    void takingTheOutputGivesThePaintedBannerAndUsesUpTheInput() {
        studio(new ItemStack(Items.WHITE_BANNER));
        swatch(10);
        click(3, 4);
        player.containerMenu.clicked(2, 0, ClickType.PICKUP, player);
        ItemStack taken = player.containerMenu.getCarried();
        assertTrue(taken.is(Items.WHITE_BANNER));
        // (3, 4) is index 4 * 20 + 3 = 83.
        assertEquals(RED, taken.get(ModDataComponents.CANVAS_DATA.get()).pixels()[4 * 20 + 3]);
        assertTrue(player.containerMenu.getSlot(0).getItem().isEmpty());
    }
}
