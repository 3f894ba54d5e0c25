// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.model.Material: a texture on an atlas; its buffer is the render type made from the texture.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public record Material(ResourceLocation atlasLocation, ResourceLocation texture) {
    public VertexConsumer buffer(MultiBufferSource bufferSource, Function<ResourceLocation, RenderType> renderType) {
        // No atlas sprite wrapping, unlike the game.
        return bufferSource.getBuffer(renderType.apply(texture));
    }
}
