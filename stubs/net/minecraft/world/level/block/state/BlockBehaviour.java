// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.BlockBehaviour: a block's properties and the hooks the game calls on it.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected abstract MapCodec<? extends Block> codec();

    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected int getSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return 0;
    }

    public static class Properties {
        boolean air;
        boolean occlusion = true;

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties copy = new Properties();
            copy.air = block.properties.air;
            copy.occlusion = block.properties.occlusion;
            return copy;
        }

        public Properties noOcclusion() {
            this.occlusion = false;
            return this;
        }

        public Properties air() {
            this.air = true;
            return this;
        }
    }
}
