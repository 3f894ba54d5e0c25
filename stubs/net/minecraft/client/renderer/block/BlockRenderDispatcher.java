// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.block.BlockRenderDispatcher: the block model renderer; it draws nothing here.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int light, int overlay) {
    }
}
