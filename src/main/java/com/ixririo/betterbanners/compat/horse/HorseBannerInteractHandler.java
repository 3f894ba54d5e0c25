/*
 * Lets a sneaking player use their main hand to put a banner or flag on a living horse, donkey or
 * mule, swap it for the one already there, or take it off with an empty hand, and makes the horse
 * drop its banner when it dies. Both handlers read and write the banner only through
 * HorseBannerHelper, so a horse whose class does not implement HorseBannerHolder reads as
 * bannerless and ignores writes. The interaction cancels vanilla handling on both sides, but only
 * the server changes items, plays the sound and swings.
 */
package com.ixririo.betterbanners.compat.horse;

import com.ixririo.betterbanners.util.BannerItemHelper;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Handles shift+right-clicking on horse entities
 * to equip/remove banners directly.
 */
public class HorseBannerInteractHandler {

    /**
     * On shift+right-click with a banner: equip (or replace) the banner from the
     * player's hand, swapping the old banner back into their inventory if present.
     * On shift+right-click with empty hand: remove banner and give to player.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // 只处理 AbstractHorse（马/驴/骡）
        // 注意：不限制 instanceof Ridable，野生马没有鞍但也应该能挂盾
        if (!(event.getTarget() instanceof AbstractHorse horse)) return;
        // Only living horses are handled; clearing a dead horse's banner is left to onHorseDrops
        // below.
        if (!horse.isAlive()) return;

        Player player = event.getEntity();
        if (!player.isShiftKeyDown()) return;
        // 只处理主手，否则右键会触发两次（主手+副手），导致先装后脱
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        ItemStack heldItem = player.getItemInHand(event.getHand());
        ItemStack currentHorseBanner = HorseBannerHelper.getHorseBanner(horse);

        if (BannerItemHelper.isBannerOrFlag(heldItem)) {
            // 取消事件，完全阻止原版交互
            event.setCanceled(true);
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so each side
            // reports the click as handled while the cancel stops vanilla actions such as
            // mounting.
            event.setCancellationResult(InteractionResult.sidedSuccess(player.level().isClientSide));
            
            // Server-side only logical processing
            if (player.level().isClientSide) return;

            // One banner is split off as a copy, and the held stack is reduced only by the shrink
            // below, so a hand of 16 banners becomes 15 plus one on the horse; creative
            // (instabuild) players keep all 16.
            ItemStack toAttach = heldItem.copyWithCount(1);

            if (currentHorseBanner.isEmpty()) {
                HorseBannerHelper.setHorseBanner(horse, toAttach);
                if (!player.getAbilities().instabuild) heldItem.shrink(1);
            } else {
                // The old banner is copied before the slot is overwritten, so the player still
                // gets it back after the new one is stored.
                ItemStack oldBanner = currentHorseBanner.copy();
                HorseBannerHelper.setHorseBanner(horse, toAttach);
                if (!player.getAbilities().instabuild) heldItem.shrink(1);
                player.getInventory().placeItemBackInInventory(oldBanner);
            }

            // A null player sends the sound to every nearby player, the clicker included, since
            // this runs only on the server.
            player.level().playSound(null, horse.blockPosition(),
                    SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                    SoundSource.NEUTRAL, 1.0f, 1.0f);
            player.swing(event.getHand(), true);
            
        } else if (heldItem.isEmpty() && !currentHorseBanner.isEmpty()) {
            // 取消事件，完全阻止原版交互
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(player.level().isClientSide));

            // Server-side only logical processing
            if (player.level().isClientSide) return;

            // The banner is copied before the horse's slot is emptied, so the stack handed to the
            // player does not depend on what the holder keeps.
            ItemStack removed = currentHorseBanner.copy();
            HorseBannerHelper.setHorseBanner(horse, ItemStack.EMPTY);

            // The held item is empty in this branch, so the banner goes straight into the main
            // hand; if the hand still reads empty afterwards, it goes to the inventory instead.
            player.setItemInHand(InteractionHand.MAIN_HAND, removed);
            if (player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
                player.getInventory().placeItemBackInInventory(removed);
            }

            // Pushes the changed hand slot to the client right away.
            player.containerMenu.broadcastChanges();

            player.level().playSound(null, horse.blockPosition(),
                    SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                    SoundSource.NEUTRAL, 1.0f, 1.0f);
            player.swing(event.getHand(), true);
        }
    }

    /**
     * When the horse is killed, drop its banner.
     */
    @SubscribeEvent
    public static void onHorseDrops(LivingDropsEvent event) {
        // This fires for every dying living entity; anything that is not a horse leaves at once.
        if (!(event.getEntity() instanceof AbstractHorse horse)) return;

        ItemStack banner = HorseBannerHelper.getHorseBanner(horse);
        if (!banner.isEmpty()) {
            // The banner drops at the horse's position, and the slot is then cleared so later
            // reads of the dead horse return EMPTY.
            ItemEntity drop = new ItemEntity(horse.level(), horse.getX(), horse.getY(), horse.getZ(), banner.copy());
            event.getDrops().add(drop);
            HorseBannerHelper.setHorseBanner(horse, ItemStack.EMPTY);
        }
    }
}
