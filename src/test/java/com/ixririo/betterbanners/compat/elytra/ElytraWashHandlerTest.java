/*
 * Posts the game's right-click and entity-tick events on the NeoForge bus and checks that a water
 * bottle strips the canvas and cut components from an elytra. Washing happens either in the
 * player's hands or when a water bottle item lies near an elytra on the ground. customElytra
 * builds a fresh elytra carrying both components for each case. The ground tests show that washing
 * runs only on some ticks and only within a set distance, and that a used bottle becomes a glass
 * bottle except for a creative player.
 */
package com.ixririo.betterbanners.compat.elytra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** W4: water washes the canvas and cut off an elytra, in the hands or on the ground. */
class ElytraWashHandlerTest {
    /**
     * A new level for each test instance, so dropped items from one test are not found by the
     * next.
     */
    private final ServerLevel level = new ServerLevel();

    @BeforeAll
    static void boot() {
        TestRegistries.register();
    }

    /**
     * Carries both a canvas and a chevron cut, the two components that washing removes.
     */
    private static ItemStack customElytra() {
        ItemStack elytra = new ItemStack(Items.ELYTRA);
        elytra.set(ModDataComponents.CANVAS_DATA.get(), CanvasData.createEmptyWithColor(0, 0xFFFF00FF));
        elytra.set(ModDataComponents.BANNER_CUT.get(), BannerCut.CHEVRON);
        return elytra;
    }

    private static ItemStack bottle(Holder<Potion> potion, int count) {
        ItemStack bottle = new ItemStack(Items.POTION, count);
        bottle.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return bottle;
    }

    private ItemEntity drop(ItemStack stack, double x) {
        ItemEntity entity = new ItemEntity(level, x, 64, 0, stack);
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * The bottle is in the main hand and the elytra in the off hand; the event names the bottle's
     * hand.
     */
    @Test
    void inTheHandsTheElytraIsWashedAndTheLastBottleBecomesAGlassBottle() {
        ServerPlayer player = new ServerPlayer(level);
        ItemStack elytra = customElytra();
        player.setItemInHand(InteractionHand.MAIN_HAND, bottle(Potions.WATER, 1));
        player.setItemInHand(InteractionHand.OFF_HAND, elytra);
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        NeoForge.EVENT_BUS.post(event);

        // The handler cancels the event when it washes, so the bottle's normal use does not go
        // ahead.
        assertTrue(event.isCanceled());
        assertFalse(ElytraWashHandler.isCustomElytra(elytra));
        assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE));
    }

    @Test
    void aCreativePlayerKeepsTheBottleAndAnotherPotionWashesNothing() {
        ServerPlayer player = new ServerPlayer(level);
        // instabuild makes the player creative, so the bottle should be kept.
        player.getAbilities().instabuild = true;
        ItemStack water = bottle(Potions.WATER, 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, customElytra());
        player.setItemInHand(InteractionHand.OFF_HAND, water);
        // This time the hands are reversed: the elytra in the main hand and the bottle in the off
        // hand.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.OFF_HAND));
        assertFalse(ElytraWashHandler.isCustomElytra(player.getMainHandItem()));
        assertEquals(1, water.getCount());
        assertTrue(water.is(Items.POTION));

        ItemStack elytra = customElytra();
        player.setItemInHand(InteractionHand.MAIN_HAND, elytra);
        // Any potion other than water does nothing, and the event is left uncancelled.
        player.setItemInHand(InteractionHand.OFF_HAND, bottle(Holder.direct(new Potion("awkward")), 1));
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        NeoForge.EVENT_BUS.post(event);
        assertFalse(event.isCanceled());
        assertTrue(ElytraWashHandler.isCustomElytra(elytra));
    }

    @Test
    void onTheGroundANearbyWaterBottleWashesTheElytraAndLeavesAGlassBottle() {
        ItemEntity elytra = drop(customElytra(), 0.5);
        // A stack of two water bottles: one is used and one stays, and the glass bottle is dropped
        // as a separate item.
        ItemEntity water = drop(bottle(Potions.WATER, 2), 1.5);
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(elytra));

        assertFalse(ElytraWashHandler.isCustomElytra(elytra.getItem()));
        assertTrue(elytra.getItem().is(Items.ELYTRA));
        assertEquals(1, water.getItem().getCount());
        List<ItemEntity> glass = level.getEntitiesOfClass(ItemEntity.class, new AABB(-5, 60, -5, 5, 70, 5),
                e -> e.getItem().is(Items.GLASS_BOTTLE));
        // Exactly one glass bottle entity appears within the box around both drops.
        assertEquals(1, glass.size());
    }

    @Test
    void onTheGroundOnlyEveryFifthTickAndOnlyWithinReach() {
        ItemEntity elytra = drop(customElytra(), 0.5);
        // 3.5 blocks away, which is too far to wash even on a tick that would count.
        ItemEntity water = drop(bottle(Potions.WATER, 1), 4.0);
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(elytra));
        assertTrue(ElytraWashHandler.isCustomElytra(elytra.getItem()));

        water.setPos(1.0, 64, 0);
        // Within reach now, but at tick 3 nothing happens.
        elytra.tickCount = 3;
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(elytra));
        assertTrue(ElytraWashHandler.isCustomElytra(elytra.getItem()));

        // Tick 5 washes, which fits a check every fifth tick.
        elytra.tickCount = 5;
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(elytra));
        assertFalse(ElytraWashHandler.isCustomElytra(elytra.getItem()));
        // A single bottle turns into the glass bottle itself rather than dropping one.
        assertTrue(water.getItem().is(Items.GLASS_BOTTLE));
    }
}
