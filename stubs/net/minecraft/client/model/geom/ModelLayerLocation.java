// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.ModelLayerLocation: the key of a model layer (model id and layer name).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override
    public String toString() { return model + "#" + layer; }
}
