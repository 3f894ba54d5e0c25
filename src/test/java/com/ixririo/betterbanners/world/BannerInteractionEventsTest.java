/*
 * Posts right-click events on the game bus against one banner position and checks how the banner
 * reacts to glow ink, paper and empty patterns, shears, redstone and wool. A cancelled event means
 * the interaction was taken; an uncancelled one leaves the click to the game. Results are read
 * from three places kept in step: the level's store in BannerWorldDataManager, the block entity's
 * components and the renderer's client cache.
 */
package com.ixririo.betterbanners.world;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.client.CustomBanner3DRenderer;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.component.TriptychData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** W1: right-clicking a placed banner, as the game posts it on the game bus. */
class BannerInteractionEventsTest {
    private static final BlockPos POS = new BlockPos(2, 64, 7);
    /**
     * Backing map for saved level data; each test instance has its own, and a second ServerLevel
     * built on it sees what the first one saved.
     */
    private final Map<String, CompoundTag> savedData = new HashMap<>();
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeAll
    static void boot() {
        TestRegistries.register();
    }

    @BeforeEach
    void join() {
        level = new ServerLevel(savedData);
        player = new ServerPlayer(level);
        PacketDistributor.connectedPlayer = player;
        CustomBanner3DRenderer.clear();
    }

    @AfterEach
    void leave() {
        PacketDistributor.connectedPlayer = null;
    }

    private BlockEntity place(Block banner, CanvasData canvas) {
        level.setBlock(POS, banner.defaultBlockState(), 3);
        BlockEntity be = level.getBlockEntity(POS);
        // With no canvas the block entity carries no CANVAS_DATA component, the case the glow,
        // paper and shears tests rely on.
        if (canvas != null) be.setComponents(DataComponentMap.builder().set(ModDataComponents.CANVAS_DATA.get(), canvas).build());
        return be;
    }

    private PlayerInteractEvent.RightClickBlock click(ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, POS,
                new BlockHitResult(new Vec3(2.5, 64.5, 7.9), Direction.SOUTH, POS, false));
        // The event is returned after posting, so tests can read whether a handler cancelled it
        // and with what result.
        NeoForge.EVENT_BUS.post(event);
        return event;
    }

    private CanvasData stored() {
        return BannerWorldDataManager.get(level).getBanner(POS);
    }

    @Test
    void glowInkMakesABannerGlowStoresItSyncsItAndUsesTheSac() {
        place(Blocks.RED_WALL_BANNER, null);
        ItemStack ink = new ItemStack(Items.GLOW_INK_SAC, 2);
        PlayerInteractEvent.RightClickBlock event = click(ink);

        assertTrue(event.isCanceled());
        // The handler cancels with CONSUME and uses one of the two sacs.
        assertEquals(InteractionResult.CONSUME, event.getCancellationResult());
        assertEquals(1, ink.getCount());
        assertTrue(stored().glowing());
        // A banner with no canvas gets a tier 0 one in its own colour.
        assertEquals(0xFF000000 | net.minecraft.world.item.DyeColor.RED.getTextureDiffuseColor(), stored().pixels()[0]);
        assertEquals(stored(), CustomBanner3DRenderer.getBannerData(POS));

        // An already glowing banner takes no more ink.
        assertFalse(click(ink).isCanceled());
        assertEquals(1, ink.getCount());

        // The comparator and the drop read the block entity's canvas.
        BlockState state = level.getBlockState(POS);
        BlockEntity be = level.getBlockEntity(POS);
        // 15 is the glowing reading; the drop is built from the block entity captured before
        // removal.
        assertEquals(15, state.getAnalogOutputSignal(level, POS));
        level.removeBlock(POS, false);
        state.getBlock().playerDestroy(level, player, POS, state, be, ItemStack.EMPTY);
        ItemStack drop = level.getEntitiesOfClass(ItemEntity.class, new AABB(POS)).get(0).getItem();
        assertTrue(drop.get(ModDataComponents.CANVAS_DATA.get()).glowing());
    }

    @Test
    void theStoreIsSavedWithTheLevelAndReadBackWhenItLoads() {
        place(Blocks.RED_WALL_BANNER, null);
        click(new ItemStack(Items.GLOW_INK_SAC));
        CanvasData glowing = stored();

        // Saving writes into savedData; the reopened level shares that map and finds the glowing
        // canvas at POS but nothing above it.
        level.getDataStorage().save();
        ServerLevel reopened = new ServerLevel(savedData);
        assertEquals(glowing, BannerWorldDataManager.get(reopened).getBanner(POS));
        assertNull(BannerWorldDataManager.get(reopened).getBanner(POS.above()));
    }

    @Test
    void paperCopiesTheArtworkIntoACustomPatternInTheInventory() {
        CanvasData canvas = CanvasData.createEmptyWithColor(1, 0xFF00AA00);
        place(Blocks.BLUE_BANNER, canvas);
        ItemStack paper = new ItemStack(Items.PAPER, 3);
        // A banner with a canvas takes the paper: one of the three is used and the copy is
        // expected in inventory slot 1.
        assertTrue(click(paper).isCanceled());

        assertEquals(2, paper.getCount());
        ItemStack copied = player.getInventory().getItem(1);
        assertTrue(copied.is(ModItems.CUSTOM_PATTERN.get()));
        PatternData pattern = copied.get(ModDataComponents.PATTERN_DATA.get());
        assertEquals(canvas.width(), pattern.width());
        assertArrayEquals(canvas.pixels(), pattern.pixels());
    }

    @Test
    void theCanvasStoredForTheLevelWinsOverTheBlockEntitysOwn() {
        place(Blocks.RED_BANNER, CanvasData.createEmptyWithColor(0, 0xFFFF0000));
        BannerWorldDataManager.get(level).setBanner(POS, CanvasData.createEmptyWithColor(0, 0xFF0000FF));
        click(new ItemStack(Items.PAPER, 2));
        // The store held blue while the block entity held red; the copy comes out blue.
        assertEquals(0xFF0000FF, player.getInventory().getItem(1).get(ModDataComponents.PATTERN_DATA.get()).pixels()[0]);
    }

    @Test
    void aCreativePlayerKeepsTheEmptyPatternAndABannerWithoutCanvasIsLeftAlone() {
        player.getAbilities().instabuild = true;
        place(Blocks.BLUE_BANNER, CanvasData.createEmptyWithColor(0, 0xFF0000FF));
        ItemStack empty = new ItemStack(ModItems.EMPTY_PATTERN.get());
        assertTrue(click(empty).isCanceled());
        // The creative player still gets a custom pattern but keeps the empty one.
        assertEquals(1, empty.getCount());
        assertTrue(player.getInventory().getItem(1).is(ModItems.CUSTOM_PATTERN.get()));

        place(Blocks.WHITE_BANNER, null);
        // Paper on a banner with no canvas is not taken, so the event stays uncancelled.
        assertFalse(click(new ItemStack(Items.PAPER)).isCanceled());
    }

    @Test
    void shearsToggleTapestryOnWallBannersOnly() {
        place(Blocks.GREEN_BANNER, null);
        // On a standing banner shears are ignored and no canvas is created.
        assertFalse(click(new ItemStack(Items.SHEARS)).isCanceled());
        assertNull(stored());

        level.setBlock(POS, Blocks.AIR.defaultBlockState(), 3);
        place(Blocks.GREEN_WALL_BANNER, null);
        ItemStack shears = new ItemStack(Items.SHEARS);
        // On a wall banner a canvas is created even without one, with the tapestry flag set in the
        // store, the block entity and the renderer cache alike.
        assertTrue(click(shears).isCanceled());
        assertTrue(stored().isTapestry());
        assertTrue(level.getBlockEntity(POS).components().get(ModDataComponents.CANVAS_DATA.get()).isTapestry());
        assertTrue(CustomBanner3DRenderer.getBannerData(POS).isTapestry());
        click(shears);
        assertFalse(stored().isTapestry());
        // The second click turns tapestry off again; the shears stack stays at one.
        assertEquals(1, shears.getCount());
    }

    @Test
    void redstoneCyclesTheModeThroughAllFourAndBackToZero() {
        BlockEntity be = place(Blocks.RED_BANNER, CanvasData.createEmptyWithColor(0, 0xFFFF0000));
        ItemStack dust = new ItemStack(Items.REDSTONE, 4);
        int[] seen = new int[4];
        for (int i = 0; i < 4; i++) {
            click(i % 2 == 0 ? dust : new ItemStack(Items.REDSTONE_TORCH));
            seen[i] = stored().redstoneMode();
        }
        // Dust and torch alternate, and each step advances the mode by one: 1, 2, 3, then wrapping
        // to 0.
        assertArrayEquals(new int[] {1, 2, 3, 0}, seen);
        // After the wrap the block entity and the renderer cache also hold mode 0.
        assertEquals(0, be.components().get(ModDataComponents.CANVAS_DATA.get()).redstoneMode());
        assertEquals(0, CustomBanner3DRenderer.getBannerData(POS).redstoneMode());
        // Redstone is a tool here: none is used.
        assertEquals(4, dust.getCount());
    }

    @Test
    void woolWidensATriptychUpToThree() {
        BlockEntity be = place(Blocks.RED_BANNER, null);
        // A side width of 2 lets one wool reach the limit of 3.
        TriptychData triptych = new TriptychData(Optional.empty(), Optional.empty(), Optional.empty(),
                BannerCut.SWALLOWTAIL, BannerCut.ROUNDED_SHIELD, BannerCut.SWALLOWTAIL, 0, 2);
        be.setComponents(DataComponentMap.builder().set(ModDataComponents.TRIPTYCH_DATA.get(), triptych).build());
        ItemStack wool = new ItemStack(Items.WHITE_WOOL, 2);

        assertTrue(click(wool).isCanceled());
        assertEquals(3, be.components().get(ModDataComponents.TRIPTYCH_DATA.get()).sideWidth());
        assertEquals(1, wool.getCount());

        // At 3 the wool is refused: the event is not cancelled and the stack keeps its one item.
        assertFalse(click(wool).isCanceled());
        assertEquals(1, wool.getCount());
    }
}
