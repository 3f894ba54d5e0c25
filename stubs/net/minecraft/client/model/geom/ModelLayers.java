// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.ModelLayers: the vanilla layer keys the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation BANNER = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("banner"), "main");
    public static final ModelLayerLocation SHIELD = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("shield"), "main");
}
