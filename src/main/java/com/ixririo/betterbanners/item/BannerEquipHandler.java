/*
 * Moves one banner or flag from the stack a player right-clicks with onto their head. It fills an
 * empty head slot, or swaps with a banner already worn there when the player is not sneaking. In
 * both cases inventory, slot and sound change only on the server, while the arm swing and the
 * event cancellation happen on both sides so the item's normal use does not run. If the head holds
 * something other than a banner, or the player sneaks while wearing one, the event passes through
 * untouched.
 */
package com.ixririo.betterbanners.item;

import com.ixririo.betterbanners.util.BannerItemHelper;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Equips a held banner (vanilla BannerItem or Supplementaries flag) to the head slot.
 * If a banner is already worn and the player is not sneaking, the two are swapped.
 */
@EventBusSubscriber(modid = "betterbanners")
public class BannerEquipHandler {

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.isSpectator()) return;

        ItemStack held = event.getItemStack();
        if (held.isEmpty()) return;

        // Accept vanilla banners and Supplementaries flags
        if (!(held.getItem() instanceof BannerItem)
                && !BannerItemHelper.isSupplementariesFlag(held)) return;

        ItemStack headStack = player.getItemBySlot(EquipmentSlot.HEAD);

        if (headStack.isEmpty()) {
            if (!event.getLevel().isClientSide()) {
                // Only one item is equipped: copyWithCount(1) followed by shrink(1) leaves the
                // rest in hand, so a held stack of 16 becomes 15 with one worn.
                ItemStack equip = held.copyWithCount(1);
                held.shrink(1);
                player.setItemSlot(EquipmentSlot.HEAD, equip);
                player.playSound(SoundEvents.ARMOR_EQUIP_GENERIC.value(), 1.0f, 1.0f);
            }
            player.swing(event.getHand());
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server, and cancelling
            // stops the item's own use from running after this handler.
            event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
            event.setCanceled(true);
            return;
        }

        // A non-banner head item is never replaced, and sneaking with a banner worn skips the swap
        // so the click behaves as usual.
        if (!player.isShiftKeyDown()
                && (headStack.getItem() instanceof BannerItem
                    || BannerItemHelper.isSupplementariesFlag(headStack))) {
            if (!event.getLevel().isClientSide()) {
                ItemStack equip = held.copyWithCount(1);
                held.shrink(1);
                player.setItemSlot(EquipmentSlot.HEAD, equip);
                // headStack still refers to the previously worn banner, since setItemSlot only
                // replaced the slot contents; it goes back into the inventory, or is dropped if
                // there is no room.
                player.getInventory().placeItemBackInInventory(headStack);
                player.playSound(SoundEvents.ARMOR_EQUIP_GENERIC.value(), 1.0f, 1.0f);
            }
            player.swing(event.getHand());
            event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
            event.setCanceled(true);
        }
    }
}
