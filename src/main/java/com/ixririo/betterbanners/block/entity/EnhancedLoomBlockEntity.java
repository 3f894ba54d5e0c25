/*
 * Stateless block entity acting as the MenuProvider for the enhanced loom: it gives the screen a
 * translatable title and creates an EnhancedLoomMenu bound to this entity for each player who
 * opens it.
 */
package com.ixririo.betterbanners.block.entity;

import com.ixririo.betterbanners.gui.EnhancedLoomMenu;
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

public class EnhancedLoomBlockEntity extends BlockEntity implements MenuProvider {

    public EnhancedLoomBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENHANCED_LOOM_BE.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.betterbanners.enhanced_loom");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Passing this entity hands the menu the loom it was opened from; a new menu is built on
        // every open, carrying the given container id.
        return new EnhancedLoomMenu(containerId, playerInventory, this);
    }
}
