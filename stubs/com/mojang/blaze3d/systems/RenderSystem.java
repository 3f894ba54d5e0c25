// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.systems.RenderSystem: there is no GPU, so every call does nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void setShaderColor(float r, float g, float b, float a) {}
    public static void bindTexture(int id) {}
    public static void texParameter(int target, int name, int value) {}
}
