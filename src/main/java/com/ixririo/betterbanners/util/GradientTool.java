/*
 * Fills a clamped rectangle of a row-major ARGB pixel array with a two-colour gradient. A position
 * parameter t from 0 to 1 is computed for each pixel, along an axis for the linear gradient or as
 * distance from a centre for the radial one. When dithering is on, t is nudged by a small
 * per-pixel offset from a 4x4 ordered matrix, and the result goes to interpolateColor.
 */
package com.ixririo.betterbanners.util;

/**
 * Linear and radial gradient fills with optional ordered Bayer dithering.
 */
public class GradientTool {

    public enum Type {
        LINEAR("Linear"),
        RADIAL("Radial");

        private final String displayName;

        Type(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * Holds each value 0..15 once, and the dither step indexes it by pixel x and y modulo 4.
     */
    private static final int[][] BAYER_4X4 = {
            { 0,  8,  2, 10},
            {12,  4, 14,  6},
            { 3, 11,  1,  9},
            {15,  7, 13,  5}
    };

    /**
     * Fills the clamped region with a linear gradient from (x0, y0) to (x1, y1).
     */
    public static void applyLinearGradient(int[] pixels, int width, int height,
                                           int x0, int y0, int x1, int y1,
                                           int colorStart, int colorEnd, boolean dither,
                                           int minX, int minY, int maxX, int maxY) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float lenSq = dx * dx + dy * dy;
        // If start and end are the same point, lenSq would be 0; setting it to 1 avoids a division
        // by zero, and because dx and dy are then 0, every pixel gets t=0 and the start colour.
        if (lenSq < 1f) lenSq = 1f;

        // Only the bounds are clamped to the canvas; an empty or inverted region makes the loops
        // run zero times.
        int clampMinX = Math.max(0, minX);
        int clampMinY = Math.max(0, minY);
        int clampMaxX = Math.min(width - 1, maxX);
        int clampMaxY = Math.min(height - 1, maxY);

        for (int y = clampMinY; y <= clampMaxY; y++) {
            for (int x = clampMinX; x <= clampMaxX; x++) {
                // Projection of point onto axis vector
                float t = (((x - x0) * dx + (y - y0) * dy) / lenSq);
                t = Math.max(0f, Math.min(1f, t));

                if (dither) {
                    // Subpixel ordered dithering threshold calculation
                    float threshold = (BAYER_4X4[y % 4][x % 4] - 7.5f) / 16.0f * 0.15f;
                    t = Math.max(0f, Math.min(1f, t + threshold));
                }

                pixels[y * width + x] = interpolateColor(colorStart, colorEnd, t);
            }
        }
    }

    /**
     * Fills the clamped region with a radial gradient centred on (cx, cy).
     */
    public static void applyRadialGradient(int[] pixels, int width, int height,
                                           int cx, int cy, int radiusX, int radiusY,
                                           int colorStart, int colorEnd, boolean dither,
                                           int minX, int minY, int maxX, int maxY) {
        // radiusX and radiusY are used as the coordinates of an edge point, not as lengths: each
        // radius is the distance from the centre to that coordinate, with a minimum of 1.
        float rx = Math.max(1, Math.abs(radiusX - cx));
        float ry = Math.max(1, Math.abs(radiusY - cy));
        // The gradient reaches colorEnd at the diagonal distance. Example: centre (0,0) with
        // radiusX=3 and radiusY=4 gives maxDist 5, so pixel (3,0) gets t=0.6.
        float maxDist = (float) Math.sqrt(rx * rx + ry * ry);
        if (maxDist < 1f) maxDist = 1f;

        int clampMinX = Math.max(0, minX);
        int clampMinY = Math.max(0, minY);
        int clampMaxX = Math.min(width - 1, maxX);
        int clampMaxY = Math.min(height - 1, maxY);

        for (int y = clampMinY; y <= clampMaxY; y++) {
            for (int x = clampMinX; x <= clampMaxX; x++) {
                float dist = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
                float t = dist / maxDist;
                t = Math.max(0f, Math.min(1f, t));

                if (dither) {
                    float threshold = (BAYER_4X4[y % 4][x % 4] - 7.5f) / 16.0f * 0.15f;
                    t = Math.max(0f, Math.min(1f, t + threshold));
                }

                pixels[y * width + x] = interpolateColor(colorStart, colorEnd, t);
            }
        }
    }

    /**
     * Linear ARGB color interpolation.
     */
    public static int interpolateColor(int c0, int c1, float t) {
        int a0 = (c0 >>> 24) & 0xFF;
        int r0 = (c0 >>> 16) & 0xFF;
        int g0 = (c0 >>> 8) & 0xFF;
        int b0 = c0 & 0xFF;

        int a1 = (c1 >>> 24) & 0xFF;
        int r1 = (c1 >>> 16) & 0xFF;
        int g1 = (c1 >>> 8) & 0xFF;
        int b1 = c1 & 0xFF;

        int a = Math.round(a0 + (a1 - a0) * t);
        int r = Math.round(r0 + (r1 - r0) * t);
        int g = Math.round(g0 + (g1 - g0) * t);
        int b = Math.round(b0 + (b1 - b0) * t);

        return (Math.min(255, Math.max(0, a)) << 24) |
                (Math.min(255, Math.max(0, r)) << 16) |
                (Math.min(255, Math.max(0, g)) << 8) |
                Math.min(255, Math.max(0, b));
    }
}
