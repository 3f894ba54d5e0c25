// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.Window: only its size and GUI scale, no real window.
package com.mojang.blaze3d.platform;

public class Window {
    private int width = 854, height = 480;
    private double guiScale = 2.0;

    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }

    public void setSize(int width, int height) { this.width = width; this.height = height; }
    public void setGuiScale(double scale) { this.guiScale = scale; }
}
