// Stand-in for Supplementaries' net.mehvahdjukaar.supplementaries.client.renderers.items.FlagItemRenderer: the flag item renderer the compat mixin cancels at its head; draws nothing itself.
package net.mehvahdjukaar.supplementaries.client.renderers.items;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class FlagItemRenderer {
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {}
}
