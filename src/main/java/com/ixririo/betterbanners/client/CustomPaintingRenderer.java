package com.ixririo.betterbanners.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.entity.CustomPaintingEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Draws a custom painting's canvas over the blocks it covers, on the side that faces away from
 * the wall, full-bright when the canvas glows.
 */
public class CustomPaintingRenderer extends EntityRenderer<CustomPaintingEntity> {
    /** Shown when the painting has no canvas yet (before its data arrives). */
    private static final ResourceLocation BLANK = ResourceLocation.withDefaultNamespace("textures/painting/back.png");
    /** Half the painting's thickness: one sixteenth of a block, as its bounding box. */
    private static final float HALF_DEPTH = 0.5F / 16.0F;

    public CustomPaintingRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(CustomPaintingEntity painting, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Null before the data arrives; the painting then shows BLANK and does not glow.
        CanvasData canvas = painting.getCanvasData();
        ResourceLocation texture = getTextureLocation(painting);
        // In blocks; a painting 3 blocks wide gives 1.5, so the quad spans -1.5 to 1.5.
        float halfW = painting.getBlocksWidth() / 2.0F;
        float halfH = painting.getBlocksHeight() / 2.0F;
        boolean glowing = canvas != null && canvas.glowing();
        int light = glowing ? LightTexture.FULL_BRIGHT : packedLight;

        poseStack.pushPose();
        // The entity sits at the centre of its box; after this turn the front faces -Z in model
        // space and ends up facing the painting's direction.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - painting.getYRot()));
        // Taken after the rotation, so every vertex below is turned with it.
        Matrix4f matrix = poseStack.last().pose();

        // Only the front face is drawn; the back and edges get no geometry.
        renderFront(matrix, bufferSource.getBuffer(RenderType.entityCutout(texture)), halfW, halfH, light);
        if (glowing) {
            // A second, emissive pass over the same quad.
            renderFront(matrix, bufferSource.getBuffer(RenderType.eyes(texture)), halfW, halfH, LightTexture.FULL_BRIGHT);
        }
        poseStack.popPose();
        // Called after popPose, so the base renderer gets the caller's pose rather than the
        // rotated one.
        super.render(painting, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * The whole canvas on one quad. Seen from the front (looking along +Z), the viewer's right is
     * -X, so U runs from +X to -X, and V from the top down.
     */
    private static void renderFront(Matrix4f matrix, VertexConsumer consumer, float halfW, float halfH, int light) {
        // The front of the box, 1/32 block from the entity's centre.
        float z = -HALF_DEPTH;
        consumer.addVertex(matrix, halfW, -halfH, z).setColor(255, 255, 255, 255).setUv(0.0F, 1.0F)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, -1);
        consumer.addVertex(matrix, halfW, halfH, z).setColor(255, 255, 255, 255).setUv(0.0F, 0.0F)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, -1);
        consumer.addVertex(matrix, -halfW, halfH, z).setColor(255, 255, 255, 255).setUv(1.0F, 0.0F)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, -1);
        consumer.addVertex(matrix, -halfW, -halfH, z).setColor(255, 255, 255, 255).setUv(1.0F, 1.0F)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, -1);
    }

    @Override
    public ResourceLocation getTextureLocation(CustomPaintingEntity painting) {
        // Null when no canvas texture is available, so BLANK is shown instead.
        ResourceLocation canvasTexture = BannerTextureManager.getCanvasTexture(painting.getCanvasData());
        return canvasTexture != null ? canvasTexture : BLANK;
    }
}
