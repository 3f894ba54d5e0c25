/*
 * Checks the Pattern Provider's server-side menu with no screen involved. A server player places
 * the loom block and right-clicks it, and the menu that opens is then driven with shift-clicks.
 * Each item should go to the input slot that accepts it. Taking the output should use up the
 * pattern input and put the result in the player's inventory.
 */
package com.ixririo.betterbanners.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.init.ModBlocks;
import com.ixririo.betterbanners.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoomMenusTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @BeforeAll
    static void registries() {
        TestRegistries.register();
    }

    /** Places the loom, right-clicks it as a player, and returns the menu the server opened. */
    private static AbstractContainerMenu open(Block loom, ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        player.setPos(0.5, 65, 1.5);
        level.setBlock(POS, loom.defaultBlockState(), 3);
        BlockHitResult hit = new BlockHitResult(new Vec3(0.5, 65, 0.5), Direction.UP, POS, false);
        // Using the block with an empty hand must return CONSUME, and the block must draw as a
        // normal model.
        assertEquals(InteractionResult.CONSUME, level.getBlockState(POS).useWithoutItem(level, player, hit));
        assertEquals(RenderShape.MODEL, level.getBlockState(POS).getRenderShape());
        // The menu is read from the player after the use call, because that call returns only an
        // interaction result.
        return player.containerMenu;
    }

    @Test
    void shiftClickRoutesEachItemToTheInputThatTakesItAndTheOutputToTheInventory() {
        ServerPlayer player = new ServerPlayer(new ServerLevel());
        PatternProviderMenu menu = assertInstanceOf(PatternProviderMenu.class, open(ModBlocks.PATTERN_PROVIDER.get(), player));
        // Hotbar slot k is menu slot 3 + 27 + k: after the two inputs, the output and the inventory rows.
        player.getInventory().setItem(0, new ItemStack(Items.RED_BANNER));
        player.getInventory().setItem(1, new ItemStack(ModItems.EMPTY_PATTERN.get()));
        player.getInventory().setItem(2, new ItemStack(Items.PAPER));
        // Menu slots 30, 31 and 32 are hotbar slots 0, 1 and 2.
        menu.clicked(30, 0, ClickType.QUICK_MOVE, player);
        menu.clicked(31, 0, ClickType.QUICK_MOVE, player);
        menu.clicked(32, 0, ClickType.QUICK_MOVE, player);
        // The banner goes to input slot 1 and the empty pattern to input slot 0, while paper,
        // which neither input takes, stays in hotbar slot 2.
        assertTrue(menu.getSlot(1).getItem().is(Items.RED_BANNER));
        assertTrue(menu.getSlot(0).getItem().is(ModItems.EMPTY_PATTERN.get()));
        assertTrue(player.getInventory().getItem(2).is(Items.PAPER));

        // Gives the output a 20x40 pattern named Rose, so slot 2 has an item to take.
        menu.updateOutputPattern(new PatternData("Rose", 20, 40, new int[20 * 40]));
        // Shift-clicking output slot 2 uses up the pattern in slot 0, empties the output and puts
        // a custom pattern in hotbar slot 8.
        menu.clicked(2, 0, ClickType.QUICK_MOVE, player);
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertTrue(menu.getSlot(2).getItem().isEmpty());
        assertTrue(player.getInventory().getItem(8).is(ModItems.CUSTOM_PATTERN.get()));
    }
}
