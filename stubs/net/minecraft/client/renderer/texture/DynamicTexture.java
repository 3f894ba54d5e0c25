// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.DynamicTexture: keeps its NativeImage; upload does nothing, as there is no GPU.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    public DynamicTexture(int width, int height, boolean useCalloc) {
        this(new NativeImage(width, height, useCalloc));
    }

    public NativeImage getPixels() { return pixels; }

    public void upload() { }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
