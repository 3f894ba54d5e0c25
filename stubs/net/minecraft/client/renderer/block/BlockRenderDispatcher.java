// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.block.BlockRenderDispatcher: keeps the block states it is asked to draw.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final List<BlockState> rendered = new ArrayList<>();

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int light, int overlay) {
        rendered.add(state);
    }

    public List<BlockState> getRendered() { return rendered; }
}
