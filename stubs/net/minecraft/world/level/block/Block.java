// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Block: a block kind with its default state.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    private BlockState defaultState = new BlockState(this, Map.of());

    public Block(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return simpleCodec(Block::new);
    }

    /** The block's item, or air when it has none. */
    @Override
    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }
}
