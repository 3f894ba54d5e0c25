// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.LlamaModel: a root part with a private body, read through the mod's accessor mixin.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class LlamaModel<T extends LivingEntity> extends EntityModel<T> {
    private final ModelPart root;
    private final ModelPart body;

    public LlamaModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
    }

    /** A root with an empty body part. */
    public static ModelPart createRoot() {
        return new ModelPart(List.of(), Map.of("body", new ModelPart(List.of(), Map.of())));
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        root.render(poseStack, consumer, packedLight, packedOverlay, color);
    }
}
