// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.BlockEntityType: makes the block entity of its blocks.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    /** Every banner block, standing and wall (Blocks is loaded first so they are registered). */
    public static final BlockEntityType<BannerBlockEntity> BANNER = Builder.<BannerBlockEntity>of(BannerBlockEntity::new,
            StreamSupport.stream(BuiltInRegistries.BLOCK.spliterator(), false)
                    .filter(b -> Blocks.AIR != null && b instanceof AbstractBannerBlock).toArray(Block[]::new)).build(null);

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    private BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, Set.of(blocks));
        }

        public BlockEntityType<T> build(Object dataFixerType) {
            return new BlockEntityType<>(factory, validBlocks);
        }
    }
}
