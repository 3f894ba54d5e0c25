// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.BlockEntityType: the key a block entity renderer is registered under; the blocks make their block entities themselves.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    /** Every banner block, standing and wall. */
    public static final BlockEntityType<BannerBlockEntity> BANNER = new BlockEntityType<>();

    private BlockEntityType() {
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private Builder() {
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            // Ignores the factory and blocks; the game's built type keeps both to create and
            // validate block entities.
            return new Builder<>();
        }

        public BlockEntityType<T> build(Object dataFixerType) {
            return new BlockEntityType<>();
        }
    }
}
