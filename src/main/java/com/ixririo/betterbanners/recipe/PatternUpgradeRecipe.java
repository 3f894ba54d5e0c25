package com.ixririo.betterbanners.recipe;

import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Custom Pattern Resolution Upgrade Recipe for Better Banners mod.
 * Allows upgrading a custom pattern's resolution by surrounding it with paper in a 3x3 crafting grid.
 * 
 * To upgrade: Place your empty or custom pattern in the center with paper around it.
 * Each upgrade raises the resolution tier by one, up to tier 5.
 */
public class PatternUpgradeRecipe extends CustomRecipe {

    /**
     * Built only from the crafting book category; ingredients are checked in code.
     */
    public static final SimpleCraftingRecipeSerializer<PatternUpgradeRecipe> SERIALIZER = 
            new SimpleCraftingRecipeSerializer<>(PatternUpgradeRecipe::new);

    public PatternUpgradeRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Must be exactly 3x3
        if (input.width() != 3 || input.height() != 3) {
            return false;
        }

        // Check center slot (slot 4, index 1,1)
        ItemStack centerItem = input.getItem(1, 1);
        // Only empty and custom patterns match; any other item, including an empty slot, fails.
        if (!centerItem.is(ModItems.EMPTY_PATTERN.get()) && !centerItem.is(ModItems.CUSTOM_PATTERN.get())) {
            return false;
        }

        // Check current resolution tier
        int currentTier = centerItem.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);
        PatternData pData = centerItem.get(ModDataComponents.PATTERN_DATA.get());
        if (pData != null) {
            // Tier is also derived from the pattern's pixel size, so a pattern whose resolution
            // component lags behind its data is not treated as lower than it is.
            int dimTier = CanvasData.getTierForDimensions(pData.width(), pData.height());
            // The higher of the stored and the derived tier wins, so a pattern already at tier 5
            // size cannot be upgraded again.
            currentTier = Math.max(currentTier, dimTier);
        }

        // Patterns can be upgraded from any starting tier up to tier 5
        if (currentTier >= 5) {
            return false;
        }

        // All 8 surrounding slots must be paper
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Skip center slot
                if (row == 1 && col == 1) {
                    continue;
                }
                
                ItemStack stack = input.getItem(row, col);
                // Each outer slot must hold paper; an empty slot fails the match.
                if (!stack.is(Items.PAPER)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack centerItem = input.getItem(1, 1);
        ItemStack result = centerItem.copy();
        result.setCount(1);

        // Get current tier and calculate new tier
        int currentTier = centerItem.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);
        PatternData existingPattern = centerItem.get(ModDataComponents.PATTERN_DATA.get());
        if (existingPattern != null) {
            int dimTier = CanvasData.getTierForDimensions(existingPattern.width(), existingPattern.height());
            currentTier = Math.max(currentTier, dimTier);
        }
        
        int newTier = Math.min(5, currentTier + 1);

        // Update resolution tier
        result.set(ModDataComponents.BANNER_RESOLUTION.get(), newTier);

        // Handle pattern data upscaling
        if (existingPattern != null && existingPattern.pixels() != null && existingPattern.pixels().length > 0) {
            // A pattern with a null or empty pixel array is replaced by a blank one below instead
            // of being upsampled.
            PatternData upscaledPattern = existingPattern.upsampleToTier(newTier);
            result.set(ModDataComponents.PATTERN_DATA.get(), upscaledPattern);
        } else {
            // No pattern data exists - create blank pattern at the new tier's dimensions
            int[] dims = CanvasData.getDimensionsForTier(newTier);
            int[] pixels = new int[dims[0] * dims[1]];
            // Zero is fully transparent, so a new blank pattern covers nothing until drawn on.
            Arrays.fill(pixels, 0); // Transparent background
            result.set(ModDataComponents.PATTERN_DATA.get(), 
                    new PatternData("Custom Pattern", dims[0], dims[1], pixels));
        }

        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Smaller grids can never satisfy the exact 3x3 check in matches.
        return width >= 3 && height >= 3;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }
}
