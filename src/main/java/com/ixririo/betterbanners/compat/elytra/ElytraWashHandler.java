/*
 * Lets a player wash custom artwork off an elytra with a water bottle. This works either with one
 * item in each hand or by dropping both items close together. An elytra counts as custom when it
 * carries canvas data or a banner cut, and washing removes both components. Two event handlers
 * cover the two cases, and each one turns one water bottle into a glass bottle. Item changes,
 * sounds and particles happen only on the server side.
 */
package com.ixririo.betterbanners.compat.elytra;

import com.ixririo.betterbanners.init.ModDataComponents;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ElytraWashHandler {

    /**
     * Only a drinkable potion item with water contents passes; the POTION item check rejects
     * splash and lingering potions.
     */
    public static boolean isWaterBottle(ItemStack stack) {
        if (!stack.is(Items.POTION)) return false;
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        return contents != null && contents.is(Potions.WATER);
    }

    /**
     * Either component alone is enough, so an elytra with only a stored cut can still be washed.
     */
    public static boolean isCustomElytra(ItemStack stack) {
        return stack.is(Items.ELYTRA) && (stack.has(ModDataComponents.CANVAS_DATA.get()) || stack.has(ModDataComponents.BANNER_CUT.get()));
    }

    /**
     * Mutates the given stack in place. Removing a component that is absent is harmless, so this
     * works when only one is present.
     */
    public static void cleanElytra(ItemStack stack) {
        stack.remove(ModDataComponents.CANVAS_DATA.get());
        stack.remove(ModDataComponents.BANNER_CUT.get());
    }

    /**
     * Accepts the pair in either hand order. bottleHand records where the bottle is, so an emptied
     * stack can be swapped in that hand.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack mainStack = player.getMainHandItem();
        ItemStack offStack = player.getOffhandItem();

        ItemStack elytraStack = ItemStack.EMPTY;
        ItemStack bottleStack = ItemStack.EMPTY;
        InteractionHand bottleHand = null;

        if (isCustomElytra(mainStack) && isWaterBottle(offStack)) {
            elytraStack = mainStack;
            bottleStack = offStack;
            bottleHand = InteractionHand.OFF_HAND;
        } else if (isWaterBottle(mainStack) && isCustomElytra(offStack)) {
            elytraStack = offStack;
            bottleStack = mainStack;
            bottleHand = InteractionHand.MAIN_HAND;
        }

        // Cancels on both sides so the held item's normal use, such as drinking the bottle, does
        // not go ahead.
        if (!elytraStack.isEmpty() && !bottleStack.isEmpty()) {
            event.setCanceled(true);
            // sidedSuccess reports SUCCESS on the client and CONSUME on the server.
            event.setCancellationResult(InteractionResult.sidedSuccess(player.level().isClientSide));

            if (!player.level().isClientSide) {
                cleanElytra(elytraStack);
                
                // Players in creative mode keep their water bottle.
                if (!player.getAbilities().instabuild) {
                    bottleStack.shrink(1);
                    ItemStack emptyBottle = new ItemStack(Items.GLASS_BOTTLE);
                    // When the last bottle was used, the glass bottle takes its place in the same
                    // hand; otherwise it goes into the inventory.
                    if (bottleStack.isEmpty()) {
                        player.setItemInHand(bottleHand, emptyBottle);
                    } else {
                        player.getInventory().placeItemBackInInventory(emptyBottle);
                    }
                }

                player.level().playSound(null, player.blockPosition(), SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 1.0f, 1.0f);
                player.level().playSound(null, player.blockPosition(), SoundEvents.GENERIC_SPLASH, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.2f);

                if (player.level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(ParticleTypes.SPLASH, 
                            player.getX(), player.getY() + 1.0, player.getZ(), 
                            20, 0.2, 0.2, 0.2, 0.1);
                }
            }
            // Runs on both sides, so the arm swing plays even though only the server changes the
            // items.
            player.swing(event.getHand(), true);
        }
    }

    /**
     * Fires for every entity on every tick, so the cheap checks come first and most entities
     * return straight away.
     */
    @SubscribeEvent
    public static void onItemEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) return;
        if (itemEntity.level().isClientSide()) return;
        if (!itemEntity.isAlive()) return;
        // Checks only on every fifth tick of the item's age, for example ticks 0, 5 and 10.
        if (itemEntity.tickCount % 5 != 0) return;

        ItemStack stack = itemEntity.getItem();
        // A washed elytra fails this check, so one dropped elytra uses up at most one bottle.
        if (!isCustomElytra(stack)) return;

        // Searches 1.2 blocks beyond the elytra's box in every direction and uses the first live
        // water bottle in the returned list.
        AABB searchBox = itemEntity.getBoundingBox().inflate(1.2);
        List<ItemEntity> nearbyItems = itemEntity.level().getEntitiesOfClass(
                ItemEntity.class,
                searchBox,
                e -> e.isAlive() && isWaterBottle(e.getItem())
        );

        if (!nearbyItems.isEmpty()) {
            ItemEntity bottleEntity = nearbyItems.get(0);
            ItemStack bottleStack = bottleEntity.getItem();

            // The elytra is cleaned on a copy, and the copy then replaces the entity's item.
            ItemStack cleaned = stack.copy();
            cleanElytra(cleaned);
            itemEntity.setItem(ItemStack.EMPTY);
            itemEntity.setItem(cleaned);

            // A single bottle becomes a glass bottle in place. With a stack of 3, the entity keeps
            // 2 water bottles and a new glass bottle entity spawns at the same spot with the
            // default pickup delay.
            if (bottleStack.getCount() <= 1) {
                bottleEntity.setItem(new ItemStack(Items.GLASS_BOTTLE));
            } else {
                ItemStack newBottleStack = bottleStack.copy();
                newBottleStack.shrink(1);
                bottleEntity.setItem(ItemStack.EMPTY);
                bottleEntity.setItem(newBottleStack);
                
                ItemEntity emptyBottle = new ItemEntity(
                        itemEntity.level(),
                        bottleEntity.getX(),
                        bottleEntity.getY(),
                        bottleEntity.getZ(),
                        new ItemStack(Items.GLASS_BOTTLE)
                );
                emptyBottle.setDefaultPickUpDelay();
                itemEntity.level().addFreshEntity(emptyBottle);
            }

            // The effects play at the elytra's position, not the bottle's.
            if (itemEntity.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(
                        ParticleTypes.SPLASH,
                        itemEntity.getX(), itemEntity.getY() + 0.2, itemEntity.getZ(),
                        25, 0.25, 0.2, 0.25, 0.1
                );
                serverLevel.playSound(null, itemEntity.blockPosition(), SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 1.0f, 1.0f);
                serverLevel.playSound(null, itemEntity.blockPosition(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 0.8f, 1.2f);
            }
        }
    }
}
