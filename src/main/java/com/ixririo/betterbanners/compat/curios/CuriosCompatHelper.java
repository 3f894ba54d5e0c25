/*
 * Finds a banner or an elytra that a player wears in Curios slots. Each public method first checks
 * that the Curios mod is loaded. Only after that check does it call the nested accessor, which is
 * where the Curios API types are used. The accessor searches named slots in a fixed priority, then
 * falls back to a search of every slot. Any failure yields ItemStack.EMPTY rather than an
 * exception.
 */
package com.ixririo.betterbanners.compat.curios;

import com.ixririo.betterbanners.util.BannerItemHelper;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;

import top.theillusivec4.curios.api.CuriosApi;

public class CuriosCompatHelper {

    public static boolean isCuriosLoaded() {
        return ModList.get().isLoaded("curios");
    }

    /**
     * Gives EMPTY when Curios is not loaded or no banner is found, so callers test isEmpty rather
     * than null.
     */
    public static ItemStack getEquippedBanner(Player player) {
        if (!isCuriosLoaded()) return ItemStack.EMPTY;
        return CuriosInventoryAccessor.getEquippedBanner(player);
    }

    private static class CuriosInventoryAccessor {
        /**
         * Counts a vanilla BannerItem or a stack that BannerItemHelper treats as a Supplementaries
         * flag. Empty stacks are rejected first.
         */
        private static boolean isBanner(ItemStack stack) {
            return !stack.isEmpty() &&
                    (stack.getItem() instanceof BannerItem || BannerItemHelper.isSupplementariesFlag(stack));
        }

        /**
         * The first match wins, in the order "banner", "head", "back", then any slot, so a banner
         * in the banner slot beats one worn on the head. Catching Throwable also swallows linkage
         * errors from the API, and each such error returns EMPTY.
         */
        private static ItemStack getEquippedBanner(Player player) {
            try {
                Optional<top.theillusivec4.curios.api.type.capability.ICuriosItemHandler> ihOpt = CuriosApi.getCuriosInventory(player);
                if (ihOpt.isPresent()) {
                    top.theillusivec4.curios.api.type.capability.ICuriosItemHandler ih = ihOpt.get();
                    
                    // 1. Check banner slot
                    List<top.theillusivec4.curios.api.SlotResult> bannerSlots = ih.findCurios("banner");
                    for (top.theillusivec4.curios.api.SlotResult res : bannerSlots) {
                        if (isBanner(res.stack())) return res.stack();
                    }
                    
                    // 2. Check head slot
                    List<top.theillusivec4.curios.api.SlotResult> headSlots = ih.findCurios("head");
                    for (top.theillusivec4.curios.api.SlotResult res : headSlots) {
                        if (isBanner(res.stack())) return res.stack();
                    }
                    
                    // 3. Check back slot
                    List<top.theillusivec4.curios.api.SlotResult> backSlots = ih.findCurios("back");
                    for (top.theillusivec4.curios.api.SlotResult res : backSlots) {
                        if (isBanner(res.stack())) return res.stack();
                    }
                    
                    // 4. General search across all Curio slots
                    Optional<top.theillusivec4.curios.api.SlotResult> anySlot = ih.findFirstCurio(CuriosInventoryAccessor::isBanner);
                    if (anySlot.isPresent()) {
                        return anySlot.get().stack();
                    }
                }
            } catch (Throwable ignored) {}
            return ItemStack.EMPTY;
        }

        /**
         * Follows the same pattern as the banner search, but tries "back" before "elytra". It
         * matches only the vanilla elytra item.
         */
        private static ItemStack getEquippedElytra(Player player) {
            try {
                Optional<top.theillusivec4.curios.api.type.capability.ICuriosItemHandler> ihOpt = CuriosApi.getCuriosInventory(player);
                if (ihOpt.isPresent()) {
                    top.theillusivec4.curios.api.type.capability.ICuriosItemHandler ih = ihOpt.get();
                    
                    // 1. Check back slot
                    List<top.theillusivec4.curios.api.SlotResult> backSlots = ih.findCurios("back");
                    for (top.theillusivec4.curios.api.SlotResult res : backSlots) {
                        if (res.stack().is(Items.ELYTRA)) return res.stack();
                    }
                    
                    // 2. Check elytra slot
                    List<top.theillusivec4.curios.api.SlotResult> elytraSlots = ih.findCurios("elytra");
                    for (top.theillusivec4.curios.api.SlotResult res : elytraSlots) {
                        if (res.stack().is(Items.ELYTRA)) return res.stack();
                    }
                    
                    // 3. General search
                    Optional<top.theillusivec4.curios.api.SlotResult> anySlot = ih.findFirstCurio(s -> s.is(Items.ELYTRA));
                    if (anySlot.isPresent()) {
                        return anySlot.get().stack();
                    }
                }
            } catch (Throwable ignored) {}
            return ItemStack.EMPTY;
        }
    }

    /**
     * Only players are searched, so a non-player entity gets EMPTY even when Curios is loaded.
     */
    public static ItemStack getEquippedElytra(LivingEntity entity) {
        if (!isCuriosLoaded()) return ItemStack.EMPTY;
        if (entity instanceof Player player) {
            return CuriosInventoryAccessor.getEquippedElytra(player);
        }
        return ItemStack.EMPTY;
    }
}
