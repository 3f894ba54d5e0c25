/*
 * Exercises the pixel editing helpers on ARGB int arrays laid out row by row, so pixel (x, y) of a
 * w-wide canvas sits at index y * w + x. Canvases start opaque white, and painted counts each
 * pixel that no longer equals white, so a test can check both the pixels that were hit and that
 * nothing else changed. The tests cover brush dabs and the eraser, shapes, gradients, clipboard
 * transforms and blend modes.
 */
package com.ixririo.betterbanners.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.component.BannerCut;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class EditorToolsTest {
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private static int[] canvas(int w, int h) {
        int[] px = new int[w * h];
        Arrays.fill(px, WHITE);
        return px;
    }

    private static BrushPreset brush(BrushShape shape, BlendMode mode, int size, int opacity, int softness) {
        return new BrushPreset("test", shape, mode, size, opacity, softness, false);
    }

    private static long painted(int[] px) {
        return Arrays.stream(px).filter(p -> p != WHITE).count();
    }

    @Test
    void brushDabsFollowOpacitySoftnessShapeAndCut() {
        int[] px = canvas(11, 11);
        BrushEngine.applyBrush(px, 11, 11, 5, 5, BLACK, brush(BrushShape.CIRCLE, BlendMode.NORMAL, 1, 128, 0));
        // Opacity 128/255 over white: 255 * (1 - 128/255) = 127, so each colour channel becomes
        // 0x7F and no other pixel changes.
        assertEquals(0xFF7F7F7F, px[5 * 11 + 5]);
        assertEquals(1, painted(px));

        px = canvas(11, 11);
        BrushEngine.applyBrush(px, 11, 11, 5, 5, BLACK, brush(BrushShape.CIRCLE, BlendMode.NORMAL, 5, 255, 0));
        // A size 5 circle reaches 2 pixels out along an axis but not the diagonal pixel (7, 7),
        // about 2.83 away; the square of the same size does cover that corner.
        assertEquals(BLACK, px[5 * 11 + 7]);
        assertEquals(WHITE, px[7 * 11 + 7]);
        px = canvas(11, 11);
        BrushEngine.applyBrush(px, 11, 11, 5, 5, BLACK, brush(BrushShape.SQUARE, BlendMode.NORMAL, 5, 255, 0));
        assertEquals(BLACK, px[7 * 11 + 7]);

        // Softness fades the dab toward its rim.
        px = canvas(11, 11);
        BrushEngine.applyBrush(px, 11, 11, 5, 5, BLACK, brush(BrushShape.CIRCLE, BlendMode.NORMAL, 5, 255, 100));
        // With softness the centre gets the fullest dab, so its blue channel is darker than the
        // one two pixels out at (7, 5).
        assertTrue((px[5 * 11 + 5] & 0xFF) < (px[5 * 11 + 7] & 0xFF));

        // A masked pixel and pixels outside the cut stay untouched.
        boolean[] mask = new boolean[11 * 11];
        mask[5 * 11 + 5] = true;
        px = canvas(11, 11);
        BrushEngine.applyBrush(px, 11, 11, 5, 5, BLACK, brush(BrushShape.SQUARE, BlendMode.NORMAL, 3, 255, 0), null, mask);
        assertEquals(WHITE, px[5 * 11 + 5]);
        // A size 3 square covers 3 x 3 = 9 pixels; with the centre masked out, 8 change.
        assertEquals(8, painted(px));
        px = canvas(11, 11);
        BrushEngine.applyBrush(px, 11, 11, 0, 10, BLACK, brush(BrushShape.CIRCLE, BlendMode.NORMAL, 1, 255, 0), BannerCut.CHEVRON, null);
        assertEquals(0, painted(px));
    }

    @Test
    void eraserLowersAlphaOncePerStroke() {
        int[] px = canvas(3, 1);
        BrushEngine.applyBrush(px, 3, 1, 0, 0, 0, brush(BrushShape.CIRCLE, BlendMode.NORMAL, 1, 255, 0));
        assertEquals(0, px[0]);

        // Within one stroke, overlapping half-opacity dabs do not stack.
        px = canvas(3, 1);
        // Both dabs below share this start snapshot and the strokeAlpha array; the test expects
        // the second dab over pixel 1 to leave it exactly as the first one did.
        int[] before = px.clone();
        float[] strokeAlpha = new float[3];
        BrushPreset half = brush(BrushShape.CIRCLE, BlendMode.NORMAL, 1, 128, 0);
        BrushEngine.applyBrushStroke(px, 0, before, strokeAlpha, 3, 1, 1, 0, 0, half);
        int once = px[1];
        BrushEngine.applyBrushStroke(px, 0, before, strokeAlpha, 3, 1, 1, 0, 0, half);
        assertEquals(once, px[1]);
        assertEquals(0x7F, px[1] >>> 24);
    }

    @Test
    void lineRectangleAndEllipseFillTheirShapes() {
        BrushPreset pen = brush(BrushShape.CIRCLE, BlendMode.NORMAL, 1, 255, 0);
        int[] px = canvas(8, 8);
        BrushEngine.drawLine(px, 8, 8, 0, 0, 7, 7, BLACK, pen);
        for (int i = 0; i < 8; i++) assertEquals(BLACK, px[i * 8 + i]);
        assertEquals(8, painted(px));

        px = canvas(8, 8);
        // Corners are given bottom-right first; the outline of the 5x5 box from (1, 1) to (5, 5)
        // is 25 - 9 = 16 pixels, with the 3x3 interior, including (3, 3), left white.
        BrushEngine.drawRect(px, 8, 8, 5, 5, 1, 1, false, BLACK, pen);
        assertEquals(16, painted(px));
        assertEquals(WHITE, px[3 * 8 + 3]);
        px = canvas(8, 8);
        BrushEngine.drawRect(px, 8, 8, 1, 1, 5, 5, true, BLACK, pen);
        assertEquals(25, painted(px));

        // A filled ellipse spans the whole box, symmetrically: corners (0,0)-(3,3) reach every row
        // and column of the 4x4 box, and only the four corner pixels stay clear.
        px = canvas(8, 8);
        BrushEngine.drawCircle(px, 8, 8, 0, 0, 3, 3, true, BLACK, pen);
        assertEquals(12, painted(px));
        for (int i = 0; i < 4; i++) {
            assertEquals(BLACK, px[1 * 8 + i]);
            assertEquals(BLACK, px[i * 8 + 2]);
        }
        assertEquals(WHITE, px[0]);
        assertEquals(WHITE, px[3 * 8 + 3]);
        assertEquals(WHITE, px[4 * 8 + 1]);
        // An outlined ellipse is a closed ring: in a 5x5 box it reaches the middle of each edge
        // and leaves the centre and the corners clear.
        px = canvas(8, 8);
        BrushEngine.drawCircle(px, 8, 8, 0, 0, 4, 4, false, BLACK, pen);
        for (int i : new int[] {2 * 8, 2, 2 * 8 + 4, 4 * 8 + 2, 8}) assertEquals(BLACK, px[i]);
        for (int i : new int[] {2 * 8 + 2, 0, 8 + 1, 4 * 8 + 4}) assertEquals(WHITE, px[i]);
        assertEquals(12, painted(px));
    }

    @Test
    void gradientsRunFromStartToEnd() {
        int[] px = new int[11];
        // Start (0, 0) to end (10, 0) over an 11-pixel row puts pixel 5 halfway, 127.5 per
        // channel, which the test expects as 0x80.
        GradientTool.applyLinearGradient(px, 11, 1, 0, 0, 10, 0, BLACK, WHITE, false, 0, 0, 10, 0);
        assertEquals(BLACK, px[0]);
        assertEquals(WHITE, px[10]);
        assertEquals(0xFF808080, px[5]);

        px = new int[9 * 9];
        // Centre (4, 4) with the radius reaching (8, 4) gives a radius of 4; corner (0, 0), about
        // 5.66 away, takes the end colour. The last pair compared are both 2 from the centre.
        GradientTool.applyRadialGradient(px, 9, 9, 4, 4, 8, 4, BLACK, WHITE, false, 0, 0, 8, 8);
        assertEquals(BLACK, px[4 * 9 + 4]);
        assertEquals(WHITE, px[0]);
        assertEquals(px[4 * 9 + 2], px[2 * 9 + 4]);

        // Dithering nudges each pixel by at most 0.07 of the way.
        int[] plain = new int[11];
        GradientTool.applyLinearGradient(plain, 11, 1, 0, 0, 10, 0, BLACK, WHITE, false, 0, 0, 10, 0);
        int[] dithered = new int[11];
        GradientTool.applyLinearGradient(dithered, 11, 1, 0, 0, 10, 0, BLACK, WHITE, true, 0, 0, 10, 0);
        for (int i = 0; i < 11; i++) {
            // 0.07 of the 0-255 range is about 17.85, hence the bound of 18 on the blue channel.
            assertTrue(Math.abs((plain[i] & 0xFF) - (dithered[i] & 0xFF)) <= 18, "pixel " + i);
        }
    }

    @Test
    void clipboardCopiesFlipsRotatesAndStamps() {
        int[] source = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        // The expected 2, 3, 5, 6 are columns 1 and 2 of rows 0 and 1 of the 3x3 source, a 2x2
        // block.
        ClipboardSelection sel = ClipboardSelection.copyFrom(source, 3, 3, 2, 1, 1, 0);
        assertEquals(2, sel.getWidth());
        assertArrayEquals(new int[]{2, 3, 5, 6}, sel.getPixels());
        sel.flipHorizontal();
        assertArrayEquals(new int[]{3, 2, 6, 5}, sel.getPixels());
        sel.flipVertical();
        assertArrayEquals(new int[]{6, 5, 3, 2}, sel.getPixels());

        ClipboardSelection wide = new ClipboardSelection(3, 2, new int[]{1, 2, 3, 4, 5, 6});
        wide.rotate90();
        assertEquals(2, wide.getWidth());
        // A 3x2 block turns into 2x3: the old bottom row 4, 5, 6 becomes the left column, read top
        // to bottom, which is a clockwise turn.
        assertArrayEquals(new int[]{4, 1, 5, 2, 6, 3}, wide.getPixels());

        int[] target = canvas(3, 3);
        // Stamped at (2, 2), only the first pixel lands on the 3x3 target, at index 2 * 3 + 2 = 8;
        // the second falls past the right edge.
        new ClipboardSelection(2, 1, new int[]{BLACK, 0}).stamp(target, 3, 3, 2, 2, true);
        assertEquals(BLACK, target[8]);
        target = canvas(3, 3);
        // Stamped at (-1, 0), the transparent first pixel falls off the left edge and the black
        // one lands on (0, 0).
        new ClipboardSelection(2, 1, new int[]{0, BLACK}).stamp(target, 3, 3, -1, 0, true);
        assertEquals(BLACK, target[0]);
        assertEquals(WHITE, target[1]);
    }

    @Test
    void blendModesMixPaintWithTheBase() {
        int base = 0xFF804020;
        int paint = 0xFF4080C0;
        assertEquals(paint, BlendMode.NORMAL.blend(base, paint, 1f));
        // Half opacity averages each channel: (0x80 + 0x40) / 2 = 0x60, (0x40 + 0x10) / 2 = 0x28,
        // and (0x20 + 0xFF) / 2 = 143.5, expected as 0x90.
        assertEquals(0xFF602890, BlendMode.NORMAL.blend(base, 0xFF4010FF, 0.5f));
        assertEquals(0xFF404020, BlendMode.DARKEN.blend(base, paint, 1f));
        assertEquals(0xFFC0C0E0, BlendMode.ADD.blend(base, paint, 1f));
        assertEquals(0xFFFFFFFF, BlendMode.ADD.blend(0xFFC0C0C0, 0xFFC0C0C0, 1f));
        assertEquals(0xFF4040A0, BlendMode.DIFFERENCE.blend(base, paint, 1f));
        // MULTIPLY treats channels as fractions of 255: 0x80 * 0x40 / 255 is about 32.1, giving
        // 0x20, and 0x20 * 0xC0 / 255 about 24.1, giving 0x18.
        assertEquals(0xFF202018, BlendMode.MULTIPLY.blend(base, paint, 1f));
        // SCREEN inverts, multiplies and inverts back: 255 - 0x7F * 0xBF / 255 is about 159.9,
        // giving 0xA0, and 255 - 0xDF * 0x3F / 255 about 199.9, giving 0xC8.
        assertEquals(0xFFA0A0C8, BlendMode.SCREEN.blend(base, paint, 1f));
        // COLOR keeps the base's lightness: pure red on mid grey gives a mid red.
        int colored = BlendMode.COLOR.blend(0xFF808080, 0xFFFF0000, 1f);
        assertEquals(((colored >> 8) & 0xFF), colored & 0xFF);
        assertTrue(((colored >> 16) & 0xFF) > 0xF0);
        // BEHIND paints only where the base is transparent.
        assertEquals(base, BlendMode.BEHIND.blend(base, paint, 1f));
        assertEquals(paint, BlendMode.BEHIND.blend(0, paint, 1f));
        // The paint's own alpha weighs in: a half-transparent paint at opacity 1 covers half.
        assertEquals(BlendMode.NORMAL.blend(WHITE, BLACK, 128 / 255f), BlendMode.NORMAL.blend(WHITE, 0x80000000, 1f));
    }
}
