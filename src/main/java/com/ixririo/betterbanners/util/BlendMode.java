package com.ixririo.betterbanners.util;

/**
 * How paint mixes with the pixel below. The constants are listed in the order the editors cycle
 * through them, and presets save them by name.
 */
public enum BlendMode {
    /**
     * Presets store the constant name, so renaming a constant breaks saved presets. Reordering
     * changes the cycle order.
     */
    NORMAL("Normal", "Paints over the colour below."),
    DARKEN("Darken", "Keeps the darker of the two colours, channel by channel."),
    ADD("Add", "Adds the paint to the colour below, brightening it."),
    DIFFERENCE("Difference", "Takes the difference between the two colours."),
    COLOR("Color", "Takes the paint's hue and saturation, keeping the lightness below."),
    MULTIPLY("Multiply", "Multiplies the colours, darkening like layered ink."),
    SCREEN("Screen", "Inverse multiply, lightening like projected light."),
    BEHIND("Behind", "Paints only where the colour below is transparent.");

    private final String displayName;
    private final String description;

    BlendMode(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Mixes paintArgb onto baseArgb. The paint's weight is opacity times its own alpha, so a half
     * transparent paint at opacity 1 covers half. The result alpha is the usual "over" alpha; for
     * BEHIND the base is laid over the paint instead.
     */
    public int blend(int baseArgb, int paintArgb, float opacity) {
        // Opacity is clamped to 0..1. Example: paint alpha 128 at opacity 0.5 gives a weight of
        // about 0.25.
        float pa = Math.max(0.0f, Math.min(1.0f, opacity)) * ((paintArgb >>> 24) / 255.0f);
        float ba = (baseArgb >>> 24) / 255.0f;
        // A zero weight returns the base unchanged, bit for bit.
        if (pa <= 0.0f) return baseArgb;

        if (this == BEHIND) {
            // The base stays on top; paint only fills what the base leaves transparent.
            return composite(paintArgb, pa, baseArgb, ba);
        }
        // Over a fully transparent pixel there is nothing to mix with, so every mode paints plainly.
        int mixed = ba <= 0.0f ? paintArgb : mix(baseArgb, paintArgb);
        return composite(baseArgb, ba, mixed, pa);
    }

    /** Lays top (weight topA) over bottom (weight bottomA), both as straight colours. */
    private static int composite(int bottom, float bottomA, int top, float topA) {
        // Example: a top weight of 0.5 over an opaque bottom gives outA = 1. Over a transparent
        // bottom it gives 0.5.
        float outA = topA + bottomA * (1.0f - topA);
        // Both layers transparent: the result is 0, with no colour kept.
        if (outA <= 0.0f) return 0;
        int out = Math.round(outA * 255.0f) << 24;
        for (int shift = 16; shift >= 0; shift -= 8) {
            float b = (bottom >> shift) & 0xFF;
            float t = (top >> shift) & 0xFF;
            // Dividing by outA turns the weighted sum back into a straight colour. Example: top
            // 200 at 0.5 over bottom 100 at 1 gives 150.
            int c = Math.round((t * topA + b * bottomA * (1.0f - topA)) / outA);
            out |= Math.max(0, Math.min(255, c)) << shift;
        }
        return out;
    }

    /** The mode's colour for base and paint, opaque, before opacity is applied. */
    private int mix(int base, int paint) {
        if (this == COLOR) {
            float[] hslPaint = toHsl(paint);
            float[] hslBase = toHsl(base);
            // Hue and saturation come from the paint, and lightness from the base.
            return fromHsl(hslPaint[0], hslPaint[1], hslBase[2]);
        }
        int out = 0xFF000000;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int b = (base >> shift) & 0xFF;
            int p = (paint >> shift) & 0xFF;
            int c = switch (this) {
                case DARKEN -> Math.min(b, p);
                // Example: 200 + 100 is clamped to 255.
                case ADD -> Math.min(255, b + p);
                case DIFFERENCE -> Math.abs(b - p);
                // Example: 128 and 128 give 64.
                case MULTIPLY -> Math.round(b * p / 255.0f);
                // Example: 128 and 128 give 255 - 63 = 192.
                case SCREEN -> 255 - Math.round((255 - b) * (255 - p) / 255.0f);
                // NORMAL and BEHIND use the paint channel unchanged.
                default -> p;
            };
            out |= c << shift;
        }
        return out;
    }

    private static float[] toHsl(int rgb) {
        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float b = (rgb & 0xFF) / 255.0f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2.0f;
        float d = max - min;
        // Greys have no hue; hue and saturation are 0.
        if (d == 0.0f) return new float[]{0.0f, 0.0f, l};
        float s = l > 0.5f ? d / (2.0f - max - min) : d / (max + min);
        float h;
        // Hue is first counted in sixths of the circle. The +6 wraps negative values, so after
        // dividing by 6 it lies in 0..1.
        if (max == r) h = (g - b) / d + (g < b ? 6.0f : 0.0f);
        else if (max == g) h = (b - r) / d + 2.0f;
        else h = (r - g) / d + 4.0f;
        return new float[]{h / 6.0f, s, l};
    }

    private static int fromHsl(float h, float s, float l) {
        // Zero saturation is a grey, where all three channels equal the lightness.
        if (s == 0.0f) {
            int v = Math.round(l * 255.0f);
            return 0xFF000000 | (v << 16) | (v << 8) | v;
        }
        float q = l < 0.5f ? l * (1.0f + s) : l + s - l * s;
        float p = 2.0f * l - q;
        int r = Math.round(hue(p, q, h + 1.0f / 3.0f) * 255.0f);
        int g = Math.round(hue(p, q, h) * 255.0f);
        int b = Math.round(hue(p, q, h - 1.0f / 3.0f) * 255.0f);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static float hue(float p, float q, float t) {
        // The hue offsets of plus or minus a third can leave 0..1, so t wraps back into range.
        if (t < 0.0f) t += 1.0f;
        if (t > 1.0f) t -= 1.0f;
        if (t < 1.0f / 6.0f) return p + (q - p) * 6.0f * t;
        if (t < 0.5f) return q;
        if (t < 2.0f / 3.0f) return p + (q - p) * (2.0f / 3.0f - t) * 6.0f;
        return p;
    }
}
