// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.DaylightDetectorBlock: a daylight detector, giving its POWER.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class DaylightDetectorBlock extends Block {
    public static final IntegerProperty POWER = BlockStateProperties.POWER;
    public DaylightDetectorBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(POWER, 0));
    }

    @Override
    protected int getSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return state.getValue(POWER);
    }
}
