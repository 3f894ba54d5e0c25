// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.EntityModelSet: the layer definitions by location, baked on request; vanilla's banner and shield layers are there from the start.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BannerRenderer;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public EntityModelSet() {
        // Only these two layers are preset; the game holds every vanilla layer.
        roots.put(ModelLayers.BANNER, BannerRenderer.createBodyLayer());
        roots.put(ModelLayers.SHIELD, ShieldModel.createLayer());
    }

    public void register(ModelLayerLocation location, LayerDefinition definition) { roots.put(location, definition); }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.bakeRoot();
    }
}
