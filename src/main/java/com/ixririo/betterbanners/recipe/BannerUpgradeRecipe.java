package com.ixririo.betterbanners.recipe;

import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.TriptychData;
import com.ixririo.betterbanners.gui.EnhancedLoomMenu;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.util.BannerItemHelper;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Banner Resolution Upgrade Recipe for Better Banners mod.
 * Allows upgrading a banner's resolution by surrounding it with wool in a 3x3 crafting grid.
 * 
 * To upgrade: Place your banner (of any base color) in the center with wool around it.
 * 
 * Each upgrade raises the resolution tier by one, up to tier 5, and upsamples the existing canvas data.
 */
public class BannerUpgradeRecipe extends CustomRecipe {

    /**
     * Builds the recipe from its crafting book category alone, so no ingredient data is read from
     * the recipe file.
     */
    public static final SimpleCraftingRecipeSerializer<BannerUpgradeRecipe> SERIALIZER = 
            new SimpleCraftingRecipeSerializer<>(BannerUpgradeRecipe::new);

    public BannerUpgradeRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Must be exactly 3x3
        if (input.width() != 3 || input.height() != 3) {
            return false;
        }

        // Check center slot (slot 4, index 1,1) - must be a cloth banner
        ItemStack centerItem = input.getItem(1, 1);
        // Any item other than a cloth banner or flag in the center fails the match, including an
        // empty slot.
        if (!BannerItemHelper.isClothBannerOrFlag(centerItem)) {
            return false;
        }

        // Check current resolution tier - can't upgrade beyond tier 5
        int currentTier = centerItem.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);
        // A missing resolution component counts as tier 0, so a plain banner can take five
        // upgrades before this stops it.
        if (currentTier >= 5) {
            return false;
        }

        // All 8 surrounding slots must be wool (any color)
        for (int row = 0; row < 3; row++) {
            // Every one of the eight outer slots is checked, so an empty slot among them fails the
            // match just like a wrong item.
            for (int col = 0; col < 3; col++) {
                // Skip center slot
                if (row == 1 && col == 1) {
                    continue;
                }
                
                ItemStack stack = input.getItem(row, col);
                // Wool is matched by item tag, so mixed colors in the ring still match.
                if (!stack.is(ItemTags.WOOL)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack centerItem = input.getItem(1, 1);
        // The copy keeps every component of the center banner; only resolution, canvas and
        // triptych data are then rewritten.
        ItemStack result = centerItem.copy();
        // The result is always a single banner, even when the center stack holds more.
        result.setCount(1);

        // Get current tier and calculate new tier
        int currentTier = result.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);
        // The clamp only matters if assemble is reached without matches, since matches already
        // rejects tier 5 and above.
        int newTier = Math.min(5, currentTier + 1);

        // Update resolution tier
        result.set(ModDataComponents.BANNER_RESOLUTION.get(), newTier);

        // Handle canvas data upscaling or creation
        CanvasData existingCanvas = result.get(ModDataComponents.CANVAS_DATA.get());
        // A canvas with a null or empty pixel array is treated as absent and replaced by a blank
        // one rather than upsampled.
        if (existingCanvas != null && existingCanvas.pixels() != null && existingCanvas.pixels().length > 0) {
            // Upscale existing canvas data; a flag keeps the flag size of the new tier
            CanvasData upscaledCanvas = existingCanvas.upsampleToTier(newTier, CanvasData.getDimensionsForItem(centerItem, newTier));
            result.set(ModDataComponents.CANVAS_DATA.get(), upscaledCanvas);
        } else {
            // No canvas data exists - create blank canvas with base color
            int baseColor = EnhancedLoomMenu.getBannerBaseColor(centerItem);
            // The canvas is created at the new tier directly, so a fresh banner upgraded once gets
            // tier-1 dimensions, not tier 0. A flag takes its size from the flag table.
            int[] dims = CanvasData.getDimensionsForItem(centerItem, newTier);
            int[] pixels = new int[dims[0] * dims[1]];
            // Every pixel starts as the banner's base color, so the new canvas looks like the
            // undyed banner.
            Arrays.fill(pixels, baseColor);
            result.set(ModDataComponents.CANVAS_DATA.get(), 
                    new CanvasData(newTier, dims[0], dims[1], pixels));
        }

        // Also upscale triptych data if present
        if (result.has(ModDataComponents.TRIPTYCH_DATA.get())) {
            TriptychData triptych = result.get(ModDataComponents.TRIPTYCH_DATA.get());
            // Both checks are kept because has and get are separate lookups; if get yields null
            // the triptych is left unchanged.
            if (triptych != null) {
                // A missing side canvas stays missing, since an empty Optional maps to null and is
                // rewrapped as empty below.
                CanvasData leftUpscaled = triptych.leftCanvas()
                        .map(c -> c.upsampleToTier(newTier))
                        .orElse(null);
                CanvasData centerUpscaled = triptych.centerCanvas()
                        .map(c -> c.upsampleToTier(newTier))
                        .orElse(null);
                CanvasData rightUpscaled = triptych.rightCanvas()
                        .map(c -> c.upsampleToTier(newTier))
                        .orElse(null);
                
                // Cuts, spacing and side width are carried over unchanged; only the three canvases
                // change resolution.
                TriptychData upscaledTriptych = new TriptychData(
                        Optional.ofNullable(leftUpscaled),
                        Optional.ofNullable(centerUpscaled),
                        Optional.ofNullable(rightUpscaled),
                        triptych.leftCut(),
                        triptych.centerCut(),
                        triptych.rightCut(),
                        triptych.spacing(),
                        triptych.sideWidth()
                );
                result.set(ModDataComponents.TRIPTYCH_DATA.get(), upscaledTriptych);
            }
        }

        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Grids smaller than 3x3 can never match, because matches demands exactly three rows and
        // three columns.
        return width >= 3 && height >= 3;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }
}
