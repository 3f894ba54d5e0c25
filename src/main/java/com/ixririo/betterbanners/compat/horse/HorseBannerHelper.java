package com.ixririo.betterbanners.compat.horse;

import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.ItemStack;

/**
 * Centralized helper for horse banner operations, usable from any context
 * (rendering, interaction, saddle menu, etc.)
 */
public class HorseBannerHelper {

    /** Get the banner stack on a horse, or EMPTY if none. */
    public static ItemStack getHorseBanner(AbstractHorse horse) {
        // Horses not carrying the holder interface simply have no banner slot, so callers get
        // EMPTY rather than null.
        if (horse instanceof HorseBannerHolder holder) {
            return holder.betterbanners$getHorseBanner();
        }
        return ItemStack.EMPTY;
    }

    /** Set the banner stack on a horse. Pass ItemStack.EMPTY to remove the banner. */
    public static void setHorseBanner(AbstractHorse horse, ItemStack banner) {
        // Silently ignored for horses without the holder interface, so a set here can be lost
        // without error.
        if (horse instanceof HorseBannerHolder holder) {
            holder.betterbanners$setHorseBanner(banner);
        }
    }
}
