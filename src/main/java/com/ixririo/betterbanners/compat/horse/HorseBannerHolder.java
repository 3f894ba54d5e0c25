package com.ixririo.betterbanners.compat.horse;

import net.minecraft.world.item.ItemStack;

/**
 * Provides access to the horse's banner ItemStack.
 */
public interface HorseBannerHolder {
    /**
     * Named with the betterbanners$ prefix so the methods cannot collide with members of the horse
     * class that implements this.
     */
    ItemStack betterbanners$getHorseBanner();
    void betterbanners$setHorseBanner(ItemStack stack);
}
