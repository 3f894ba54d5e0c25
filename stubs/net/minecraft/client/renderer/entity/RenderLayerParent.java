// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.RenderLayerParent: the renderer a layer draws on, with its model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    /**
     * The game's also has getTextureLocation.
     */
    M getModel();
}
