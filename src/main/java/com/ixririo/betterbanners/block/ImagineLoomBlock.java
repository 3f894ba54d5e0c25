/*
 * Links the Imagine Loom block to its block entity, created fresh for each placed block; a
 * right-click goes through LoomBlock, which opens the entity's menu on the server when it is a
 * MenuProvider.
 */
package com.ixririo.betterbanners.block;

import com.ixririo.betterbanners.block.entity.ImagineLoomBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Workstation block for the Imagine Loom: put an imported image on a banner.
 */
public class ImagineLoomBlock extends LoomBlock {
    /**
     * simpleCodec reads only the block properties, then rebuilds the block through this
     * constructor.
     */
    public static final MapCodec<ImagineLoomBlock> CODEC = simpleCodec(ImagineLoomBlock::new);

    public ImagineLoomBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ImagineLoomBlockEntity(pos, state);
    }
}
