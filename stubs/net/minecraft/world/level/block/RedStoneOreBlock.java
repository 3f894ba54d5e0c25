// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.RedStoneOreBlock: redstone ore, lit when touched.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class RedStoneOreBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public RedStoneOreBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

}
