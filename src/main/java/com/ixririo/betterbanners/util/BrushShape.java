package com.ixririo.betterbanners.util;

/**
 * Footprint of a brush dab. BrushEngine measures CIRCLE with the straight-line distance and SQUARE
 * with the larger of the two axis distances.
 */
public enum BrushShape {
    /**
     * A square reaches the corners that a circle of the same size leaves out.
     */
    CIRCLE("Circle"),
    SQUARE("Square");

    private final String displayName;

    BrushShape(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return this.displayName;
    }
}
