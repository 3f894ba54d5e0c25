/*
 * Holds a concurrent map of canvas data keyed by block position, which static methods fill, remove
 * from and clear. renderAll draws nothing, so the map is read only through getBannerData.
 */
package com.ixririo.betterbanners.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ixririo.betterbanners.component.CanvasData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;

public class CustomBanner3DRenderer {
    private static final Map<BlockPos, CanvasData> WORLD_BANNERS = new ConcurrentHashMap<>();

    public static void setWorldBanner(BlockPos pos, CanvasData data) {
        if (data != null) {
            // Null data is skipped because ConcurrentHashMap rejects null values. The key is
            // stored as an immutable copy.
            WORLD_BANNERS.put(pos.immutable(), data);
        }
    }

    public static void removeWorldBanner(BlockPos pos) {
        WORLD_BANNERS.remove(pos);
    }

    public static void clear() {
        WORLD_BANNERS.clear();
    }

    public static CanvasData getBannerData(BlockPos pos) {
        return WORLD_BANNERS.get(pos);
    }

    public static void renderAll(PoseStack poseStack, Camera camera, MultiBufferSource.BufferSource bufferSource) {
        // Intentionally renders nothing
    }
}
