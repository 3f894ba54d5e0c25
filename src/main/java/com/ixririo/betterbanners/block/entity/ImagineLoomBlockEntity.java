/*
 * Block entity with no stored data that serves as the MenuProvider for the imagine loom, naming
 * the screen with a translation key and building an ImagineLoomMenu linked to this entity when a
 * player opens it.
 */
package com.ixririo.betterbanners.block.entity;

import com.ixririo.betterbanners.gui.ImagineLoomMenu;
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

public class ImagineLoomBlockEntity extends BlockEntity implements MenuProvider {

    public ImagineLoomBlockEntity(BlockPos pos, BlockState state) {
        // Resolving IMAGINE_LOOM_BE through get() needs the registry holder to be filled, so
        // instances can only be made once registration is done.
        super(ModBlockEntities.IMAGINE_LOOM_BE.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.betterbanners.imagine_loom");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ImagineLoomMenu(containerId, playerInventory, this);
    }
}
