// Stand-in for Minecraft 1.21.1's net.minecraft.util.Mth: the clamps and cosine the mod calls.
package net.minecraft.util;

public class Mth {
    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
    /**
     * Exact cosine here; Minecraft's Mth reads a sine lookup table.
     */
    public static float cos(float radians) { return (float) Math.cos(radians); }
}
