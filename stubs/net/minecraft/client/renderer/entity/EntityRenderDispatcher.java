// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.EntityRenderDispatcher: the renderer for each entity type and each player skin; the players' and the horse-like animals' are there from the start.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.LlamaModel;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<PlayerSkin.Model, PlayerRenderer> playerRenderers = new LinkedHashMap<>();

    public EntityRenderDispatcher() {
        EntityRendererProvider.Context context = context();
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        // All five horse-like types share one white-horse renderer, and below both llamas share
        // one creamy-llama renderer, where the game's renderers pick textures by type and variant.
        for (EntityType<?> type : List.of(EntityType.HORSE, EntityType.DONKEY, EntityType.MULE, EntityType.SKELETON_HORSE, EntityType.ZOMBIE_HORSE)) {
            renderers.put(type, new LivingEntityRenderer<>(context, new HorseModel<>(HorseModel.createRoot()),
                    ResourceLocation.withDefaultNamespace("textures/entity/horse/horse_white.png")));
        }
        for (EntityType<?> type : List.of(EntityType.LLAMA, EntityType.TRADER_LLAMA)) {
            renderers.put(type, new LivingEntityRenderer<>(context, new LlamaModel<>(LlamaModel.createRoot()),
                    ResourceLocation.withDefaultNamespace("textures/entity/llama/creamy.png")));
        }
    }

    public EntityRendererProvider.Context context() { return new EntityRendererProvider.Context(this); }

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        renderers.put(type, provider.create(context()));
    }

    public EntityRenderer<?> getRenderer(EntityType<?> type) { return renderers.get(type); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Every player gets the wide renderer here, whereas the game picks the renderer by the
        // player's skin model.
        if (entity instanceof Player) return (EntityRenderer<? super T>) (EntityRenderer<?>) playerRenderers.get(PlayerSkin.Model.WIDE);
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** The renderer of each entity type; for the host to list. */
    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() { return java.util.Collections.unmodifiableMap(renderers); }

    public Map<PlayerSkin.Model, PlayerRenderer> getSkinMap() { return playerRenderers; }
}
