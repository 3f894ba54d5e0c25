/*
 * Ties the Enhanced Loom block to its block entity: each placed block gets an
 * EnhancedLoomBlockEntity, whose menu LoomBlock opens on right-click if the entity is a
 * MenuProvider.
 */
package com.ixririo.betterbanners.block;

import com.ixririo.betterbanners.block.entity.EnhancedLoomBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Workstation block for the Enhanced Loom: paint a banner, flag or painting.
 */
public class EnhancedLoomBlock extends LoomBlock {
    public static final MapCodec<EnhancedLoomBlock> CODEC = simpleCodec(EnhancedLoomBlock::new);

    public EnhancedLoomBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A new entity for each position; this position is the one LoomBlock later writes into the
        // menu's extra data.
        return new EnhancedLoomBlockEntity(pos, state);
    }
}
