/*
 * Paints dabs of a brush preset into a packed ARGB pixel array laid out row by row with
 * width*height pixels. applyBrushStroke is the core: it visits each pixel within the brush radius,
 * weights its opacity by a cosine softness falloff and hands it to applyDab, skipping pixels
 * outside a BannerCut shape or flagged in cutMask. When strokeBasePixels and strokeAlpha are
 * given, dabs within one stroke keep only the highest opacity reached per pixel, so overlapping
 * dabs do not build up. applyBrush and the line, rectangle and ellipse helpers pass neither
 * buffer, so their overlapping dabs compound. stampText bypasses the brush and writes glyph pixels
 * directly.
 */
package com.ixririo.betterbanners.util;

import com.ixririo.betterbanners.component.BannerCut;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Applica pennellate e forme (linee, rettangoli, ellissi) sui pixel della tela.
 */
public class BrushEngine {
    /**
     * Same as the full overload with no cut shape and no cut mask.
     */
    public static void applyBrushStroke(
            int[] canvasPixels,
            int offset,
            int[] strokeBasePixels,
            float[] strokeAlpha,
            int width,
            int height,
            int cx,
            int cy,
            int color,
            BrushPreset preset
    ) {
        applyBrushStroke(canvasPixels, offset, strokeBasePixels, strokeAlpha, width, height, cx, cy, color, preset, null, null);
    }

    /**
     * canvasPixels is indexed from offset, while strokeBasePixels, strokeAlpha and cutMask are
     * indexed from 0 by y*width+x. The preset must be non-null.
     */
    public static void applyBrushStroke(
            int[] canvasPixels,
            int offset,
            int[] strokeBasePixels,
            float[] strokeAlpha,
            int width,
            int height,
            int cx,
            int cy,
            int color,
            BrushPreset preset,
            BannerCut cut,
            boolean[] cutMask
    ) {

        if (canvasPixels == null || width <= 0 || height <= 0) return;

        int size = Math.max(1, preset.getSize());
        int softness = preset.getSoftness();
        float baseOpacity = preset.getOpacity() / 255.0f;
        BlendMode blendMode = preset.getBlendMode();
        BrushShape shape = preset.getShape();

        // Caso rapido: pennello 1x1 singolo
        if (size == 1) {
            // A single-pixel dab whose centre lies off the canvas paints nothing.
            if (cx >= 0 && cx < width && cy >= 0 && cy < height) {
                // The cut test uses the pixel centre scaled to 0..1; RECTANGLE is skipped because
                // it is treated as covering the whole canvas.
                if (cut != null && cut != BannerCut.RECTANGLE) {
                    double nx = (cx + 0.5) / width;
                    double ny = (cy + 0.5) / height;
                    if (!cut.isInside(nx, ny)) return;
                }

                int idx = cy * width + cx;
                // A true mask entry blocks the pixel; indices past a short mask are not blocked.
                if (cutMask != null && idx < cutMask.length && cutMask[idx]) return;

                // At full opacity with NORMAL blending the colour is written as is, and
                // strokeAlpha becomes 1, so no later dab in the same stroke can exceed it and
                // repaint this pixel.
                if (baseOpacity >= 0.999f && blendMode == BlendMode.NORMAL) {

                    if (strokeAlpha != null) strokeAlpha[idx] = 1.0f;
                    canvasPixels[offset + idx] = color;
                } else {
                    applyDab(canvasPixels, offset, strokeBasePixels, strokeAlpha, idx, color, baseOpacity, blendMode);
                }
            }
            return;
        }

        // Example: size 5 gives radius 2.5 and rInt 3, so the scanned box runs from cx-3 to cx+3,
        // clipped to the canvas.
        float radius = size / 2.0f;
        int rInt = (int) Math.ceil(radius);
        int minX = Math.max(0, cx - rInt);
        int maxX = Math.min(width - 1, cx + rInt);
        int minY = Math.max(0, cy - rInt);
        int maxY = Math.min(height - 1, cy + rInt);

        // Softness is a percentage of the radius that fades out: size 10 with softness 50 gives
        // radius 5, innerRadius 2.5 and fadeDist 2.5.
        float softRatio = softness / 100.0f;
        float innerRadius = radius > 0 ? radius * (1.0f - softRatio) : 0.0f;
        float fadeDist = radius - innerRadius;

        for (int y = minY; y <= maxY; y++) {
            double ny = (y + 0.5) / height;
            for (int x = minX; x <= maxX; x++) {
                double nx = (x + 0.5) / width;

                // Salta i pixel fuori dalla sagoma del taglio
                if (cut != null && cut != BannerCut.RECTANGLE) {
                    if (!cut.isInside(nx, ny)) continue;
                }

                int idx = y * width + x;
                if (cutMask != null && idx < cutMask.length && cutMask[idx]) continue;

                float dist;
                // CIRCLE uses Euclidean distance; any other shape uses the larger axis offset,
                // which gives a square dab.
                if (shape == BrushShape.CIRCLE) {
                    float dx = x - cx;
                    float dy = y - cy;
                    dist = (float) Math.sqrt(dx * dx + dy * dy);
                } else {
                    dist = Math.max(Math.abs(x - cx), Math.abs(y - cy));
                }

                if (dist > radius) continue;

                float falloff = 1.0f;
                // Beyond innerRadius the opacity follows a half cosine from 1 down to 0 at the
                // radius; in the example above, dist 3.75 gives t 0.5 and falloff 0.5.
                if (softness > 0 && fadeDist > 0.001f) {
                    if (dist > innerRadius) {
                        float t = (dist - innerRadius) / fadeDist;
                        t = Math.max(0.0f, Math.min(1.0f, t));
                        falloff = 0.5f * (1.0f + (float) Math.cos(t * Math.PI));
                    }
                }

                float dabOpacity = baseOpacity * falloff;
                // Near-zero weights at the rim are skipped so they cost no blend.
                if (dabOpacity <= 0.001f) continue;

                applyDab(canvasPixels, offset, strokeBasePixels, strokeAlpha, idx, color, dabOpacity, blendMode);
            }
        }
    }

    /**
     * Applica un singolo tocco su un pixel. Con strokeAlpha/strokeBasePixels usa l'opacità massima
     * raggiunta nel tratto rispetto al pixel di partenza; un colore trasparente agisce da gomma.
     */
    private static void applyDab(int[] canvasPixels, int offset, int[] strokeBasePixels, float[] strokeAlpha, int idx, int color, float dabOpacity, BlendMode blendMode) {
        // A colour with zero alpha acts as an eraser. With stroke buffers the pixel's alpha is cut
        // from its value before the stroke by the highest opacity reached, so base alpha 200 with
        // strokeAlpha 0.5 becomes 100 however many dabs overlap.
        if ((color >>> 24) == 0) {
            if (strokeAlpha != null && strokeBasePixels != null) {
                if (dabOpacity > strokeAlpha[idx]) {
                    strokeAlpha[idx] = dabOpacity;
                    int baseArgb = strokeBasePixels[idx];
                    int baseA = (baseArgb >>> 24) & 0xFF;
                    int newA = Math.max(0, Math.round(baseA * (1.0f - strokeAlpha[idx])));
                    // When the alpha rounds to 0, the whole pixel is cleared to 0, colour channels
                    // included.
                    canvasPixels[offset + idx] = (newA == 0) ? 0 : (newA << 24) | (baseArgb & 0x00FFFFFF);
                }
            } else {
                // Without stroke buffers erasing compounds: two 0.5 dabs take alpha 200 to 100 and
                // then to 50.
                int currentArgb = canvasPixels[offset + idx];
                int currentA = (currentArgb >>> 24) & 0xFF;
                int newA = Math.max(0, Math.round(currentA * (1.0f - dabOpacity)));
                canvasPixels[offset + idx] = (newA == 0) ? 0 : (newA << 24) | (currentArgb & 0x00FFFFFF);
            }
        } else {
            // Paint always blends from the pixel as it was before the stroke, so the caller must
            // fill strokeBasePixels and reset strokeAlpha to 0 before each stroke, or pixels
            // already covered in an earlier stroke will not be repainted.
            if (strokeAlpha != null && strokeBasePixels != null) {
                if (dabOpacity > strokeAlpha[idx]) {
                    strokeAlpha[idx] = dabOpacity;
                    int baseArgb = strokeBasePixels[idx];
                    canvasPixels[offset + idx] = blendMode.blend(baseArgb, color, strokeAlpha[idx]);
                }
            } else {
                // Without stroke buffers each dab blends onto the current pixel, so overlapping
                // dabs add up.
                int currentArgb = canvasPixels[offset + idx];
                canvasPixels[offset + idx] = blendMode.blend(currentArgb, color, dabOpacity);
            }
        }
    }

    /**
     * Same as the full overload with no cut shape and no cut mask.
     */
    public static void applyBrush(
            int[] pixels,
            int width,
            int height,
            int cx,
            int cy,
            int color,
            BrushPreset preset
    ) {
        applyBrush(pixels, width, height, cx, cy, color, preset, null, null);
    }

    /**
     * Paints one dab at offset 0 with no stroke buffers, so repeated calls on the same pixel
     * compound.
     */
    public static void applyBrush(
            int[] pixels,
            int width,
            int height,
            int cx,
            int cy,
            int color,
            BrushPreset preset,
            BannerCut cut,
            boolean[] cutMask
    ) {
        applyBrushStroke(pixels, 0, null, null, width, height, cx, cy, color, preset, cut, cutMask);
    }

    /**
     * Same as the full overload with no cut shape and no cut mask.
     */
    public static void drawLine(
            int[] pixels,
            int width,
            int height,
            int x0,
            int y0,
            int x1,
            int y1,
            int color,
            BrushPreset preset
    ) {
        drawLine(pixels, width, height, x0, y0, x1, y1, color, preset, null, null);
    }

    public static void drawLine(
            int[] pixels,
            int width,
            int height,
            int x0,
            int y0,
            int x1,
            int y1,
            int color,
            BrushPreset preset,
            BannerCut cut,
            boolean[] cutMask
    ) {
        // Bresenham stepping: err tracks the offset from the ideal line and picks whether x, y or
        // both advance each step.
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;

        int currX = x0;
        int currY = y0;

        // A dab is stamped every quarter of the brush size, so size 8 gives step 2 and every other
        // point of the line is stamped; the end point is always stamped.
        int step = Math.max(1, (int) (preset.getSize() * 0.25f));
        int count = 0;

        while (true) {
            if (count % step == 0 || (currX == x1 && currY == y1)) {
                applyBrush(pixels, width, height, currX, currY, color, preset, cut, cutMask);
            }
            count++;

            // The loop stops only after the end point has been painted.
            if (currX == x1 && currY == y1) break;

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
    }

    /**
     * Same as the full overload with no cut shape and no cut mask.
     */
    public static void drawRect(
            int[] pixels,
            int width,
            int height,
            int x0,
            int y0,
            int x1,
            int y1,
            boolean fill,
            int color,
            BrushPreset preset
    ) {
        drawRect(pixels, width, height, x0, y0, x1, y1, fill, color, preset, null, null);
    }

    public static void drawRect(
            int[] pixels,
            int width,
            int height,
            int x0,
            int y0,
            int x1,
            int y1,
            boolean fill,
            int color,
            BrushPreset preset,
            BannerCut cut,
            boolean[] cutMask
    ) {
        // The corners may come in any order and both are included: (5,2) and (1,4) give a box at
        // (1,2) that is 5 wide and 3 tall.
        int rx = Math.min(x0, x1);
        int ry = Math.min(y0, y1);
        int rw = Math.abs(x1 - x0) + 1;
        int rh = Math.abs(y1 - y0) + 1;

        for (int y = ry; y < ry + rh; y++) {
            for (int x = rx; x < rx + rw; x++) {
                // Unfilled, only pixels on the box border get a dab; the line thickness comes from
                // the brush size.
                if (fill || x == rx || x == rx + rw - 1 || y == ry || y == ry + rh - 1) {
                    applyBrush(pixels, width, height, x, y, color, preset, cut, cutMask);
                }
            }
        }
    }

    /**
     * Same as the full overload with no cut shape and no cut mask.
     */
    public static void drawCircle(
            int[] pixels,
            int width,
            int height,
            int x0,
            int y0,
            int x1,
            int y1,
            boolean fill,
            int color,
            BrushPreset preset
    ) {
        drawCircle(pixels, width, height, x0, y0, x1, y1, fill, color, preset, null, null);
    }

    /**
     * Ellipse inscribed in the box spanned by the two corners, both corner pixels included, so a
     * filled ellipse reaches every edge of the box. Each radius is at least 0.5, so a thin box
     * does not divide by zero.
     */
    public static void drawCircle(
            int[] pixels,
            int width,
            int height,
            int x0,
            int y0,
            int x1,
            int y1,
            boolean fill,
            int color,
            BrushPreset preset,
            BannerCut cut,
            boolean[] cutMask
    ) {
        // The center may fall between pixels. A filled ellipse's radius reaches the outer edge of
        // the corner pixels (corners (0,0)-(3,3) give center 1.5 and radius 2); an outline's
        // reaches their centres, so its band stays a closed ring in small boxes.
        float cx = (x0 + x1) / 2.0f;
        float cy = (y0 + y1) / 2.0f;
        float rx = (Math.abs(x1 - x0) + (fill ? 1 : 0)) / 2.0f;
        float ry = (Math.abs(y1 - y0) + (fill ? 1 : 0)) / 2.0f;
        if (rx < 0.5f) rx = 0.5f;
        if (ry < 0.5f) ry = 0.5f;

        int minX = Math.min(x0, x1);
        int maxX = Math.max(x0, x1);
        int minY = Math.min(y0, y1);
        int maxY = Math.max(y0, y1);

        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                float normX = (x - cx) / rx;
                float normY = (y - cy) / ry;
                // Example outline for corners (0,0)-(4,4): centre 2 and radius 2, so pixel (0,2)
                // gives d 1 and is painted, while (1,1) gives 0.5 and is skipped.
                float d = normX * normX + normY * normY;
                // The outline band is 0.7 to 1.3 of the normalized squared distance. Only the
                // box is scanned, so the ring is clipped at the box edge.
                if (fill ? d <= 1.0f : (d >= 0.7f && d <= 1.3f)) {
                    applyBrush(pixels, width, height, x, y, color, preset, cut, cutMask);
                }
            }
        }
    }

    /**
     * Stamps text in one colour with its top-left corner at (x, y), clipped to the canvas. The
     * glyphs are drawn without anti-aliasing, so each pixel they cover takes the whole colour.
     * canvasPixels is read from offset onward with width*height layout.
     */
    public static void stampText(int[] canvasPixels, int offset, int width, int height, int x, int y, String text, int color) {
        // Null or empty text or an empty canvas leaves the pixels untouched.
        if (canvasPixels == null || text == null || text.isEmpty() || width <= 0 || height <= 0) return;
        // Glyphs are rendered into a scratch image the size of the canvas and copied afterwards,
        // which clips them to the canvas bounds.
        BufferedImage glyphs = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = glyphs.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 8));
        // drawString places text by its baseline, so the ascent is added to make y the top edge.
        g.drawString(text, x, y + g.getFontMetrics().getAscent());
        g.dispose();
        for (int i = 0; i < width * height; i++) {
            // A newly created ARGB image is all zero, so any non-zero pixel is glyph coverage; it
            // overwrites the canvas pixel with no blending and ignores cut shapes and masks.
            if (glyphs.getRGB(i % width, i / width) != 0) canvasPixels[offset + i] = color;
        }
    }
}
