/*
 * Ties the Custom Loom block to its block entity: each placed block gets a CustomLoomBlockEntity,
 * and LoomBlock's right-click handler opens that entity's menu when it is a MenuProvider, sending
 * the position along.
 */
package com.ixririo.betterbanners.block;

import com.ixririo.betterbanners.block.entity.CustomLoomBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Workstation block for the Custom Loom: cut a banner into a shape.
 */
public class CustomLoomBlock extends LoomBlock {
    /**
     * Built from the properties-only constructor, so the codec carries nothing beyond the block
     * properties.
     */
    public static final MapCodec<CustomLoomBlock> CODEC = simpleCodec(CustomLoomBlock::new);

    public CustomLoomBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CustomLoomBlockEntity(pos, state);
    }
}
