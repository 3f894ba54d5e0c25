// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.EntityRendererProvider: makes an entity renderer from its context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher dispatcher;

        /**
         * This Context holds only the dispatcher; the game's holds more.
         */
        public Context(EntityRenderDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return dispatcher; }
    }
}
