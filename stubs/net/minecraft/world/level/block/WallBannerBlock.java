// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.WallBannerBlock: a banner hung on a wall, FACING away from it.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class WallBannerBlock extends AbstractBannerBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public WallBannerBlock(DyeColor color, Properties properties) {
        super(color, properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }
}
