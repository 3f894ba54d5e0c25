/*
 * Holds the mutable settings of one brush: name, shape, blend mode, size, opacity, softness and a
 * pixel-perfect flag. The constructor and the numeric setters clamp size to 1..32, opacity to
 * 0..255 and softness to 0..100, so stored values always stay in those ranges.
 */
package com.ixririo.betterbanners.util;

/**
 * A single brush preset: brush shape + blend mode + size + opacity + softness + pixel perfect.
 * Used for persistence in config/betterbanners_brushes.json.
 */
public class BrushPreset {
    private String name;
    private BrushShape shape;
    private BlendMode blendMode;
    private int size; // 1..32
    private int opacity; // 0..255
    private int softness; // 0..100
    private boolean pixelPerfect;

    public BrushPreset(String name, BrushShape shape, BlendMode blendMode, int size, int opacity, int softness, boolean pixelPerfect) {
        this.name = name;
        this.shape = shape;
        this.blendMode = blendMode;
        // Clamps rather than rejects: a size of 40 becomes 32 and 0 becomes 1; opacity and
        // softness are clamped the same way below.
        this.size = Math.max(1, Math.min(32, size));
        this.opacity = Math.max(0, Math.min(255, opacity));
        this.softness = Math.max(0, Math.min(100, softness));
        this.pixelPerfect = pixelPerfect;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BrushShape getShape() {
        return shape;
    }

    public void setShape(BrushShape shape) {
        this.shape = shape;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
    }

    public int getSize() {
        return size;
    }

    /**
     * Uses the same clamp as the constructor, so a value that was set always survives a save and
     * load unchanged.
     */
    public void setSize(int size) {
        this.size = Math.max(1, Math.min(32, size));
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = Math.max(0, Math.min(255, opacity));
    }

    public int getSoftness() {
        return softness;
    }

    public void setSoftness(int softness) {
        this.softness = Math.max(0, Math.min(100, softness));
    }

    public boolean isPixelPerfect() {
        return pixelPerfect;
    }

    public void setPixelPerfect(boolean pixelPerfect) {
        this.pixelPerfect = pixelPerfect;
    }

    /**
     * Returns a fresh copy of this preset.
     */
    public BrushPreset copy() {
        // Shape and blend mode objects are shared with the new copy rather than duplicated; the
        // values are already in range, so the constructor's clamps change nothing here.
        return new BrushPreset(name, shape, blendMode, size, opacity, softness, pixelPerfect);
    }
}
