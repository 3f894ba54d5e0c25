// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.player.PlayerRenderer: the player model and its layers.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.player.AbstractClientPlayer;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Adds no layers and fixes the default skin texture, unlike the game.
     */
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(PlayerModel.createRoot()), ResourceLocation.withDefaultNamespace(
                slim ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png"));
    }
}
