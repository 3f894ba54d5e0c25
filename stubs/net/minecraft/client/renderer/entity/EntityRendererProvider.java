// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.EntityRendererProvider: makes an entity renderer from the context of models.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final EntityModelSet modelSet;
        private final ItemRenderer itemRenderer;

        public Context(EntityRenderDispatcher dispatcher, EntityModelSet modelSet, ItemRenderer itemRenderer) {
            this.dispatcher = dispatcher;
            this.modelSet = modelSet;
            this.itemRenderer = itemRenderer;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return dispatcher; }
        public EntityModelSet getModelSet() { return modelSet; }
        public ItemRenderer getItemRenderer() { return itemRenderer; }
        public ModelPart bakeLayer(ModelLayerLocation location) { return modelSet.bakeLayer(location); }
    }
}
