package com.ixririo.betterbanners.client;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * The banner model the custom banner renderer draws: a pole, a bar and a cloth with depth.
 */
public class CustomBannerModel {
    /**
     * The renderer bakes the model by this name, so it must be registered with
     * createThickBannerLayer.
     */
    public static final ModelLayerLocation CUSTOM_BANNER_LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("betterbanners", "custom_banner"), "main");

    /**
     * The cloth is a 20x40x1 box at texture offset (0, 0) of a 64x64 texture, so its box UVs are
     * the cloth layout that BannerTextureManager.getBannerClothTexture writes: front at (1, 1),
     * back at (22, 1), side edges at U 0 and 21, top and bottom edges at V 0. Its front and back
     * sit at Z -2 and -1 pixels, where BannerGeometryRenderer puts the cut edges. The pole and bar
     * keep the wood layout of the vanilla banner base texture.
     */
    public static LayerDefinition createThickBannerLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The cloth hangs from the bar: its pivot is the top edge, 32 pixels above the block origin.
        root.addOrReplaceChild("flag", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-10.0F, 0.0F, -2.0F, 20.0F, 40.0F, 1.0F), PartPose.offset(0.0F, -32.0F, 0.0F));
        // The pole spans Y -30 to 12 pixels and the bar Y -32 to -30, so the bar sits where the
        // cloth's pivot is.
        root.addOrReplaceChild("pole", CubeListBuilder.create().texOffs(44, 0)
                .addBox(-1.0F, -30.0F, -1.0F, 2.0F, 42.0F, 2.0F), PartPose.ZERO);
        root.addOrReplaceChild("bar", CubeListBuilder.create().texOffs(0, 42)
                .addBox(-10.0F, -32.0F, -1.0F, 20.0F, 2.0F, 2.0F), PartPose.ZERO);
        // UVs are in 64ths of this size, which matches the 1/64 steps in
        // CustomBannerBlockEntityRenderer's quads.
        return LayerDefinition.create(mesh, 64, 64);
    }
}
