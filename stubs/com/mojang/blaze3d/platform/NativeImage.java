// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.NativeImage: pixels kept in a Java int array (ABGR, as the game stores them), no GPU.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class NativeImage implements AutoCloseable {
    public enum Format { RGBA }

    private final int width, height;
    private int[] pixels;

    /**
     * The format and useCalloc arguments are ignored, and pixels always start zeroed; in the game,
     * useCalloc false leaves the native memory uninitialized.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public NativeImage(int width, int height, boolean useCalloc) {
        this(Format.RGBA, width, height, useCalloc);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public int getPixelRGBA(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        check(x, y);
        pixels[y * width + x] = abgr;
    }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
    }

    /** Swaps red and blue: ARGB to ABGR and back. */
    private static int swapRB(int c) {
        return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = javax.imageio.ImageIO.read(in);
        if (img == null) throw new IOException("Could not load image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                out.pixels[y * out.width + x] = swapRB(img.getRGB(x, y));
        return out;
    }

    public void writeToFile(File file) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                img.setRGB(x, y, swapRB(pixels[y * width + x]));
        javax.imageio.ImageIO.write(img, "png", file);
    }

    @Override
    public void close() { pixels = null; }
}
