// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.RedstoneTorchBlock: a redstone torch, giving 15 while lit.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class RedstoneTorchBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public RedstoneTorchBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LIT, true));
    }

    /**
     * 15 everywhere; vanilla skips the block it rests on.
     */
    @Override
    protected int getSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return state.getValue(LIT) ? 15 : 0;
    }
}
