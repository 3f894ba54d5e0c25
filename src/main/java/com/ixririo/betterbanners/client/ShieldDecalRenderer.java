/*
 * Draws a shield's custom canvas artwork as one flat textured quad on the shield face. renderDecal
 * checks that the stack is a shield carrying canvas data and picks the cut to draw. It then asks
 * BannerTextureManager for a texture for that canvas and cut, and emits the quad through
 * renderArtworkQuad. A canvas marked glowing gets a second, full-bright pass over the same quad.
 * The flip applied to the pose stack is pushed and popped around the drawing, so the caller's pose
 * is left as it was.
 */
package com.ixririo.betterbanners.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.util.ShieldHelper;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class ShieldDecalRenderer {

    /**
     * Draws in whatever space poseStack is in when called; each early return below leaves the
     * buffers and the pose stack untouched.
     */
    public static void renderDecal(ItemStack stack, PoseStack poseStack, MultiBufferSource bufferSource,
                                   int packedLight) {

        if (!ShieldHelper.isShield(stack)) return;

        if (!stack.has(ModDataComponents.CANVAS_DATA.get())) return;

        CanvasData canvas = stack.get(ModDataComponents.CANVAS_DATA.get());

        // Guards the get result even after the has check, so a null component value also skips
        // drawing.
        if (canvas == null) return;

        BannerCut shape = ShieldHelper.getRecommendedShapeCut(stack);
        // A stored cut wins only when it is not RECTANGLE; a stored RECTANGLE, or no stored cut,
        // falls back to the recommended shape.
        BannerCut activeCut = (stack.has(ModDataComponents.BANNER_CUT.get()) && stack.get(ModDataComponents.BANNER_CUT.get()) != BannerCut.RECTANGLE)
                ? stack.get(ModDataComponents.BANNER_CUT.get())
                : shape;

        ResourceLocation customTexture = BannerTextureManager.getCanvasTexture(canvas, activeCut);

        // No texture for this canvas and cut means nothing is drawn; this returns before pushPose,
        // so no pop is owed.
        if (customTexture == null) return;

        poseStack.pushPose();

        // Negates Y and Z, so the bounds and depth below are given in this flipped space.
        poseStack.scale(1.0F, -1.0F, -1.0F);

        // Bounds are centred on the origin, and each cut has its own box: a tower shield spans
        // 0.88 wide by 1.32 tall. The kite box is off-centre vertically, running from -0.46 to
        // 0.56. Any other cut gets 0.75 by 1.375.
        float minX, maxX, minY, maxY;
        if (activeCut == BannerCut.ROUND_BUCKLER) {
            minX = -0.46F; maxX = 0.46F;
            minY = -0.46F; maxY = 0.46F;
        } else if (activeCut == BannerCut.KITE_SHIELD) {
            minX = -0.375f; maxX = 0.375f;
            minY = -0.46f;  maxY = 0.56f; 
        } else if (activeCut == BannerCut.TOWER_SHIELD) {
            minX = -0.44f; maxX = 0.44f;
            minY = -0.66f; maxY = 0.66f;
        } else {
            minX = -0.375f; maxX = 0.375f;
            minY = -0.6875f; maxY = 0.6875f;
        }

        // Both passes draw at this one depth, so the glow layer lies exactly over the cutout
        // layer.
        float z = -0.1255f; 

        Matrix4f matrix = poseStack.last().pose();
        // A glowing canvas ignores the world light passed in.
        int light = canvas.glowing() ? LightTexture.FULL_BRIGHT : packedLight;

        VertexConsumer frontConsumer = bufferSource.getBuffer(RenderType.entityCutout(customTexture));

        renderArtworkQuad(matrix, frontConsumer,
                minX, maxX, minY, maxY, z,
                0, 0, -1, light);

        // The eyes render type redraws the same quad as a full-bright overlay, which gives the
        // glow effect.
        if (canvas.glowing()) {
            VertexConsumer glowConsumer = bufferSource.getBuffer(RenderType.eyes(customTexture));
            renderArtworkQuad(matrix, glowConsumer,
                    minX, maxX, minY, maxY, z,
                    0, 0, -1, LightTexture.FULL_BRIGHT);
        }

        poseStack.popPose();
    }

    /**
     * Emits the corners in the order (min,min), (min,max), (max,max), (max,min). U follows x and v
     * follows y, so the whole texture from 0 to 1 stretches over the rectangle. Opaque white
     * vertex colour leaves the texture colours unchanged, and every vertex shares the one normal
     * and light value passed in.
     */
    private static void renderArtworkQuad(Matrix4f matrix, VertexConsumer consumer,
                                          float minX, float maxX, float minY, float maxY, float z,
                                          float nx, float ny, float nz, int light) {

        consumer.addVertex(matrix, minX, minY, z)
                .setColor(255, 255, 255, 255) .setUv(0.0f, 0.0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(nx, ny, nz);

        consumer.addVertex(matrix, minX, maxY, z)
                .setColor(255, 255, 255, 255) .setUv(0.0f, 1.0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(nx, ny, nz);

        consumer.addVertex(matrix, maxX, maxY, z)
                .setColor(255, 255, 255, 255) .setUv(1.0f, 1.0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(nx, ny, nz);

        consumer.addVertex(matrix, maxX, minY, z)
                .setColor(255, 255, 255, 255) .setUv(1.0f, 0.0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(nx, ny, nz);
    }
}
