// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.EntityModel: a model drawn into a vertex consumer.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    public abstract void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color);
}
