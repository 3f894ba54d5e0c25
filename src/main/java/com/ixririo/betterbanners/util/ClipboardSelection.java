/*
 * Holds a rectangular block of ARGB pixels taken from a larger row-major canvas, and can flip it,
 * rotate it and stamp it back onto a canvas. copyFrom cuts the block out, the transforms replace
 * the pixel array in place, and stamp writes it back while clipping to the target bounds.
 */
package com.ixririo.betterbanners.util;

/**
 * In-memory clipboard for canvas editing selections.
 */
public class ClipboardSelection {

    private int width;
    private int height;
    private int[] pixels;

    public ClipboardSelection(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        // Clones the array so that later edits to the caller's array do not change the clipboard.
        this.pixels = pixels.clone();
    }

    /**
     * The corners may come in either order and may lie outside the source; both are normalised and
     * clamped. Example: minX=5, maxX=2 on a 10-wide source gives x0=2, x1=5, width 4. A box
     * entirely to the left, such as minX=maxX=-3, gives x1=-3 and width -2, so the method returns
     * null.
     */
    public static ClipboardSelection copyFrom(int[] source, int sourceW, int sourceH, int minX, int minY, int maxX, int maxY) {
        int x0 = Math.max(0, Math.min(minX, maxX));
        int y0 = Math.max(0, Math.min(minY, maxY));
        int x1 = Math.min(sourceW - 1, Math.max(minX, maxX));
        int y1 = Math.min(sourceH - 1, Math.max(minY, maxY));

        int w = x1 - x0 + 1;
        int h = y1 - y0 + 1;
        if (w <= 0 || h <= 0) return null;

        int[] buf = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                buf[y * w + x] = source[(y0 + y) * sourceW + (x0 + x)];
            }
        }

        return new ClipboardSelection(w, h, buf);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the internal array itself, so writes to it change the clipboard.
     */
    public int[] getPixels() {
        return pixels;
    }

    public void flipHorizontal() {
        int[] next = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                next[y * width + (width - 1 - x)] = pixels[y * width + x];
            }
        }
        pixels = next;
    }

    public void flipVertical() {
        int[] next = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                next[(height - 1 - y) * width + x] = pixels[y * width + x];
            }
        }
        pixels = next;
    }

    /**
     * Rotates clockwise and swaps width and height. Example: in a 3x2 block the source pixel (0,0)
     * moves to (1,0) of the new 2x3 block, its top-right corner.
     */
    public void rotate90() {
        int newW = height;
        int newH = width;
        int[] next = new int[newW * newH];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int srcIdx = y * width + x;
                int dstX = newW - 1 - y;
                int dstY = x;
                next[dstY * newW + dstX] = pixels[srcIdx];
            }
        }

        width = newW;
        height = newH;
        pixels = next;
    }

    /**
     * Pixels that fall outside the target are skipped one by one, so a partly off-canvas paste
     * still draws its visible part. With blendAlpha false every pixel, including fully transparent
     * ones, overwrites the target.
     */
    public void stamp(int[] target, int targetW, int targetH, int dstX, int dstY, boolean blendAlpha) {
        for (int y = 0; y < height; y++) {
            int ty = dstY + y;
            if (ty < 0 || ty >= targetH) continue;
            for (int x = 0; x < width; x++) {
                int tx = dstX + x;
                if (tx < 0 || tx >= targetW) continue;

                int p = pixels[y * width + x];
                int a = (p >>> 24) & 0xFF;
                if (!blendAlpha || a == 255) {
                    if (blendAlpha && a == 0) continue;
                    target[ty * targetW + tx] = p;
                } else {
                    // Skips fully transparent pixels. Partly transparent ones are mixed over the
                    // existing target colour with BlendMode.NORMAL, using alpha/255 as the weight;
                    // for example, alpha 128 gives a weight of about 0.502.
                    if (a == 0) continue;
                    int bg = target[ty * targetW + tx];
                    // Simple standard blend for ClipboardSelection
                    target[ty * targetW + tx] = BlendMode.NORMAL.blend(bg, p, a / 255f);
                }
            }
        }
    }
}
