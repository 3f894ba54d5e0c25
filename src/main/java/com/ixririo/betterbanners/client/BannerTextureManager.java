package com.ixririo.betterbanners.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.DyeColor;

/**
 * Singleton-like manager for dynamic runtime textures of Canvas and Patterns.
 */
public class BannerTextureManager {
    private static final Map<List<?>, ResourceLocation> CANVAS_TEXTURES = new ConcurrentHashMap<>();
    private static final Map<List<?>, ResourceLocation> PATTERN_TEXTURES = new ConcurrentHashMap<>();
    private static final Map<List<?>, ResourceLocation> CLOTH_TEXTURES = new ConcurrentHashMap<>();
    /** Numbers the texture locations, so that no two keys register under one location. */
    private static final AtomicInteger TEXTURE_IDS = new AtomicInteger();
    private static NativeImage vanillaElytraTextureImage;
    private static NativeImage vanillaElytraItemImage;

    /**
     * Same as getCanvasTexture(CanvasData canvasData, BannerCut cut) with a
     * rectangular cut.
     */
    public static ResourceLocation getCanvasTexture(CanvasData canvasData) {
        return getCanvasTexture(canvasData, BannerCut.RECTANGLE);
    }

    /**
     * Returns the resource location of the dynamic texture corresponding to the
     * canvas pixel data.
     * 
     * @param canvasData The canvas layer data.
     * @param cut        The cut shape of the raw banner.
     * @return ResourceLocation or null.
     */
    public static ResourceLocation getCanvasTexture(CanvasData canvasData, BannerCut cut) {
        if (canvasData == null || canvasData.pixels() == null || canvasData.pixels().length == 0) {
            return null;
        }

        // Use actual time ticks to animate frames
        int frameIndex = 0;
        if (canvasData.frameCount() > 1) {
            // Falls back to wall-clock time when no level is loaded. Milliseconds divided by 50
            // approximate 20 ticks per second.
            long time = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime()
                    : (System.currentTimeMillis() / 50L);
            // Clamped to at least 1 so a zero or negative frameTicks never divides by zero.
            int speed = Math.max(1, canvasData.frameTicks());
            // Frames advance once every `speed` ticks and wrap around. Example: time 1000, speed
            // 5, 4 frames gives (1000 / 5) % 4 = 0.
            frameIndex = (int) ((time / speed) % canvasData.frameCount());
        }

        BannerCut finalCut = cut != null ? cut : BannerCut.RECTANGLE;
        // The key holds the canvas's content, the frame and the cut, so each canvas, frame and cut
        // gets its own texture. A new CanvasData instance with equal pixels finds the same one.
        List<?> key = List.of("canvas", canvasFrameKey(canvasData, frameIndex), finalCut);
        // A copy is needed because lambdas can only capture effectively final locals, and
        // frameIndex is reassigned above.
        int finalFrameIndex = frameIndex;
        // computeIfAbsent creates and registers the texture only on the first request for a key.
        // Later calls return the same location without rebuilding.
        return CANVAS_TEXTURES.computeIfAbsent(key,
                h -> createDynamicCanvasTextureForFrame(canvasData, finalFrameIndex, finalCut, "canvas_" + TEXTURE_IDS.incrementAndGet()));
    }

    /**
     * Returns the resource location of the dynamic stencil texture corresponding to
     * the pattern pixel data.
     * 
     * @param patternData The pattern layer data.
     * @return ResourceLocation or null.
     */
    public static ResourceLocation getPatternTexture(PatternData patternData) {
        if (patternData == null || patternData.pixels() == null || patternData.pixels().length == 0) {
            return null;
        }

        List<?> key = patternKey(patternData);
        return PATTERN_TEXTURES.computeIfAbsent(key, h -> createDynamicPatternTexture(patternData, "pattern_" + TEXTURE_IDS.incrementAndGet()));
    }

    /**
     * Same as getBannerClothTexture(CanvasData canvasData, DyeColor baseColor,
     * int frameIndex, BannerCut cut) for the first frame and a rectangular cut.
     */
    public static ResourceLocation getBannerClothTexture(CanvasData canvasData, DyeColor baseColor) {
        return getBannerClothTexture(canvasData, baseColor, 0, BannerCut.RECTANGLE);
    }

    /**
     * Same as getBannerClothTexture(CanvasData canvasData, DyeColor baseColor,
     * int frameIndex, BannerCut cut) with a rectangular cut.
     */
    public static ResourceLocation getBannerClothTexture(CanvasData canvasData, DyeColor baseColor, int frameIndex) {
        return getBannerClothTexture(canvasData, baseColor, frameIndex, BannerCut.RECTANGLE);
    }

    /**
     * Returns the resource location of a dynamic runtime texture for the hanging
     * banner 3D model.
     * Maps:
     * - Front: canvas image
     * - Back: canvas image (flipped horizontally)
     * - Edges: the border pixels of the canvas image
     * - Areas outside the cut or transparent in the canvas stay transparent.
     * 
     * @param canvasData The canvas layer data.
     * @param baseColor  The base color, or null.
     * @param frameIndex The frame index to map.
     * @param cut        The raw banner cut shape.
     * @return ResourceLocation of the dynamic texture.
     */
    public static ResourceLocation getBannerClothTexture(CanvasData canvasData, DyeColor baseColor, int frameIndex,
            BannerCut cut) {
        if (canvasData == null || canvasData.pixels() == null || canvasData.pixels().length == 0) {
            return null;
        }

        // Clamps the frame into [0, frameCount - 1]. A negative or too-large index maps to the
        // first or last frame. With frameCount 0 the upper bound is -1, and the max makes the
        // frame 0.
        int frame = Math.max(0, Math.min(canvasData.frameCount() - 1, frameIndex));
        BannerCut finalCut = cut != null ? cut : BannerCut.RECTANGLE;
        // A null base color contributes 0. The base color is part of the key even though the
        // builder methods do not read it.
        List<?> key = List.of("cloth", canvasFrameKey(canvasData, frame), baseColor != null ? baseColor.getId() : 0,
                finalCut);

        return CLOTH_TEXTURES.computeIfAbsent(key,
                h -> createDynamicClothTextureForFrame(canvasData, baseColor, frame, finalCut, "cloth_" + TEXTURE_IDS.incrementAndGet()));
    }

    /**
     * Returns the resource location of a dynamic runtime texture for the banner
     * cloth in flag orientation.
     * Maps:
     * - The canvas image rotated onto the cloth (canvas X along the cloth height,
     * canvas Y reversed along the cloth width)
     * - Back face mirrored horizontally, edges from the border pixels
     * 
     * @param canvasData The canvas layer data.
     * @param baseColor  The base color, or null.
     * @param frameIndex The frame to map.
     * @param cut        The cut shape.
     * @return ResourceLocation of the dynamic texture.
     */
    public static ResourceLocation getFlagClothTexture(CanvasData canvasData, DyeColor baseColor, int frameIndex,
            BannerCut cut) {
        if (canvasData == null || canvasData.pixels() == null || canvasData.pixels().length == 0) {
            return null;
        }

        int frame = Math.max(0, Math.min(canvasData.frameCount() - 1, frameIndex));
        BannerCut finalCut = cut != null ? cut : BannerCut.RECTANGLE;
        // Flag textures share CLOTH_TEXTURES with hanging-banner cloth textures. The key's first
        // entry keeps a flag key from matching the cloth key for the same canvas, color, frame and
        // cut.
        List<?> key = List.of("flag_cloth", canvasFrameKey(canvasData, frame), baseColor != null ? baseColor.getId() : 0,
                finalCut);

        return CLOTH_TEXTURES.computeIfAbsent(key,
                h -> createDynamicFlagClothTextureForFrame(canvasData, baseColor, frame, finalCut, "flag_cloth_" + TEXTURE_IDS.incrementAndGet()));
    }

    private static List<?> canvasFrameKey(CanvasData data, int frame) {
        // Content, not identity: CanvasData compares its pixels by value, so an equal canvas from a
        // copied or synced stack finds the same entry. The frame is kept beside it so each
        // animation frame of the same canvas gets its own cache entry.
        return List.of(data, frame);
    }

    private static List<?> patternKey(PatternData data) {
        // PatternData compares its pixel array by identity, so the pixels go in as an IntBuffer,
        // which compares them by value.
        return List.of(data.width(), data.height(), IntBuffer.wrap(data.pixels()));
    }

    private static ResourceLocation createDynamicCanvasTextureForFrame(CanvasData canvasData, int frame, BannerCut cut,
            String name) {
        int width = canvasData.width();
        int height = canvasData.height();

        NativeImage nativeImage = new NativeImage(NativeImage.Format.RGBA, width, height, false);
        int[] framePx = canvasData.getFramePixels(frame);

        for (int y = 0; y < height; ++y) {
            double ny = (y + 0.5) / height;
            for (int x = 0; x < width; ++x) {
                double nx = (x + 0.5) / width;
                // Cut tests use the pixel centre in normalized [0, 1) coordinates. Example: x = 0
                // with width 20 gives nx = 0.025.
                if (cut != null && !cut.isInside(nx, ny)) {
                    nativeImage.setPixelRGBA(x, y, 0);
                    continue;
                }

                // Pixels are stored row-major, width pixels per row, so frame data must hold at
                // least width * height entries.
                int argb = framePx[y * width + x];

                // ARGB -> NativeImage ABGR format conversion
                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;

                // NativeImage stores pixels with red in the low byte, so red and blue swap places
                // relative to ARGB. Example: 0xFF112233 becomes 0xFF332211.
                int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                nativeImage.setPixelRGBA(x, y, abgr);
            }
        }

        DynamicTexture dynamicTexture = new DynamicTexture(nativeImage);
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("betterbanners", "dynamic/" + name);
        TextureManager textureManager = Minecraft.getInstance().getTextureManager();
        textureManager.register(location, dynamicTexture);
        return location;
    }

    private static ResourceLocation createDynamicPatternTexture(PatternData patternData, String name) {
        int width = patternData.width();
        int height = patternData.height();

        NativeImage nativeImage = new NativeImage(NativeImage.Format.RGBA, width, height, false);

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int argb = patternData.pixels()[y * width + x];

                // ARGB -> NativeImage ABGR format conversion
                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;

                // Fully transparent pixels and pure white pixels both become transparent, so white
                // acts as the stencil background.
                if (a == 0 || (r == 255 && g == 255 && b == 255)) {
                    nativeImage.setPixelRGBA(x, y, 0); // Transparent
                } else {
                    int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                    nativeImage.setPixelRGBA(x, y, abgr);
                }
            }
        }

        DynamicTexture dynamicTexture = new DynamicTexture(nativeImage);
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("betterbanners", "dynamic/" + name);
        TextureManager textureManager = Minecraft.getInstance().getTextureManager();
        textureManager.register(location, dynamicTexture);
        return location;
    }

    private static ResourceLocation createDynamicClothTextureForFrame(CanvasData canvasData, DyeColor baseColor,
            int frame, BannerCut cut, String name) {
        int canvasW = canvasData.width();
        int canvasH = canvasData.height();

        // Base texture is 64x64.
        // We can scale this up proportionately to our resolution so that high-res
        // canvases map crisply.
        int scale = Math.max(1, canvasW / 20);
        int texW = 64 * scale;
        int texH = 64 * scale;

        // Initialize full texture as transparent
        NativeImage nativeImage = new NativeImage(NativeImage.Format.RGBA, texW, texH, false);
        // Clears every pixel so areas not written below stay fully transparent.
        for (int y = 0; y < texH; y++) {
            for (int x = 0; x < texW; x++) {
                nativeImage.setPixelRGBA(x, y, 0);
            }
        }

        // U=1, V=1 position of front face; back face follows to the right of it.
        int d = 1; // Depth offset
        int w = 20; // Width of cloth
        int h = 40; // Height of cloth

        // Scaled coordinates
        int targetW = w * scale;
        int targetH = h * scale;
        int dScaled = d * scale;

        int[] framePixels = canvasData.getFramePixels(frame);

        // Base coordinates:
        int frontStartX = d * scale; // 1
        int frontStartY = d * scale; // 1

        // The back face starts after the left edge, the front face and the right edge: (1 + 20 +
        // 1) = 22 units, times the scale.
        int backStartX = (2 * d + w) * scale; // 22
        int backStartY = d * scale; // 1

        for (int ty = 0; ty < targetH; ty++) {
            double ny = (ty + 0.5) / targetH;
            // Nearest-neighbour source row. The min keeps the float rounding from reading past the
            // last row.
            int srcY = Math.min(canvasH - 1, (int) ((ty / (float) targetH) * canvasH));

            for (int tx = 0; tx < targetW; tx++) {
                double nx = (tx + 0.5) / targetW;

                int frontU = frontStartX + tx;
                int frontV = frontStartY + ty;

                // Back face is mirrored horizontally (targetW - 1 - tx).
                int backU = backStartX + (targetW - 1 - tx);
                int backV = backStartY + ty;

                int srcX = Math.min(canvasW - 1, (int) ((tx / (float) targetW) * canvasW));
                int argb = framePixels[srcY * canvasW + srcX];

                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                // The colour with zero alpha. Hidden pixels keep their RGB, which can matter when
                // the texture is filtered.
                int transparentAbgr = (b << 16) | (g << 8) | r;

                if (cut != null && !cut.isInside(nx, ny)) {
                    nativeImage.setPixelRGBA(frontU, frontV, transparentAbgr);
                    nativeImage.setPixelRGBA(backU, backV, transparentAbgr);
                    continue;
                }

                // Alpha 10 or below counts as transparent, so nearly invisible canvas pixels leave
                // no visible cloth.
                if (a <= 10) {
                    // Transparent raw banner area
                    nativeImage.setPixelRGBA(frontU, frontV, transparentAbgr);
                    nativeImage.setPixelRGBA(backU, backV, transparentAbgr);
                } else {
                    // Solid raw banner area
                    int abgr = (a << 24) | transparentAbgr;
                    nativeImage.setPixelRGBA(frontU, frontV, abgr);
                    nativeImage.setPixelRGBA(backU, backV, abgr);

                    // Edges:
                    // Top (V from 0 to d)
                    if (ty == 0) {
                        // The top edge strip is filled from the first canvas row, one scaled depth
                        // unit tall, starting at V = 0.
                        for (int deltaY = 0; deltaY < dScaled; deltaY++) {
                            // Top middle front
                            nativeImage.setPixelRGBA(frontStartX + tx, deltaY, abgr);
                        }
                    }

                    // Bottom face, only for uncut banners
                    if ((cut == null || cut == BannerCut.RECTANGLE) && ty == targetH - 1) {
                        for (int deltaY = 0; deltaY < dScaled; deltaY++) {
                            // Mirrored on bottom face
                            int bottomU = (d + 2 * w) * scale - 1 - tx;
                            nativeImage.setPixelRGBA(bottomU, deltaY, abgr);
                        }
                    }

                    // Left (U from 0 to d)
                    if (tx == 0) {
                        for (int deltaX = 0; deltaX < dScaled; deltaX++) {
                            nativeImage.setPixelRGBA(deltaX, frontStartY + ty, abgr);
                        }
                    }

                    // Right (U from d + w to d + w + d)
                    if (tx == targetW - 1) {
                        for (int deltaX = 0; deltaX < dScaled; deltaX++) {
                            // The right edge strip starts just after the front face at U = (1 +
                            // 20) * scale.
                            nativeImage.setPixelRGBA((d + w) * scale + deltaX, frontStartY + ty, abgr);
                        }
                    }
                }
            }
        }

        DynamicTexture dynamicTexture = new DynamicTexture(nativeImage);
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("betterbanners", "dynamic/" + name);
        TextureManager textureManager = Minecraft.getInstance().getTextureManager();
        textureManager.register(location, dynamicTexture);
        return location;
    }

    private static ResourceLocation createDynamicFlagClothTextureForFrame(CanvasData canvasData, DyeColor baseColor,
            int frame, BannerCut cut, String name) {
        int canvasW = canvasData.width();
        int canvasH = canvasData.height();

        // Base texture is also 64x64.
        int scale = Math.max(1, Math.max(canvasW / 40, canvasH / 20));
        int texW = 64 * scale;
        int texH = 64 * scale;

        NativeImage nativeImage = new NativeImage(NativeImage.Format.RGBA, texW, texH, false);
        for (int y = 0; y < texH; y++) {
            for (int x = 0; x < texW; x++) {
                nativeImage.setPixelRGBA(x, y, 0);
            }
        }

        int d = 1;
        int w = 20; // Width of cloth
        int h = 40; // Height of cloth

        int targetW = w * scale;
        int targetH = h * scale;
        int dScaled = d * scale;

        int[] framePixels = canvasData.getFramePixels(frame);

        // Base coordinates for flat version:
        int frontStartX = d * scale; // 1
        int frontStartY = d * scale; // 1

        // Base coordinate where flat version creates back face
        int backStartX = (2 * d + w) * scale; // 22
        int backStartY = d * scale; // 1

        // The canvas is rotated onto the cloth: ty walks along the canvas X axis,
        // tx walks along the canvas Y axis in reverse.
        for (int ty = 0; ty < targetH; ty++) {
            // Along the cloth height the cut sees canvas X. The cut is evaluated in canvas space,
            // not cloth space.
            double nx = (ty + 0.5) / targetH;
            // Each cloth row takes one canvas column, so canvas X runs down the cloth.
            int srcX = Math.min(canvasW - 1, (int) ((ty / (float) targetH) * canvasW));

            for (int tx = 0; tx < targetW; tx++) {
                // Reversing tx makes canvas Y run from the right of the cloth width to the left.
                int flippedTx = targetW - 1 - tx;
                double ny = (flippedTx + 0.5) / targetW; // Flipped Y mapping

                int srcY = Math.min(canvasH - 1, (int) ((flippedTx / (float) targetW) * canvasH));

                int frontU = frontStartX + tx;
                int frontV = frontStartY + ty;

                // Back face is mirrored horizontally (targetW - 1 - tx).
                int backU = backStartX + (targetW - 1 - tx);
                int backV = backStartY + ty;

                int argb = framePixels[srcY * canvasW + srcX];
                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                int transparentAbgr = (b << 16) | (g << 8) | r;

                if (cut != null && !cut.isInside(nx, ny)) {
                    nativeImage.setPixelRGBA(frontU, frontV, transparentAbgr);
                    nativeImage.setPixelRGBA(backU, backV, transparentAbgr);
                    continue;
                }

                if (a <= 10) {
                    nativeImage.setPixelRGBA(frontU, frontV, transparentAbgr);
                    nativeImage.setPixelRGBA(backU, backV, transparentAbgr);
                } else {
                    int abgr = (a << 24) | transparentAbgr;
                    nativeImage.setPixelRGBA(frontU, frontV, abgr);
                    nativeImage.setPixelRGBA(backU, backV, abgr);

                    if (ty == 0) {
                        for (int deltaY = 0; deltaY < dScaled; deltaY++) {
                            nativeImage.setPixelRGBA(frontStartX + tx, deltaY, abgr);
                        }
                    }

                    if (cut == null || cut == BannerCut.RECTANGLE) {
                        if (ty == targetH - 1) {
                            for (int deltaY = 0; deltaY < dScaled; deltaY++) {
                                int bottomU = (d + 2 * w) * scale - 1 - tx;
                                nativeImage.setPixelRGBA(bottomU, deltaY, abgr);
                            }
                        }
                    }

                    if (tx == 0) {
                        for (int deltaX = 0; deltaX < dScaled; deltaX++) {
                            nativeImage.setPixelRGBA(deltaX, frontStartY + ty, abgr);
                        }
                    }

                    if (tx == targetW - 1) {
                        for (int deltaX = 0; deltaX < dScaled; deltaX++) {
                            nativeImage.setPixelRGBA((d + w) * scale + deltaX, frontStartY + ty, abgr);
                        }
                    }
                }
            }
        }

        DynamicTexture dynamicTexture = new DynamicTexture(nativeImage);
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("betterbanners", "dynamic/" + name);
        TextureManager textureManager = Minecraft.getInstance().getTextureManager();
        textureManager.register(location, dynamicTexture);
        return location;
    }

    /**
     * Returns the resource location of a dynamically compiled elytra texture.
     * Maps the canvas pixels onto the wing area of the vanilla elytra.png and
     * tints the remaining parts with the banner's background color.
     * 
     * @param canvasData The canvas layer data.
     * @param cut        The raw banner clip shape.
     * @return ResourceLocation of the compiled elytra texture.
     */
    public static ResourceLocation getElytraTexture(CanvasData canvasData, BannerCut cut) {
        if (canvasData == null || canvasData.pixels() == null || canvasData.pixels().length == 0) {
            return null;
        }

        int frameIndex = 0;
        if (canvasData.frameCount() > 1) {
            long time = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime()
                    : (System.currentTimeMillis() / 50L);
            int speed = Math.max(1, canvasData.frameTicks());
            frameIndex = (int) ((time / speed) % canvasData.frameCount());
        }

        BannerCut finalCut = cut != null ? cut : BannerCut.RECTANGLE;
        // Elytra textures share CANVAS_TEXTURES with plain canvas textures. The key's first entry
        // keeps them apart from getCanvasTexture keys for the same canvas.
        List<?> key = List.of("elytra", canvasFrameKey(canvasData, frameIndex), finalCut);
        int finalFrameIndex = frameIndex;
        return CANVAS_TEXTURES.computeIfAbsent(key,
                h -> createDynamicElytraTextureForFrame(canvasData, finalFrameIndex, finalCut, "elytra_" + TEXTURE_IDS.incrementAndGet()));
    }

    /**
     * Extracts the backplate background color representing the base background of
     * the banner's pixels.
     * Useful for dynamic background detection of Elytra wings.
     */
    public static int getBaseBackgroundColor(CanvasData canvasData) {
        if (canvasData == null || canvasData.pixels() == null || canvasData.pixels().length == 0) {
            return 0xFFFFFFFF;
        }

        int w = canvasData.width();
        int h = canvasData.height();
        int[] pixels = canvasData.getFramePixels(0);
        if (pixels == null || pixels.length == 0)
            return 0xFFFFFFFF;

        // 1. Check common corners
        int c0 = pixels[0];
        // Each index is clamped to the array, so width and height values larger than the pixel
        // data do not index past it for the corners.
        int c1 = pixels[Math.max(0, Math.min(pixels.length - 1, w - 1))];
        int c2 = pixels[Math.max(0, Math.min(pixels.length - 1, (h - 1) * w))];
        int c3 = pixels[Math.max(0, Math.min(pixels.length - 1, (h - 1) * w + (w - 1)))];
        int[] corners = { c0, c1, c2, c3 };
        for (int i = 0; i < 4; i++) {
            int ci = corners[i];
            // Alpha above 20 counts as opaque. Fainter corners are skipped.
            if (((ci >> 24) & 0xFF) > 20) {
                int count = 0;
                for (int j = 0; j < 4; j++) {
                    if (corners[j] == ci)
                        count++;
                }
                if (count >= 2) {
                    // The result is always forced to full alpha.
                    return 0xFF000000 | (ci & 0xFFFFFF);
                }
            }
        }

        // 2. Map border edges occurrences (corners are included)
        Map<Integer, Integer> counts = new HashMap<>();
        // When the corners do not agree, the most common opaque colour on all four edges wins.
        // Corners are counted twice because each lies on two edges.
        for (int x = 0; x < w; x++) {
            recordColorCount(counts, pixels[x]); // Top edge
            recordColorCount(counts, pixels[(h - 1) * w + x]); // Bottom edge
        }
        for (int y = 0; y < h; y++) {
            recordColorCount(counts, pixels[y * w]); // Left edge
            recordColorCount(counts, pixels[y * w + (w - 1)]); // Right edge
        }

        // If no edge pixel is opaque, bestColor stays -1, and the result is opaque white
        // (0xFFFFFFFF).
        int bestColor = -1;
        int maxCount = 0;
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
            // The comparison is strict, so on a tie the first colour met in HashMap iteration
            // order wins. That order is not defined.
            if (entry.getValue() > maxCount) {
                maxCount = entry.getValue();
                bestColor = entry.getKey();
            }
        }
        return 0xFF000000 | (bestColor & 0xFFFFFF);
    }

    private static void recordColorCount(Map<Integer, Integer> counts, int argb) {
        // Only colours with alpha above 20 are counted, the same limit as the corner check.
        if (((argb >> 24) & 0xFF) > 20) {
            counts.put(argb, counts.getOrDefault(argb, 0) + 1);
        }
    }

    private static NativeImage getVanillaElytraTexture() {
        // The loaded image is kept in a static field, so the lookup runs at most until one load
        // succeeds. A failed load is retried on each call.
        if (vanillaElytraTextureImage == null) {
            // Look for elytra.png using actual relative/absolute filesystem paths
            String[] candidatePaths = {
                    "BlockBench\\Images\\elytra.png",
                    "..\\BlockBench\\Images\\elytra.png",
                    "..\\..\\BlockBench\\Images\\elytra.png",
                    "BlockBench/Images/elytra.png",
                    "../BlockBench/Images/elytra.png",
                    "../../BlockBench/Images/elytra.png",
                    "b:/Created Minecraft Mods/Banner-Mod-1.21.X/BlockBench/Images/elytra.png",
                    "b:\\Created Minecraft Mods\\Banner-Mod-1.21.X\\BlockBench\\Images\\elytra.png"
            };
            // Candidate files are tried in order. Any error moves on to the next path.
            for (String path : candidatePaths) {
                try {
                    File f = new File(path);
                    if (f.exists() && f.isFile()) {
                        try (FileInputStream fis = new FileInputStream(f)) {
                            vanillaElytraTextureImage = NativeImage.read(fis);
                            if (vanillaElytraTextureImage != null)
                                break;
                        }
                    }
                } catch (Throwable t) {
                    // Ignore and try next path
                }
            }

            // Next the game's resource manager is asked for the standard elytra entity texture.
            if (vanillaElytraTextureImage == null) {
                try {
                    Optional<Resource> res = Minecraft.getInstance().getResourceManager()
                            .getResource(ResourceLocation.withDefaultNamespace("textures/entity/elytra.png"));
                    if (res.isPresent()) {
                        try (InputStream is = res.get().open()) {
                            vanillaElytraTextureImage = NativeImage.read(is);
                        }
                    }
                } catch (Throwable t) {
                    // Ignore errors
                }
            }
            // The last source is the texture bundled in this mod's own assets on the classpath.
            if (vanillaElytraTextureImage == null) {
                try (InputStream is = BannerTextureManager.class
                        .getResourceAsStream("/assets/betterbanners/textures/entity/elytra.png")) {
                    if (is != null) {
                        vanillaElytraTextureImage = NativeImage.read(is);
                    }
                } catch (Throwable t) {
                    // Ignore errors
                }
            }
        }
        return vanillaElytraTextureImage;
    }

    private static int getDefaultElytraPixel(int x, int y) {
        // Built-in shape used when no elytra image loads. It covers the wing block at X 36..45 and
        // Y 2..21, plus binding pixels. It is in unscaled 64x32 texture coordinates.
        if (x >= 36 && x <= 45 && y >= 2 && y <= 21) {
            // Wing area
            int col = x - 36;
            int row = y - 2;
            if (row <= 8) {
                if (row == 0 && col == 0)
                    return 0;
                return 0xFF909090;
            } else if (row <= 14) {
                int maxCol = (row <= 11) ? 8 : 7;
                return (col <= maxCol) ? 0xFF909090 : 0;
            } else if (row <= 16) {
                return col <= 6 ? 0xFF909090 : 0;
            } else if (row == 17) {
                return (col <= 1 || (col >= 3 && col <= 5)) ? 0xFF909090 : 0;
            } else if (row == 18) {
                return ((col >= 3 && col <= 4) || col == 6) ? 0xFF909090 : 0;
            } else if (row == 19) {
                return (col >= 4 && col <= 5) ? 0xFF909090 : 0;
            }
        } else if (x >= 32 && x <= 35 && y >= 0 && y <= 1) {
            return 0xFF909090; // Top binding
        } else if (x == 22 && y >= 10 && y <= 18) {
            return 0xFF909090; // Middle of binding
        }
        return 0;
    }

    private static ResourceLocation createDynamicElytraTextureForFrame(CanvasData canvasData, int frame, BannerCut cut,
            String name) {
        int canvasW = canvasData.width();
        int canvasH = canvasData.height();

        // At least scale 2. The wing area is 10x20 base pixels, so the scale rounds up to fit the
        // canvas. Example: a 20x40 canvas gives max(2, 2, 2) = 2, which makes a 128x64 texture.
        int scale = Math.max(2, Math.max((canvasW + 9) / 10, (canvasH + 19) / 20));
        int texW = 64 * scale;
        int texH = 32 * scale;

        NativeImage nativeImage = new NativeImage(NativeImage.Format.RGBA, texW, texH, false);
        for (int y = 0; y < texH; y++) {
            for (int x = 0; x < texW; x++) {
                nativeImage.setPixelRGBA(x, y, 0);
            }
        }

        NativeImage vanilla = getVanillaElytraTexture();
        int[] framePixels = canvasData.getFramePixels(frame);
        int baseBgColor = getBaseBackgroundColor(canvasData);
        int bgR = (baseBgColor >> 16) & 0xFF;
        int bgG = (baseBgColor >> 8) & 0xFF;
        int bgB = baseBgColor & 0xFF;

        for (int y = 0; y < texH; y++) {
            // Each output pixel looks up the unscaled base pixel. A loaded image is read in base
            // coordinates, so it is assumed to be at least 64x32.
            int baseY = y / scale;
            for (int x = 0; x < texW; x++) {
                int baseX = x / scale;

                int basePixel = (vanilla != null) ? vanilla.getPixelRGBA(baseX, baseY) : getDefaultElytraPixel(baseX, baseY);
                int baseA = (basePixel >> 24) & 0xFF;
                // Pixels that are transparent in the base image stay transparent, which keeps the
                // elytra outline.
                if (baseA <= 10) {
                    nativeImage.setPixelRGBA(x, y, 0);
                    continue;
                }

                // The wing rectangle matches the one used by getDefaultElytraPixel, and the canvas
                // is stretched over it.
                if (baseX >= 36 && baseX < 46 && baseY >= 2 && baseY < 22) {
                    int tx = x - 36 * scale;
                    int ty = y - 2 * scale;

                    double nx = (tx + 0.5) / (10.0 * scale);
                    double ny = (ty + 0.5) / (20.0 * scale);

                    if (cut != null && !cut.isInside(nx, ny)) {
                        nativeImage.setPixelRGBA(x, y, 0);
                    } else {
                        int srcX = Math.max(0, Math.min(canvasW - 1, (int) (nx * canvasW)));
                        int srcY = Math.max(0, Math.min(canvasH - 1, (int) (ny * canvasH)));
                        int bannerArgb = framePixels[srcY * canvasW + srcX];
                        
                        int bannerA = (bannerArgb >> 24) & 0xFF;
                        int r, g, b;
                        // Transparent canvas pixels show the detected background colour instead of
                        // leaving holes in the wing.
                        if (bannerA <= 10) {
                            // Transparent area fallback to base background color
                            r = bgR;
                            g = bgG;
                            b = bgB;
                        } else {
                            r = (bannerArgb >> 16) & 0xFF;
                            g = (bannerArgb >> 8) & 0xFF;
                            b = bannerArgb & 0xFF;
                        }
                        // Alpha comes from the base image, not the canvas, so the wing outline is
                        // kept.
                        nativeImage.setPixelRGBA(x, y, (baseA << 24) | (b << 16) | (g << 8) | r);
                    }
                } else {
                    // Tint structural parts with static base background color and shading
                    // Base brightness is the channel sum over 300, clamped to 0.75..1.25. Example:
                    // grey 0x90 on every channel gives 432 / 300 = 1.44, which is clamped to 1.25.
                    float brightness = (((basePixel) & 0xFF) + ((basePixel >> 8) & 0xFF) + ((basePixel >> 16) & 0xFF)) / 300.0f;
                    brightness = Math.max(0.75f, Math.min(1.25f, brightness));
                    
                    // Each channel is capped at 255 because the brightness factor can push it past
                    // one byte.
                    int r = Math.min(255, (int) (bgR * brightness));
                    int g = Math.min(255, (int) (bgG * brightness));
                    int b = Math.min(255, (int) (bgB * brightness));
                    nativeImage.setPixelRGBA(x, y, (baseA << 24) | (b << 16) | (g << 8) | r);
                }
            }
        }

        DynamicTexture dynamicTexture = new DynamicTexture(nativeImage);
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("betterbanners", "dynamic/" + name);
        TextureManager textureManager = Minecraft.getInstance().getTextureManager();
        textureManager.register(location, dynamicTexture);
        return location;
    }

    private static NativeImage getVanillaElytraItemImage() {
        if (vanillaElytraItemImage == null) {
            try {
                Optional<Resource> res = Minecraft.getInstance().getResourceManager()
                        .getResource(ResourceLocation.withDefaultNamespace("textures/item/elytra.png"));
                if (res.isPresent()) {
                    try (InputStream is = res.get().open()) {
                        vanillaElytraItemImage = NativeImage.read(is);
                    }
                }
            } catch (Throwable t) {
                // Ignore
            }
        }
        return vanillaElytraItemImage;
    }

    /**
     * Generates and registers a dynamic 16x16 texture representing a wing-shaped
     * elytra item with the banner mapped onto its wings.
     * 
     * @param canvasData The canvas layer data.
     * @return ResourceLocation of the registered dynamic elytra item texture.
     */
    public static ResourceLocation getElytraItemTexture(CanvasData canvasData) {
        if (canvasData == null || canvasData.pixels() == null || canvasData.pixels().length == 0) {
            return null;
        }

        int frameIndex = 0;
        if (canvasData.frameCount() > 1) {
            long time = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime()
                    : (System.currentTimeMillis() / 50L);
            int speed = Math.max(1, canvasData.frameTicks());
            frameIndex = (int) ((time / speed) % canvasData.frameCount());
        }

        // Item textures also share CANVAS_TEXTURES. There is no cut term here, so every cut maps
        // to the same item texture.
        List<?> key = List.of("elytra_item", canvasFrameKey(canvasData, frameIndex));
        int finalFrameIndex = frameIndex;
        return CANVAS_TEXTURES.computeIfAbsent(key,
                h -> createDynamicElytraItemTexture(canvasData, finalFrameIndex, "elytra_item_" + TEXTURE_IDS.incrementAndGet()));
    }

    private static ResourceLocation createDynamicElytraItemTexture(CanvasData canvasData, int frame, String name) {
        int canvasW = canvasData.width();
        int canvasH = canvasData.height();
        int[] framePixels = canvasData.getFramePixels(frame);

        int baseBgColor = getBaseBackgroundColor(canvasData);
        int bgR = (baseBgColor >> 16) & 0xFF;
        int bgG = (baseBgColor >> 8) & 0xFF;
        int bgB = baseBgColor & 0xFF;

        NativeImage vanilla = getVanillaElytraItemImage();

        NativeImage itemImage = new NativeImage(NativeImage.Format.RGBA, 16, 16, false);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int basePixel = 0;
                if (vanilla != null) {
                    basePixel = vanilla.getPixelRGBA(x, y);
                } else {
                    // Fallback if vanilla elytra.png cannot be loaded
                    boolean isCollar = y <= 2 && x >= 4 && x <= 11;
                    boolean isWing = (x >= 1 && x <= 6 && y >= 1 && y <= 14) || (x >= 9 && x <= 14 && y >= 1 && y <= 14);
                    if (isCollar || isWing) {
                        basePixel = 0xFF909090;
                    }
                }
                
                int baseA = (basePixel >> 24) & 0xFF;
                if (baseA <= 10) {
                    itemImage.setPixelRGBA(x, y, 0);
                } else if (y <= 2 && (x == 7 || x == 8)) {
                    // Dimming divider line to create visual "wing slit" without modifying structural alpha
                    int bR = (int) (bgR * 0.45f);
                    int bG = (int) (bgG * 0.45f);
                    int bB = (int) (bgB * 0.45f);
                    itemImage.setPixelRGBA(x, y, (baseA << 24) | (bB << 16) | (bG << 8) | bR);
                } else if (y <= 2 && x >= 4 && x <= 11) {
                    // Tint the wing collar with static background and shading
                    float brightness = (((basePixel) & 0xFF) + ((basePixel >> 8) & 0xFF) + ((basePixel >> 16) & 0xFF)) / 300.0f;
                    brightness = Math.max(0.75f, Math.min(1.25f, brightness));
                    int cR = Math.min(255, (int) (bgR * brightness));
                    int cG = Math.min(255, (int) (bgG * brightness));
                    int cB = Math.min(255, (int) (bgB * brightness));
                    itemImage.setPixelRGBA(x, y, (baseA << 24) | (cB << 16) | (cG << 8) | cR);
                } else {
                    // Elytra wing area. Mapping front wings (nx in [0, 0.48] for left, [0.52, 1] for right)
                    // and vertical scale (ny in [0, 1] mapping y from 1 to 14).
                    double nx;
                    if (x < 8) {
                        // Left-wing columns 1..6 map to canvas X 0..0.48 and right-wing columns
                        // 9..14 map to 0.52..1. Example: x = 9 gives nx = 0.52.
                        nx = Math.max(0.0, Math.min(0.48, ((x - 1.0) / 5.2) * 0.48));
                    } else {
                        nx = Math.max(0.52, Math.min(1.0, 0.52 + ((x - 9.0) / 5.2) * 0.48));
                    }
                    // Rows 1..14 span the full canvas height. Row 0 is clamped to 0.
                    double ny = Math.max(0.0, Math.min(1.0, (y - 1) / 13.0));

                    int srcX = Math.max(0, Math.min(canvasW - 1, (int) (nx * canvasW)));
                    int srcY = Math.max(0, Math.min(canvasH - 1, (int) (ny * canvasH)));
                    // The clamped indices keep reads inside the frame for any mapping value.
                    int bannerArgb = framePixels[srcY * canvasW + srcX];

                    int bannerA = (bannerArgb >> 24) & 0xFF;
                    int bannerR, bannerG, bannerB;
                    if (bannerA <= 10) {
                        // Transparent banner -> fallback to static canvas background color
                        bannerR = bgR;
                        bannerG = bgG;
                        bannerB = bgB;
                    } else {
                        bannerR = (bannerArgb >> 16) & 0xFF;
                        bannerG = (bannerArgb >> 8) & 0xFF;
                        bannerB = bannerArgb & 0xFF;
                    }

                    // ARGB -> NativeImage ABGR
                    int finalAbgr = (baseA << 24) | (bannerB << 16) | (bannerG << 8) | bannerR;
                    itemImage.setPixelRGBA(x, y, finalAbgr);
                }
            }
        }

        DynamicTexture dynamicTexture = new DynamicTexture(itemImage);
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("betterbanners", "dynamic/" + name);
        TextureManager textureManager = Minecraft.getInstance().getTextureManager();
        textureManager.register(location, dynamicTexture);
        return location;
    }
}
