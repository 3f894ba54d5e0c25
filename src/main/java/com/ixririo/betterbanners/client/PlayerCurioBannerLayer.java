package com.ixririo.betterbanners.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ixririo.betterbanners.compat.curios.CuriosCompatHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Render layer that draws the banner a player wears in a Curios slot on the player's back.
 */
public class PlayerCurioBannerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Draws nothing until it is added to a player renderer.
     */
    public PlayerCurioBannerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    /**
     * Runs inside the player's pose, so the body transform below follows any crouch or swing.
     */
    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Invisible players draw no banner.
        if (player.isInvisible()) return;

        // Empty when Curios is absent or no curio slot holds a banner.
        ItemStack banner = CuriosCompatHelper.getEquippedBanner(player);
        if (banner.isEmpty()) return;

        // Everything below is undone by the matching popPose, so later layers see the player's
        // pose unchanged.
        poseStack.pushPose();

        // Follow the body, so the banner leans and turns with it.
        this.getParentModel().body.translateAndRotate(poseStack);

        // Just behind the back (the body is 4 pixels deep), a little below the shoulders.
        poseStack.translate(0.0, 0.25, 0.2);

        // Face backwards, away from the player's front.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));

        // Scale down and flip the Y and Z axes, as the horse layer does.
        float bannerScale = 0.5F;
        // Negating both Y and Z is two flips, which keep handedness, so faces are not turned
        // inside out.
        poseStack.scale(bannerScale, -bannerScale, -bannerScale);

        // Render the banner item in HEAD mode, as worn banners are drawn
        Minecraft.getInstance().getItemRenderer().renderStatic(
                player,
                banner,
                ItemDisplayContext.HEAD,
                false,
                poseStack,
                buffer,
                player.level(),
                packedLight,
                LivingEntityRenderer.getOverlayCoords(player, 0.0F),
                player.getId()
        );

        poseStack.popPose();
    }
}
