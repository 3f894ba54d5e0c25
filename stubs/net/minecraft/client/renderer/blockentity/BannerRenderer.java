// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.blockentity.BannerRenderer: the plain banner (pole, bar and a cloth in the base material), placed like the game's.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Places the banner for a wall or standing block, then draws pole, bar and cloth.
 */
public class BannerRenderer implements BlockEntityRenderer<BannerBlockEntity> {
    private final ModelPart flag;
    private final ModelPart pole;
    private final ModelPart bar;

    public BannerRenderer(BlockEntityRendererProvider.Context context) {
        ModelPart root = context.bakeLayer(ModelLayers.BANNER);
        this.flag = root.getChild("flag");
        this.pole = root.getChild("pole");
        this.bar = root.getChild("bar");
    }

    /** A 20x40x1 cloth hanging from a 20-wide bar on a 42-tall pole, on a 64x64 texture. */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("flag", CubeListBuilder.create().texOffs(0, 0).addBox(-10.0F, 0.0F, -2.0F, 20.0F, 40.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("pole", CubeListBuilder.create().texOffs(44, 0).addBox(-1.0F, -30.0F, -1.0F, 2.0F, 42.0F, 2.0F), PartPose.ZERO);
        root.addOrReplaceChild("bar", CubeListBuilder.create().texOffs(0, 42).addBox(-10.0F, -32.0F, -1.0F, 20.0F, 2.0F, 2.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void render(BannerBlockEntity banner, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight, int packedOverlay) {
        BlockState state = banner.getBlockState();
        boolean wall = banner.getLevel() != null && state.getBlock() instanceof WallBannerBlock;
        poseStack.pushPose();
        if (wall) {
            poseStack.translate(0.5F, -0.16666667F, 0.5F);
            poseStack.mulPose(Axis.YP.rotationDegrees(-state.getValue(WallBannerBlock.FACING).toYRot()));
            poseStack.translate(0.0F, -0.3125F, -0.4375F);
        } else {
            // A standing banner ignores its rotation property here; the game turns it by that
            // value.
            poseStack.translate(0.5F, 0.5F, 0.5F);
        }
        pole.visible = !wall;
        poseStack.pushPose();
        poseStack.scale(0.6666667F, -0.6666667F, -0.6666667F);
        VertexConsumer wood = ModelBakery.BANNER_BASE.buffer(bufferSource, RenderType::entitySolid);
        pole.render(poseStack, wood, packedLight, packedOverlay);
        bar.render(poseStack, wood, packedLight, packedOverlay);
        // The game also sways the flag's xRot with time; here the cloth hangs still.
        flag.y = -32.0F;
        renderPatterns(poseStack, bufferSource, packedLight, packedOverlay, flag, ModelBakery.BANNER_BASE, true,
                banner.getBaseColor(), banner.getPatterns());
        poseStack.popPose();
        poseStack.popPose();
    }

    /** Draws the cloth in the base material; the pattern layers have no textures here, so they add nothing. */
    public static void renderPatterns(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay,
                                      ModelPart flagPart, Material material, boolean banner, DyeColor baseColor,
                                      BannerPatternLayers patterns) {
        // The base colour goes unused, so the cloth is never tinted, unlike the game.
        flagPart.render(poseStack, material.buffer(bufferSource, RenderType::entitySolid), packedLight, packedOverlay);
    }
}
