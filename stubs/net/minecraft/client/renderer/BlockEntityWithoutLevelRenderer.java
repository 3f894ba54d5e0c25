// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer: the item renderer for block-entity items; a banner item is drawn by the block entity renderer registered for banners, from a banner block entity made from the item.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;

public class BlockEntityWithoutLevelRenderer {
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;

    public BlockEntityWithoutLevelRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        this.blockEntityRenderDispatcher = dispatcher;
    }

    /** A banner item: a block entity with the item's base colour and components, and no level. */
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Only banner items draw anything; the game also draws shields, tridents, chests, skulls
        // and others here.
        if (stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof AbstractBannerBlock banner) {
            BannerBlockEntity blockEntity = new BannerBlockEntity(BlockPos.ZERO, banner.defaultBlockState());
            blockEntity.applyComponentsFromItemStack(stack);
            blockEntityRenderDispatcher.renderItem(blockEntity, poseStack, bufferSource, packedLight, packedOverlay);
        }
    }
}
