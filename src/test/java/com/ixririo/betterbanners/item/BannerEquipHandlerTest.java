/*
 * Checks right-click-with-a-banner equipping by posting the NeoForge right-click-item event for a
 * server player, then reading the event's cancelled flag, the head slot and the main hand. A
 * cancelled event means the click was handled, and an uncancelled one means it was left to the
 * game. A separate test asks the player which equipment slot an item goes to.
 */
package com.ixririo.betterbanners.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.TestRegistries;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** W3: right-clicking with a banner in the air wears it; LivingEntityEquipmentMixin gives banners and flags the head slot. */
class BannerEquipHandlerTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with a new player and empty
     * slots.
     */
    private final ServerPlayer player = new ServerPlayer(new ServerLevel());

    @BeforeAll
    static void boot() {
        TestRegistries.register();
    }

    /**
     * Puts the stack in the main hand, posts the event on the global bus and returns it so callers
     * can read isCanceled().
     */
    private PlayerInteractEvent.RightClickItem use(ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        NeoForge.EVENT_BUS.post(event);
        return event;
    }

    @Test
    void aBannerGoesOnTheHeadAndSwapsWithTheOneAlreadyThere() {
        ItemStack reds = new ItemStack(Items.RED_BANNER, 2);
        // From a stack of two, only one banner is worn and the other stays in the held stack.
        assertTrue(use(reds).isCanceled());
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).is(Items.RED_BANNER));
        assertEquals(1, player.getItemBySlot(EquipmentSlot.HEAD).getCount());
        assertEquals(1, reds.getCount());

        // The worn banner comes back into the hand slot the flag just left.
        assertTrue(use(new ItemStack(TestRegistries.redFlag)).isCanceled());
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).is(TestRegistries.redFlag));
        assertTrue(player.getMainHandItem().is(Items.RED_BANNER));
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void bannersAndFlagsAreWornOnTheHeadAndOtherItemsKeepTheGamesSlot() {
        assertEquals(EquipmentSlot.HEAD, player.getEquipmentSlotForItem(new ItemStack(Items.RED_BANNER)));
        assertEquals(EquipmentSlot.HEAD, player.getEquipmentSlotForItem(new ItemStack(TestRegistries.redFlag)));
        // The elytra check shows non-banner items still get the chest slot.
        assertEquals(EquipmentSlot.CHEST, player.getEquipmentSlotForItem(new ItemStack(Items.ELYTRA)));
    }

    @Test
    void sneakingOrANonBannerOnTheHeadLeavesTheClickToTheGame() {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.BLUE_BANNER));
        // With sneaking and a banner already on the head, the event must stay uncancelled.
        player.setShiftKeyDown(true);
        assertFalse(use(new ItemStack(Items.RED_BANNER)).isCanceled());

        player.setShiftKeyDown(false);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.SHIELD));
        // A shield on the head blocks the swap for a banner; paper is never handled, and the
        // shield stays on the head.
        assertFalse(use(new ItemStack(Items.RED_BANNER)).isCanceled());
        assertFalse(use(new ItemStack(Items.PAPER)).isCanceled());
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).is(Items.SHIELD));
    }
}
