/*
 * Connects the Pattern Provider block to its block entity: the game asks newBlockEntity for one
 * per placed block, and LoomBlock's right-click opens that entity's menu, server side only, when
 * the entity is a MenuProvider.
 */
package com.ixririo.betterbanners.block;

import com.ixririo.betterbanners.block.entity.PatternProviderBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Workstation block for the Pattern Provider: draw a reusable custom pattern.
 */
public class PatternProviderBlock extends LoomBlock {
    public static final MapCodec<PatternProviderBlock> CODEC = simpleCodec(PatternProviderBlock::new);

    public PatternProviderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The same static codec serves every instance, since simpleCodec decodes nothing but the
        // block properties.
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PatternProviderBlockEntity(pos, state);
    }
}
