/*
 * Stateless block entity that works as the MenuProvider for the pattern provider, giving its
 * screen a translatable title and creating a PatternProviderMenu tied to this entity each time a
 * player opens it.
 */
package com.ixririo.betterbanners.block.entity;

import com.ixririo.betterbanners.gui.PatternProviderMenu;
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

public class PatternProviderBlockEntity extends BlockEntity implements MenuProvider {

    public PatternProviderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PATTERN_PROVIDER_BE.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        // The key is looked up in the client's language files; without a matching entry the screen
        // title shows the raw key.
        return Component.translatable("container.betterbanners.pattern_provider");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new PatternProviderMenu(containerId, playerInventory, this);
    }
}
