// Stand-in for Small Ships' com.talhanation.smallships.client.renderer.entity.ShipRenderer: renderBanner poses the sail's flag and draws it through BannerRenderer.renderPatterns, the call the compat mixin redirects.
package com.talhanation.smallships.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.smallships.world.entity.ship.abilities.Bannerable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public class ShipRenderer {
    private final ModelPart flag = Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.BANNER).getChild("flag");

    public void renderBanner(Bannerable bannerable, float partialTicks, float bannerWaveAngle, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        flag.xRot = bannerWaveAngle;
        // Always a plain white flag; Small Ships draws the ship's own banner.
        BannerRenderer.renderPatterns(poseStack, bufferSource, packedLight, OverlayTexture.NO_OVERLAY, flag, ModelBakery.BANNER_BASE,
                true, DyeColor.WHITE, BannerPatternLayers.EMPTY);
        poseStack.popPose();
    }
}
