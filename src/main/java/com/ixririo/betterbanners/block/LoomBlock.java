package com.ixririo.betterbanners.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The workstation blocks of the four looms. Right-clicking one opens the menu of its block entity.
 */
public abstract class LoomBlock extends BaseEntityBlock {
    /**
     * Each loom subclass supplies its own codec and block entity.
     */
    protected LoomBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Entity blocks are invisible by default; a loom is drawn from its block model.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * The menu opens on the server only. The block position goes along as extra data, because
     * the client-side menu constructor reads it to find this block entity.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // A missing block entity, or one that is not a MenuProvider, makes the click do nothing.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MenuProvider loom) {
            player.openMenu(loom, buf -> buf.writeBlockPos(pos));
        }
        // SUCCESS on the client, so the arm swings, and CONSUME on the server; either way the
        // click is not passed on to the held item.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
