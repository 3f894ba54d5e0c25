package com.ixririo.betterbanners.block;

import com.ixririo.betterbanners.block.entity.PatternProviderBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Workstation block for the Pattern Provider: draw a reusable custom pattern. Right-clicking it opens the menu of its block entity.
 */
public class PatternProviderBlock extends BaseEntityBlock {
    public static final MapCodec<PatternProviderBlock> CODEC = simpleCodec(PatternProviderBlock::new);

    public PatternProviderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PatternProviderBlockEntity(pos, state);
    }

    /**
     * Entity blocks are invisible by default; this one is drawn from its block model.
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
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof PatternProviderBlockEntity loom) {
            player.openMenu(loom, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
