// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.DynamicTexture: keeps its NativeImage; upload only counts, as there is no GPU.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    private int uploads;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    public DynamicTexture(int width, int height, boolean useCalloc) {
        this(new NativeImage(width, height, useCalloc));
    }

    public NativeImage getPixels() { return pixels; }

    public void upload() { uploads++; }

    /** How many times upload was called. */
    public int getUploadCount() { return uploads; }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
