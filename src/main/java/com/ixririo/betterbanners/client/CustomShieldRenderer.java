package com.ixririo.betterbanners.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The shield item renderer: draws the plain shield, then the canvas decal that
 * ShieldDecalRenderer puts on its face for a shield carrying a canvas.
 */
public class CustomShieldRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Kept so the shield layer can be baked lazily.
     */
    private final EntityModelSet modelSet;
    /** Baked on first draw, when the model set holds the shield layer. */
    private ShieldModel shieldModel;

    public CustomShieldRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
        this.modelSet = modelSet;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (shieldModel == null) {
            // Baked once and reused for every shield this renderer draws.
            shieldModel = new ShieldModel(modelSet.bakeLayer(ModelLayers.SHIELD));
        }

        // The shield model is built upside down and facing back, so Y and Z are flipped for it.
        poseStack.pushPose();
        poseStack.scale(1.0F, -1.0F, -1.0F);
        // The plain shield texture, so no vanilla banner patterns are drawn under the decal.
        VertexConsumer consumer = ModelBakery.NO_PATTERN_SHIELD.buffer(bufferSource, RenderType::entitySolid);
        // Only the handle and plate are drawn.
        shieldModel.handle().render(poseStack, consumer, packedLight, packedOverlay);
        shieldModel.plate().render(poseStack, consumer, packedLight, packedOverlay);
        // Popped before the decal, so the decal starts from the caller's pose.
        poseStack.popPose();

        // Does nothing for a shield without a canvas; it flips the axes itself.
        ShieldDecalRenderer.renderDecal(stack, poseStack, bufferSource, packedLight);
    }
}
