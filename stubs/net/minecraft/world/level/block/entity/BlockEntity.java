// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.BlockEntity: data kept at a block position, with its components.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    private DataComponentMap components = DataComponentMap.EMPTY;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    /**
     * Does nothing, unlike the game, which marks the chunk unsaved and updates nearby comparators.
     */
    public void setChanged() {
    }

    public DataComponentMap components() {
        return components;
    }

    public void setComponents(DataComponentMap components) {
        this.components = components;
        setChanged();
    }

    /** What placing a block item does: its components become the block entity's. */
    public final void applyComponentsFromItemStack(ItemStack stack) {
        // Keeps the stack's whole component map, unlike the game, which keeps only the stack's
        // patch.
        setComponents(stack.getComponents());
    }
}
