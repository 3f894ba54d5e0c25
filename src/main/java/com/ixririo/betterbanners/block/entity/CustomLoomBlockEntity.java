/*
 * Block entity that keeps no state of its own and serves as the MenuProvider for the custom loom,
 * supplying a translatable title and building a CustomLoomMenu tied to itself whenever a player
 * opens the block.
 */
package com.ixririo.betterbanners.block.entity;

import com.ixririo.betterbanners.gui.CustomLoomMenu;
import com.ixririo.betterbanners.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CustomLoomBlockEntity extends BlockEntity implements MenuProvider {

    public CustomLoomBlockEntity(BlockPos pos, BlockState state) {
        // The type comes from a registry holder, so this constructor only works after block entity
        // types have been registered.
        super(ModBlockEntities.CUSTOM_LOOM_BE.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.betterbanners.custom_loom");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CustomLoomMenu(containerId, playerInventory, this);
    }
}
