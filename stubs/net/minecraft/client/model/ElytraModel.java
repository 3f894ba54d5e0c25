// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.ElytraModel: two private wings, read through the mod's accessor mixin.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * Bakes the two wings from the root and draws the left, then the right.
 */
public class ElytraModel<T extends LivingEntity> extends EntityModel<T> {
    private final ModelPart rightWing;
    private final ModelPart leftWing;

    public ElytraModel(ModelPart root) {
        this.leftWing = root.getChild("left_wing");
        this.rightWing = root.getChild("right_wing");
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        leftWing.render(poseStack, consumer, packedLight, packedOverlay, color);
        rightWing.render(poseStack, consumer, packedLight, packedOverlay, color);
    }
}
