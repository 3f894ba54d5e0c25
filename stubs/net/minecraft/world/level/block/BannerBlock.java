// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.BannerBlock: a standing banner.
package net.minecraft.world.level.block;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BannerBlock extends AbstractBannerBlock {
    public static final IntegerProperty ROTATION = BlockStateProperties.ROTATION_16;

    public BannerBlock(DyeColor color, Properties properties) {
        super(color, properties);
        registerDefaultState(defaultBlockState().setValue(ROTATION, 0));
    }
}
