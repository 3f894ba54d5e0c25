// Stand-in for Supplementaries' net.mehvahdjukaar.supplementaries.client.renderers.tiles.FlagBlockTileRenderer: the flag block renderer the compat mixin cancels at its head; draws nothing itself.
package net.mehvahdjukaar.supplementaries.client.renderers.tiles;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public class FlagBlockTileRenderer {
    public void render(BlockEntity tile, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight, int packedOverlay) {}
}
