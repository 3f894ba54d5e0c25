/*
 * A render layer for horse-like entities that draws the banner item returned by HorseBannerHelper
 * on the animal's back. Each frame it follows the body part exposed by the horse or llama model
 * accessor. It then applies baby scaling, a per-species offset, a quarter turn and an
 * axis-flipping scale. Finally it renders the stack through the item renderer in the HEAD display
 * context, using the entity's light, overlay state and id.
 */
package com.ixririo.betterbanners.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ixririo.betterbanners.compat.horse.HorseBannerHelper;
import com.ixririo.betterbanners.mixin.accessor.HorseModelAccessor;
import com.ixririo.betterbanners.mixin.accessor.LlamaModelAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class HorseBannerLayer<T extends AbstractHorse, M extends EntityModel<T>> extends RenderLayer<T, M> {

    public HorseBannerLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T horse,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Invisible animals show no banner, and an empty stack from the helper means nothing is
        // worn.
        if (horse.isInvisible()) return;

        ItemStack banner = HorseBannerHelper.getHorseBanner(horse);
        if (banner.isEmpty()) return;

        // Every transform below is bracketed by this push and the pop at the end, so none of them
        // carries over to layers drawn afterwards.
        poseStack.pushPose();

        // 1. Translate/rotate to match parent body
        if (this.getParentModel() instanceof HorseModelAccessor) {
            // Following the body part makes the banner move with the body's animated rotation. A
            // parent model implementing neither accessor gets no body transform at all.
            ModelPart body = ((HorseModelAccessor) this.getParentModel()).getBody();
            body.translateAndRotate(poseStack);
        } else if (this.getParentModel() instanceof LlamaModelAccessor) {
            ModelPart body = ((LlamaModelAccessor) this.getParentModel()).getBody();
            body.translateAndRotate(poseStack);
            // Llamas have a different body orientation
            poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        }

        // 2. Baby scale matching
        if (horse.isBaby()) {
            // The 0.2 lift is applied before the 0.3 shrink, so it is measured in unscaled body
            // units.
            poseStack.translate(0.0, 0.2, 0.0);
            poseStack.scale(0.3F, 0.3F, 0.3F);
        }

        // 3. Align to saddle/back of the horse
        float bannerScale = 0.7F;
        // Llamas use 0.55 instead of 0.7. The scale is later applied as (s, -s, -s); negating two
        // axes equals a 180-degree turn about X, so the determinant stays positive and face
        // winding is unchanged.
        if (horse instanceof Llama llama) {
            bannerScale = 0.55F;
            // A llama with a chest has the banner placed 0.12 further along negative x, at -0.76
            // instead of -0.64.
            double xOffset = llama.hasChest() ? -0.76 : -0.64;
            poseStack.translate(xOffset, 0.06, 0.2);
        } else {
            poseStack.translate(-0.66, -0.24, -0.12);
        }

        // Rotate 90 degrees around the vertical axis
        poseStack.mulPose(Axis.YP.rotationDegrees(-90.0F));

        // Apply scale and flip the Y and Z axes
        poseStack.scale(bannerScale, -bannerScale, -bannerScale);

        // 4. Render the banner item in HEAD mode
        Minecraft.getInstance().getItemRenderer().renderStatic(
                horse,
                banner,
                ItemDisplayContext.HEAD,
                false,
                poseStack,
                buffer,
                horse.level(),
                packedLight,
                LivingEntityRenderer.getOverlayCoords(horse, 0.0F),
                horse.getId()
        );

        poseStack.popPose();
    }
}
