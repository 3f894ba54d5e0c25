// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Block: a block kind with its default state, and what the game calls when one is placed, broken by a player or picked.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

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

    /** Pick-block's stack: the block's item. */
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(asItem());
    }

    /** After a player broke the block (already removed, its block entity given): drops its loot. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    /** Rolls the block's loot with its block entity and drops each stack at the position. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack stack : state.getDrops(new LootParams.Builder(serverLevel)
                    .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity))) {
                level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
            }
        }
    }
}
