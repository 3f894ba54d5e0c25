/*
 * Drives the custom painting item and entity in a ServerLevel built by the test. Each test hangs a
 * painting by calling the item's useOn against the NORTH face of WALL, then finds the entity by
 * searching the AROUND box. The tests check the size taken from the canvas tier, refusal on floor
 * and ceiling faces, glow ink, what gets dropped, and that a save and load keeps the canvas, size,
 * facing and position.
 */
package com.ixririo.betterbanners.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModEntities;
import com.ixririo.betterbanners.init.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** W6: the custom painting item hangs a painting sized from its canvas, which keeps that canvas. */
class CustomPaintingTest {
    /**
     * WALL is the clicked block, and AROUND is a 16-block box centred on it that holds both the
     * hung painting and any dropped items.
     */
    private static final BlockPos WALL = new BlockPos(0, 64, 0);
    private static final AABB AROUND = new AABB(-8, 56, -8, 8, 72, 8);
    /**
     * Instance fields, so JUnit's default of one instance per test method gives each test a fresh
     * level with no entities from other tests.
     */
    private final ServerLevel level = new ServerLevel();
    private final ServerPlayer player = new ServerPlayer(level);

    @BeforeAll
    static void boot() {
        TestRegistries.register();
    }

    private InteractionResult useOn(ItemStack stack, Direction face) {
        // The stack is also placed in the main hand so the player holds the same stack the context
        // names.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, WALL, face));
    }

    private CustomPaintingEntity hang(CanvasData canvas) {
        ItemStack stack = new ItemStack(ModItems.CUSTOM_PAINTING.get());
        stack.set(ModDataComponents.CANVAS_DATA.get(), canvas);
        // A successful hang returns CONSUME and uses up the single item; get(0) below relies on
        // the hang having added a painting inside AROUND.
        assertEquals(InteractionResult.CONSUME, useOn(stack, Direction.NORTH));
        assertTrue(stack.isEmpty());
        return level.getEntitiesOfClass(CustomPaintingEntity.class, AROUND).get(0);
    }

    @Test
    void placedOnAWallItHangsSizedFromItsCanvas() {
        CanvasData canvas = CanvasData.createEmptyWithColor(105, 0xFF336699);
        CustomPaintingEntity painting = hang(canvas);
        // Tier 105 is 96x64 pixels in the data model tests, and it hangs 3 blocks wide by 2 high,
        // which is 32 pixels per block.
        assertEquals(3, painting.getBlocksWidth());
        assertEquals(2, painting.getBlocksHeight());
        assertEquals(Direction.NORTH, painting.getDirection());
        assertEquals(canvas, painting.getCanvasData());
        // The bounding box is 2.0 tall, the same as the block height.
        assertEquals(2.0, painting.getBoundingBox().maxY - painting.getBoundingBox().minY, 1e-9);
    }

    @Test
    void aFloorOrCeilingClickPlacesNothing() {
        ItemStack stack = new ItemStack(ModItems.CUSTOM_PAINTING.get());
        assertEquals(InteractionResult.FAIL, useOn(stack, Direction.UP));
        assertEquals(InteractionResult.FAIL, useOn(stack, Direction.DOWN));
        // Both refused clicks leave the count at 1, so a failed placement uses up nothing.
        assertEquals(1, stack.getCount());
        assertTrue(level.getEntitiesOfClass(CustomPaintingEntity.class, AROUND).isEmpty());
    }

    @Test
    void glowInkMakesItGlowOnce() {
        CustomPaintingEntity painting = hang(CanvasData.createEmptyWithColor(101, 0xFF000000));
        ItemStack ink = new ItemStack(Items.GLOW_INK_SAC, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, ink);
        // The first use takes one of the two sacs and turns on glowing on the entity's canvas.
        assertEquals(InteractionResult.CONSUME, painting.interact(player, InteractionHand.MAIN_HAND));
        assertTrue(painting.getCanvasData().glowing());
        assertEquals(1, ink.getCount());
        // A canvas that is already glowing gives PASS and keeps the last sac.
        assertEquals(InteractionResult.PASS, painting.interact(player, InteractionHand.MAIN_HAND));
        assertEquals(1, ink.getCount());
    }

    @Test
    void brokenItDropsTheItemWithItsCanvasExceptForACreativeBreaker() {
        CanvasData canvas = CanvasData.createEmptyWithColor(104, 0xFFCC0000);
        CustomPaintingEntity painting = hang(canvas);
        // Broken by a survival player, exactly one item drops: the custom painting with the same
        // canvas the entity held.
        painting.dropItem(player);
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, AROUND);
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(ModItems.CUSTOM_PAINTING.get()));
        assertEquals(canvas, drops.get(0).getItem().get(ModDataComponents.CANVAS_DATA.get()));

        // With instabuild on, the second break adds no item, so the drop count stays at 1.
        player.getAbilities().instabuild = true;
        painting.dropItem(player);
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, AROUND).size());
    }

    @Test
    void savedAndLoadedItKeepsCanvasSizeAndFacing() {
        CanvasData canvas = CanvasData.createEmptyWithColor(107, 0xFF00CC00).withGlowing(true);
        CustomPaintingEntity painting = hang(canvas);
        // saveWithoutId writes the tag without the entity type id, so the test loads it into an
        // entity created from the registered type.
        CompoundTag tag = painting.saveWithoutId(new CompoundTag());

        CustomPaintingEntity loaded = ModEntities.CUSTOM_PAINTING.get().create(level);
        loaded.load(tag);
        assertEquals(canvas, loaded.getCanvasData());
        assertEquals(4, loaded.getBlocksWidth());
        assertEquals(2, loaded.getBlocksHeight());
        assertEquals(Direction.NORTH, loaded.getDirection());
        // Matching minX and x position shows that placement on the wall survives loading, not only
        // the canvas and block size.
        assertEquals(painting.getBoundingBox().minX, loaded.getBoundingBox().minX, 1e-9);
        assertEquals(painting.position().x, loaded.position().x, 1e-9);
    }
}
