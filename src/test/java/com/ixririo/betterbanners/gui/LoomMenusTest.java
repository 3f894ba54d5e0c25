package com.ixririo.betterbanners.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.init.ModBlocks;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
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
        assertEquals(InteractionResult.CONSUME, level.getBlockState(POS).useWithoutItem(level, player, hit));
        assertEquals(RenderShape.MODEL, level.getBlockState(POS).getRenderShape());
        return player.containerMenu;
    }

    /** Takes the output the way a player does: click it, then put it in the inventory. */
    private static ItemStack takeOutput(AbstractContainerMenu menu, int slot, ServerPlayer player) {
        menu.clicked(slot, 0, ClickType.PICKUP, player);
        ItemStack taken = menu.getCarried();
        menu.setCarried(ItemStack.EMPTY);
        return taken;
    }

    @Test
    void customLoomBlockOpensMenuAndTheOutputTakesCutAndCanvasInEitherOrder() {
        ServerPlayer player = new ServerPlayer(new ServerLevel());
        CustomLoomMenu menu = assertInstanceOf(CustomLoomMenu.class, open(ModBlocks.CUSTOM_LOOM.get(), player));
        // The client menu is built from the position the block wrote.
        CustomLoomMenu client = ModMenuTypes.CUSTOM_LOOM_MENU.get().create(menu.containerId, player.getInventory(), player.lastMenuData);
        assertTrue(client.stillValid(player));

        ItemStack banner = new ItemStack(Items.RED_BANNER);
        banner.set(ModDataComponents.BANNER_CUT.get(), BannerCut.CHEVRON);
        menu.getSlot(0).set(banner);
        assertEquals(BannerCut.CHEVRON, menu.getSelectedCut());

        CanvasData canvas = CanvasData.createEmptyWithColor(1, 0xFF0000FF);
        menu.updateOutputCanvas(canvas);
        menu.setSelectedCut(BannerCut.PENNANT);
        ItemStack out = menu.getSlot(1).getItem();
        assertEquals(BannerCut.PENNANT, out.get(ModDataComponents.BANNER_CUT.get()));
        assertEquals(canvas, out.get(ModDataComponents.CANVAS_DATA.get()));
        assertEquals(1, (int) out.get(ModDataComponents.BANNER_RESOLUTION.get()));

        client.getSlot(0).set(new ItemStack(Items.BLUE_BANNER));
        assertEquals(BannerCut.RECTANGLE, client.getSelectedCut());
        client.setSelectedCut(BannerCut.SCALLOP);
        client.updateOutputCanvas(canvas);
        assertEquals(BannerCut.SCALLOP, client.getSlot(1).getItem().get(ModDataComponents.BANNER_CUT.get()));
        assertEquals(canvas, client.getSlot(1).getItem().get(ModDataComponents.CANVAS_DATA.get()));

        ItemStack taken = takeOutput(menu, 1, player);
        assertEquals(BannerCut.PENNANT, taken.get(ModDataComponents.BANNER_CUT.get()));
        assertTrue(menu.getFrontBanner().isEmpty());
        assertTrue(menu.getSlot(1).getItem().isEmpty());
    }

    @Test
    void patternProviderOutputsANamedCustomPatternAndUsesUpThePattern() {
        ServerPlayer player = new ServerPlayer(new ServerLevel());
        PatternProviderMenu menu = assertInstanceOf(PatternProviderMenu.class, open(ModBlocks.PATTERN_PROVIDER.get(), player));
        assertFalse(menu.getSlot(0).mayPlace(new ItemStack(Items.PAPER)));
        ItemStack empty = new ItemStack(ModItems.EMPTY_PATTERN.get(), 2);
        empty.set(ModDataComponents.BANNER_RESOLUTION.get(), 2);
        menu.getSlot(0).set(empty);

        PatternData data = new PatternData("Rose", 60, 120, new int[60 * 120]);
        menu.updateOutputPattern(data);
        ItemStack taken = takeOutput(menu, 2, player);
        assertTrue(taken.is(ModItems.CUSTOM_PATTERN.get()));
        assertEquals(data, taken.get(ModDataComponents.PATTERN_DATA.get()));
        assertEquals("Rose", taken.get(DataComponents.CUSTOM_NAME).getString());
        assertEquals(2, (int) taken.get(ModDataComponents.BANNER_RESOLUTION.get()));
        assertEquals(1, menu.getSlot(0).getItem().getCount());

        // Closing the menu gives the rest of the input back.
        player.closeContainer();
        assertEquals(1, player.getInventory().getItem(0).getCount());
    }

    @Test
    void imagineLoomWorksOnTheInputsCanvas() {
        ServerPlayer player = new ServerPlayer(new ServerLevel());
        ImagineLoomMenu menu = assertInstanceOf(ImagineLoomMenu.class, open(ModBlocks.IMAGINE_LOOM.get(), player));
        assertNull(menu.getActiveCanvas());
        assertEquals(18, menu.getSlot(1).x);
        assertEquals(187, menu.getSlot(2 + 27).y);

        menu.getSlot(0).set(new ItemStack(TestRegistries.redFlag));
        CanvasData blank = menu.getActiveCanvas();
        assertEquals(40, blank.width());
        assertEquals(20, blank.height());

        CanvasData image = CanvasData.createEmptyWithColor(1, 0xFF00FF00);
        menu.updateActiveCanvas(image);
        assertEquals(image, menu.getActiveCanvas());
        ItemStack out = takeOutput(menu, 1, player);
        assertTrue(out.is(TestRegistries.redFlag));
        assertEquals(image, out.get(ModDataComponents.CANVAS_DATA.get()));
        assertEquals(1, (int) out.get(ModDataComponents.BANNER_RESOLUTION.get()));
        assertNull(menu.getActiveCanvas());
    }

    @Test
    void shiftClickRoutesEachItemToTheInputThatTakesItAndTheOutputToTheInventory() {
        ServerPlayer player = new ServerPlayer(new ServerLevel());
        PatternProviderMenu menu = assertInstanceOf(PatternProviderMenu.class, open(ModBlocks.PATTERN_PROVIDER.get(), player));
        // Hotbar slot k is menu slot 3 + 27 + k: after the two inputs, the output and the inventory rows.
        player.getInventory().setItem(0, new ItemStack(Items.RED_BANNER));
        player.getInventory().setItem(1, new ItemStack(ModItems.EMPTY_PATTERN.get()));
        player.getInventory().setItem(2, new ItemStack(Items.PAPER));
        menu.clicked(30, 0, ClickType.QUICK_MOVE, player);
        menu.clicked(31, 0, ClickType.QUICK_MOVE, player);
        menu.clicked(32, 0, ClickType.QUICK_MOVE, player);
        assertTrue(menu.getSlot(1).getItem().is(Items.RED_BANNER));
        assertTrue(menu.getSlot(0).getItem().is(ModItems.EMPTY_PATTERN.get()));
        assertTrue(player.getInventory().getItem(2).is(Items.PAPER));

        menu.updateOutputPattern(new PatternData("Rose", 20, 40, new int[20 * 40]));
        menu.clicked(2, 0, ClickType.QUICK_MOVE, player);
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertTrue(menu.getSlot(2).getItem().isEmpty());
        assertTrue(player.getInventory().getItem(8).is(ModItems.CUSTOM_PATTERN.get()));
    }
}
