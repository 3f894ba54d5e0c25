// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.BlockItem: places its block; the stack's components land on the placed block entity.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /** The state to place; banners pick their standing or wall form here. */
    protected BlockState getPlacementState(UseOnContext context) {
        return block.defaultBlockState();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        // Vanilla also places into a clicked block that can be replaced, such as short grass; this
        // stub always uses the block next to the clicked face and fails unless that block is air.
        if (!level.getBlockState(pos).isAir()) return InteractionResult.FAIL;
        BlockState state = getPlacementState(context);
        level.setBlock(pos, state, 3);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity != null) blockEntity.applyComponentsFromItemStack(context.getItemInHand());
        state.getBlock().setPlacedBy(level, pos, state, context.getPlayer(), context.getItemInHand());
        if (context.getPlayer() == null || !context.getPlayer().hasInfiniteMaterials()) context.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
