// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.AbstractBannerBlock: a banner block of one colour, with its banner block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractBannerBlock extends Block implements EntityBlock {
    private final DyeColor color;

    protected AbstractBannerBlock(DyeColor color, Properties properties) {
        super(properties);
        this.color = color;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BannerBlockEntity(pos, state);
    }

    public DyeColor getColor() {
        return color;
    }
}
