/*
 * Drives a red banner through a server level. It covers placing it from a held item, breaking it
 * as a survival player, pick-block, the chunk update tag, the comparator output and clicks with
 * wood and wool. Each test gets a fresh level and player and an emptied renderer cache, so
 * BannerWorldDataManager and CustomBanner3DRenderer report only what that test placed. Tests then
 * inspect the level's store, the block entity's components and the dropped stacks.
 */
package com.ixririo.betterbanners.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.client.CustomBanner3DRenderer;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.TriptychData;
import com.ixririo.betterbanners.init.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** W2: the canvas follows a banner from the item into the world and back (BlockMixin, AbstractBannerBlockMixin, BannerBlockEntityMixin). */
class BannerBlockMixinsTest {
    /**
     * Every helper acts on this one position; the banner stands on top of the block below it.
     */
    private static final BlockPos POS = new BlockPos(4, 64, -2);
    /**
     * The first argument is the resolution: pick-block later reports 1 for this canvas.
     */
    private static final CanvasData CANVAS = CanvasData.createEmptyWithColor(1, 0xFF3366CC);
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeAll
    static void boot() {
        // Registries are set up once for the class, before any item or component lookup below.
        TestRegistries.register();
    }

    @BeforeEach
    void join() {
        level = new ServerLevel();
        player = new ServerPlayer(level);
        // Set for each test and reset to null in leave, so no later test runs with a player from
        // an earlier level.
        PacketDistributor.connectedPlayer = player;
        // The renderer's cache is reached statically and outlives a test, so it is emptied before
        // each one.
        CustomBanner3DRenderer.clear();
    }

    @AfterEach
    void leave() {
        PacketDistributor.connectedPlayer = null;
    }

    private static ItemStack bannerWith(CanvasData canvas, TriptychData triptych) {
        ItemStack stack = new ItemStack(Items.RED_BANNER);
        stack.set(ModDataComponents.CANVAS_DATA.get(), canvas);
        stack.set(ModDataComponents.TRIPTYCH_DATA.get(), triptych);
        return stack;
    }

    /** Uses the banner on the top of the block under POS, as the game uses a held block item. */
    private BannerBlockEntity place(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Clicking the UP face of POS.below() puts the banner at POS, which is why the block
        // entity is read there.
        stack.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, POS.below(), Direction.UP));
        return (BannerBlockEntity) level.getBlockEntity(POS);
    }

    /** As the server breaks a block for a survival player: removed first, then playerDestroy with its block entity. */
    private List<ItemStack> breakIt() {
        BlockState state = level.getBlockState(POS);
        // The block entity is read before removeBlock, since the level no longer holds it once the
        // block is gone, yet playerDestroy needs it to build the drop.
        BlockEntity blockEntity = level.getBlockEntity(POS);
        level.removeBlock(POS, false);
        state.getBlock().playerDestroy(level, player, POS, state, blockEntity, ItemStack.EMPTY);
        // Drops are collected from the item entities inside POS's one-block box, in the order the
        // level returns them.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(POS)).stream().map(ItemEntity::getItem).toList();
    }

    private ItemInteractionResult use(ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The hit point lies inside POS on its south face; the result is what tests compare with
        // CONSUME or PASS_TO_DEFAULT_BLOCK_INTERACTION.
        return level.getBlockState(POS).useItemOn(held, level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(4.5, 64.5, -1.5), Direction.SOUTH, POS, false));
    }

    private TriptychData triptych() {
        // Null when the block entity carries no triptych, as on a plain banner.
        return level.getBlockEntity(POS).components().get(ModDataComponents.TRIPTYCH_DATA.get());
    }

    @Test
    void placingABannerWithACanvasStoresItForTheLevelAndSyncsItToTheClient() {
        place(bannerWith(CANVAS, null));
        // The same canvas is expected both in the level's store and in the renderer's client
        // cache.
        assertEquals(CANVAS, BannerWorldDataManager.get(level).getBanner(POS));
        assertEquals(CANVAS, CustomBanner3DRenderer.getBannerData(POS));
    }

    /** The refund takes the upgrades back: the dropped triptych is at spacing 0 and width 0, so breaking it again refunds nothing. */
    @Test
    void breakingDropsTheBannerWithItsComponentsAndRefundsATriptychsSticksAndWoolOnce() {
        ItemStack stack = bannerWith(CANVAS, new TriptychData(CANVAS, CANVAS, CANVAS).withSpacing(2).withSideWidth(3));
        stack.set(ModDataComponents.BANNER_CUT.get(), BannerCut.SWALLOWTAIL);
        // Copied before placing, so it keeps the canvas and SWALLOWTAIL cut while only the
        // triptych is swapped out.
        ItemStack expected = stack.copy();
        expected.set(ModDataComponents.TRIPTYCH_DATA.get(), new TriptychData(CANVAS, CANVAS, CANVAS));
        place(stack);

        List<ItemStack> drops = breakIt();
        assertEquals(3, drops.size());
        assertTrue(ItemStack.matches(expected, drops.get(0)));
        // Spacing 2 comes back as 2 sticks and side width 3 as 3 white wool, in that order after
        // the banner.
        assertTrue(ItemStack.matches(new ItemStack(Items.STICK, 2), drops.get(1)));
        assertTrue(ItemStack.matches(new ItemStack(Items.WHITE_WOOL, 3), drops.get(2)));

        // The first drops are removed so the second breakIt collects only what the second break
        // produces.
        level.getEntitiesOfClass(ItemEntity.class, new AABB(POS)).forEach(level::removeEntity);
        place(drops.get(0));
        List<ItemStack> again = breakIt();
        assertEquals(1, again.size());
        assertTrue(ItemStack.matches(expected, again.get(0)));
    }

    @Test
    void aPlainBannerPlacedWhereAPaintedOneWasBrokenIsPlain() {
        place(bannerWith(CANVAS, null));
        breakIt();
        level.getEntitiesOfClass(ItemEntity.class, new AABB(POS)).forEach(level::removeEntity);
        place(new ItemStack(Items.RED_BANNER));
        // Nothing of the broken banner's canvas remains at POS: not in the store, the renderer
        // cache, pick-block or the new drop.
        assertNull(BannerWorldDataManager.get(level).getBanner(POS));
        assertNull(CustomBanner3DRenderer.getBannerData(POS));
        BlockState state = level.getBlockState(POS);
        assertNull(state.getBlock().getCloneItemStack(level, POS, state).get(ModDataComponents.CANVAS_DATA.get()));
        assertNull(breakIt().get(0).get(ModDataComponents.CANVAS_DATA.get()));
    }

    private static final CanvasData BACK = CanvasData.createEmptyWithColor(2, 0xFF000000);
    private static final TriptychData TRIPTYCH = new TriptychData(CANVAS, null, CANVAS);

    private static ItemStack bannerWithAll() {
        ItemStack stack = bannerWith(CANVAS, TRIPTYCH);
        stack.set(ModDataComponents.BACK_CANVAS_DATA.get(), BACK);
        stack.set(ModDataComponents.BANNER_CUT.get(), BannerCut.CHEVRON);
        return stack;
    }

    private static void assertCarriesAll(ItemStack picked) {
        assertTrue(picked.is(Items.RED_BANNER));
        assertEquals(CANVAS, picked.get(ModDataComponents.CANVAS_DATA.get()));
        assertEquals(1, picked.get(ModDataComponents.BANNER_RESOLUTION.get()));
        assertEquals(BACK, picked.get(ModDataComponents.BACK_CANVAS_DATA.get()));
        assertEquals(BannerCut.CHEVRON, picked.get(ModDataComponents.BANNER_CUT.get()));
        assertEquals(TRIPTYCH, picked.get(ModDataComponents.TRIPTYCH_DATA.get()));
    }

    @Test
    void pickBlockOnTheServerGivesTheCanvasCutBackCanvasAndTriptych() {
        place(bannerWithAll());
        BlockState state = level.getBlockState(POS);
        assertCarriesAll(state.getBlock().getCloneItemStack(level, POS, state));
    }

    @Test
    void theChunkUpdateTagLeavesOutTheCanvasesAndKeepsTheRest() {
        ItemStack stack = bannerWith(CANVAS, null);
        stack.set(ModDataComponents.BACK_CANVAS_DATA.get(), CANVAS);
        stack.set(ModDataComponents.BANNER_CUT.get(), BannerCut.CHEVRON);
        BannerBlockEntity banner = place(stack);

        // The update tag's components compound is keyed by component id; both canvases are
        // expected to be absent while the cut is kept.
        CompoundTag components = banner.getUpdateTag(player.registryAccess()).getCompound("components");
        assertFalse(components.contains("betterbanners:canvas_data"));
        assertFalse(components.contains("betterbanners:back_canvas_data"));
        assertTrue(components.contains("betterbanners:banner_cut"));
    }

    @Test
    void aComparatorReadsTheFramePlusOneFifteenForGlowingOneForAStillCanvasAndZeroWithout() {
        place(new ItemStack(Items.RED_BANNER));
        BlockState state = level.getBlockState(POS);
        assertTrue(state.hasAnalogOutputSignal());
        assertEquals(0, state.getAnalogOutputSignal(level, POS));

        // Clearing POS before each place lets useOn put the next banner there; the signal is read
        // from whatever banner is at POS now.
        level.removeBlock(POS, false);
        place(bannerWith(CANVAS, null));
        assertEquals(1, state.getAnalogOutputSignal(level, POS));

        level.removeBlock(POS, false);
        place(bannerWith(CANVAS.withGlowing(true), null));
        assertEquals(15, state.getAnalogOutputSignal(level, POS));

        // Three frames of 5 ticks: tick 12 shows frame 2.
        level.removeBlock(POS, false);
        // The pixel array holds three frames of 16 * 32 pixels; integer 12 / 5 = 2 selects frame
        // 2, and adding one reads 3.
        place(bannerWith(new CanvasData(0, 16, 32, new int[16 * 32 * 3], true, 3), null));
        level.setGameTime(12);
        assertEquals(3, state.getAnalogOutputSignal(level, POS));
    }

    @Test
    void woodRaisesATriptychsSpacingAndWoolItsSideWidthUpToThree() {
        place(bannerWith(CANVAS, new TriptychData(CANVAS, CANVAS, CANVAS).withSideWidth(2)));
        ItemStack sticks = new ItemStack(Items.STICK, 5);
        // Sticks, log and planks each raise spacing by one, from 0 to 3, and lime wool raises side
        // width from 2 to 3, so the wool colour does not matter.
        assertEquals(ItemInteractionResult.CONSUME, use(sticks));
        assertEquals(ItemInteractionResult.CONSUME, use(new ItemStack(Items.OAK_LOG)));
        assertEquals(ItemInteractionResult.CONSUME, use(new ItemStack(Items.OAK_PLANKS)));
        assertEquals(ItemInteractionResult.CONSUME, use(new ItemStack(Items.LIME_WOOL)));
        assertEquals(3, triptych().spacing());
        assertEquals(3, triptych().sideWidth());
        // Only one of the five sticks was used.
        assertEquals(4, sticks.getCount());
        // The other components stay.
        assertEquals(CANVAS, level.getBlockEntity(POS).components().get(ModDataComponents.CANVAS_DATA.get()));
    }

    @Test
    void atThreeOrOnAPlainBannerTheClickGoesToTheGameAndACreativePlayerKeepsTheItem() {
        place(bannerWith(CANVAS, new TriptychData(CANVAS, CANVAS, CANVAS).withSpacing(3).withSideWidth(3)));
        ItemStack sticks = new ItemStack(Items.STICK, 5);
        // At spacing and width 3 neither item is taken: the click goes to the default interaction
        // and no stick is used.
        assertEquals(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION, use(sticks));
        assertEquals(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION, use(new ItemStack(Items.WHITE_WOOL)));
        assertEquals(5, sticks.getCount());

        level.removeBlock(POS, false);
        place(new ItemStack(Items.RED_BANNER));
        assertEquals(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION, use(sticks));
        assertNull(triptych());

        level.removeBlock(POS, false);
        place(bannerWith(CANVAS, new TriptychData(CANVAS, CANVAS, CANVAS)));
        player.getAbilities().instabuild = true;
        // In creative the spacing still rises from 0 to 1, but the stack stays at 5.
        assertEquals(ItemInteractionResult.CONSUME, use(sticks));
        assertEquals(1, triptych().spacing());
        assertEquals(5, sticks.getCount());
    }

    @Test
    void pickBlockTakesTheLevelsStoredCanvasFirst() {
        place(bannerWith(CANVAS, null));
        CanvasData stored = CanvasData.createEmptyWithColor(0, 0xFFFFFFFF);
        // Overwriting the store after placing makes the store and the block entity's component
        // disagree.
        BannerWorldDataManager.get(level).setBanner(POS, stored);
        BlockState state = level.getBlockState(POS);
        ItemStack picked = state.getBlock().getCloneItemStack(level, POS, state);
        assertEquals(stored, picked.get(ModDataComponents.CANVAS_DATA.get()));
        // Resolution follows the stored canvas, made with 0, not the placed CANVAS's 1.
        assertEquals(0, picked.get(ModDataComponents.BANNER_RESOLUTION.get()));
    }
}
