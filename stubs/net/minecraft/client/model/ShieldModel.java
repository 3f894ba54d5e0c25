// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.ShieldModel: a plate and a handle.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

/**
 * Bakes the plate and handle from the root and draws the plate, then the handle; it extends
 * EntityModel here, while the game's shield model extends the plain Model class.
 */
public class ShieldModel extends EntityModel<Entity> {
    private final ModelPart plate;
    private final ModelPart handle;

    public ShieldModel(ModelPart root) {
        this.plate = root.getChild("plate");
        this.handle = root.getChild("handle");
    }

    /** A 12x22x1 plate and a 2x6x6 handle behind it, on a 64x64 texture. */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("plate", CubeListBuilder.create().texOffs(0, 0).addBox(-6.0F, -11.0F, -2.0F, 12.0F, 22.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("handle", CubeListBuilder.create().texOffs(26, 0).addBox(-1.0F, -3.0F, -1.0F, 2.0F, 6.0F, 6.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    public ModelPart plate() { return plate; }
    public ModelPart handle() { return handle; }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        plate.render(poseStack, consumer, packedLight, packedOverlay, color);
        handle.render(poseStack, consumer, packedLight, packedOverlay, color);
    }
}
