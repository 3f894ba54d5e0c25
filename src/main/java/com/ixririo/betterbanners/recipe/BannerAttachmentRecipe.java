package com.ixririo.betterbanners.recipe;

import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModRecipes;

import net.minecraft.class_1746;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1852;
import net.minecraft.class_1865;
import net.minecraft.class_1866;
import net.minecraft.class_1937;
import net.minecraft.class_2371;
import net.minecraft.class_7225;
import net.minecraft.class_7710;
import net.minecraft.class_9694;

/**
 * Custom recipe for attaching a banner stand and/or topbar to a banner,
 * or cutting them off again with shears.
 * Supports shapeless placement of banner, stand, topbar and shears in any slots.
 */
public class BannerAttachmentRecipe extends class_1852 {

    /**
     * Recipe has no JSON fields beyond category, so the special serializer only needs this
     * constructor.
     */
    public static final class_1866<BannerAttachmentRecipe> SERIALIZER =
            new class_1866<>(BannerAttachmentRecipe::new);

    public BannerAttachmentRecipe(class_7710 category) {
        super(category);
    }

    public boolean matches(class_9694 input, class_1937 level) {
        class_1799 banner = class_1799.field_8037;
        int stands = 0;
        int topbars = 0;
        boolean hasShears = false;

        for (int i = 0; i < input.method_59983(); i++) {
            class_1799 stack = input.method_59984(i);
            if (stack.method_7960()) continue;

            if (stack.method_7909() instanceof class_1746) {
                // A second banner rejects the grid outright, so assemble can take the last banner
                // it sees as the only one.
                if (!banner.method_7960()) return false; // Only one banner allowed
                banner = stack;
            } else if (stack.method_31574(ModItems.BANNER_STAND.get())) {
                stands++;
            } else if (stack.method_31574(ModItems.BANNER_TOPBAR.get())) {
                topbars++;
            } else if (stack.method_31574(class_1802.field_8868)) {
                if (hasShears) return false; // Only one shears allowed
                hasShears = true;
            } else {
                return false; // Invalid item in grid
            }
        }

        // Must have a banner
        if (banner.method_7960()) return false;

        // Missing components count as false, so a plain banner has neither attachment.
        boolean hasStand = banner.method_57825(ModDataComponents.HAS_STAND.get(), false);
        boolean hasTopbar = banner.method_57825(ModDataComponents.HAS_TOPBAR.get(), false);

        // Shears switch the recipe to removal, which needs no stand or topbar in the grid and at
        // least one attachment on the banner.
        if (hasShears) {
            // Shearing mode: no components allowed alongside the shears
            if (stands != 0 || topbars != 0) return false;
            // Must have something to shear
            if (!hasStand && !hasTopbar) return false;
            return true;
        }

        // Attaching mode
        if (stands > 1 || topbars > 1) return false; // Max 1 of each

        // Check we're not adding duplicates
        if (stands > 0 && hasStand) return false; // Already has stand
        // Each attachment is a boolean flag, so adding one the banner already carries is refused
        // rather than stacked.
        if (topbars > 0 && hasTopbar) return false; // Already has topbar

        // Must have something to add
        if (stands == 0 && topbars == 0) return false;

        return true;
    }

    public class_1799 assemble(class_9694 input, class_7225.class_7874 registries) {
        // Find the banner
        class_1799 banner = class_1799.field_8037;
        boolean hasStand = false;
        boolean hasTopbar = false;
        boolean isShearing = false;

        for (int i = 0; i < input.method_59983(); i++) {
            class_1799 stack = input.method_59984(i);
            if (stack.method_7960()) continue;

            if (stack.method_7909() instanceof class_1746) {
                banner = stack;
            } else if (stack.method_31574(ModItems.BANNER_STAND.get())) {
                hasStand = true;
            } else if (stack.method_31574(ModItems.BANNER_TOPBAR.get())) {
                hasTopbar = true;
            } else if (stack.method_31574(class_1802.field_8868)) {
                isShearing = true;
            }
        }

        if (banner.method_7960()) return class_1799.field_8037;

        // Copies the banner with count 1 so its patterns and existing components carry over while
        // only one banner is produced.
        class_1799 result = banner.method_46651(1);

        // Stand is checked first here and in getRemainingItems; the two must stay in the same
        // order or the returned item won't match what was removed.
        if (isShearing) {
            // Only one component comes off per cut (stand first), matching the item handed back
            if (banner.method_57825(ModDataComponents.HAS_STAND.get(), false)) {
                result.method_57381(ModDataComponents.HAS_STAND.get());
            } else {
                result.method_57381(ModDataComponents.HAS_TOPBAR.get());
            }
        } else {
            // Adding mode - add whichever component is being placed
            if (hasStand || banner.method_57825(ModDataComponents.HAS_STAND.get(), false)) {
                result.method_57379(ModDataComponents.HAS_STAND.get(), true);
            }
            if (hasTopbar || banner.method_57825(ModDataComponents.HAS_TOPBAR.get(), false)) {
                result.method_57379(ModDataComponents.HAS_TOPBAR.get(), true);
            }
        }

        return result;
    }

    public class_2371<class_1799> getRemainingItems(class_9694 input) {
        // Every slot defaults to empty, so the banner, stands and topbars are consumed unless set
        // below.
        class_2371<class_1799> remaining = class_2371.method_10213(input.method_59983(), class_1799.field_8037);

        boolean isShearing = false;
        class_1799 shearedBanner = class_1799.field_8037;

        // First pass: find shears and banner
        for (int i = 0; i < input.method_59983(); i++) {
            class_1799 stack = input.method_59984(i);
            if (stack.method_31574(class_1802.field_8868)) {
                isShearing = true;
            } else if (stack.method_7909() instanceof class_1746) {
                shearedBanner = stack;
            }
        }

        // Second pass: handle items
        for (int i = 0; i < input.method_59983(); i++) {
            class_1799 stack = input.method_59984(i);

            // Shears are returned in their own slot one point more worn, instead of being
            // consumed.
            if (stack.method_31574(class_1802.field_8868)) {
                // Damage the shears
                class_1799 damaged = stack.method_7972();
                damaged.method_7974(damaged.method_7919() + 1);
                // Only kept while damage stays below max damage; e.g. max 238 and damage reaching
                // 238 means nothing is returned.
                if (damaged.method_7919() < damaged.method_7936()) {
                    remaining.set(i, damaged);
                }
                // If broken, it just disappears (no remaining item)
            } else if (isShearing && stack.method_7909() instanceof class_1746) {
                // When shearing, return the removed component to the player
                // Determine which component was removed (stand first, then topbar)
                if (shearedBanner.method_57825(ModDataComponents.HAS_STAND.get(), false)) {
                    // Return a stand to the player
                    remaining.set(i, new class_1799(ModItems.BANNER_STAND.get()));
                } else if (shearedBanner.method_57825(ModDataComponents.HAS_TOPBAR.get(), false)) {
                    // Return a topbar to the player
                    remaining.set(i, new class_1799(ModItems.BANNER_TOPBAR.get()));
                }
            }
        }

        return remaining;
    }

    @Override
    public boolean method_8113(int width, int height) {
        // Any grid with two or more slots fits, since the recipe is shapeless.
        return width * height >= 2; // Need at least banner + one accessory
    }

    @Override
    public class_1865<?> method_8119() {
        return ModRecipes.BANNER_ATTACHMENT.get();
    }

    @Override
    public class_2371<class_1799> method_8111(class_9694 input) {
        return getRemainingItems(input);
    }

    @Override
    public class_1799 method_8116(class_9694 input, class_7225.class_7874 registries) {
        return assemble(input, registries);
    }

    @Override
    public boolean method_8115(class_9694 input, class_1937 level) {
        return matches(input, level);
    }
}
