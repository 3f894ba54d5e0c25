// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.BannerItem: places a standing banner, or the wall banner on a wall.
package net.minecraft.world.item;

import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BannerItem extends BlockItem {
    private final Block wallBlock;

    public BannerItem(Block block, Block wallBlock, Properties properties) {
        super(block, properties);
        this.wallBlock = wallBlock;
        BY_BLOCK.put(wallBlock, this);
    }

    public DyeColor getColor() {
        return ((AbstractBannerBlock) getBlock()).getColor();
    }

    @Override
    protected BlockState getPlacementState(UseOnContext context) {
        if (context.getClickedFace().getAxis().isHorizontal()) {
            return wallBlock.defaultBlockState().setValue(WallBannerBlock.FACING, context.getClickedFace());
        }
        // A vanilla standing banner is turned to face the player; this stub always places the
        // default rotation, whatever way the player faces.
        return getBlock().defaultBlockState();
    }
}
