/*
 * Shapeless recipe that dyes an elytra with a banner's design. matches scans every slot and
 * accepts only one elytra plus one banner, with nothing else in the grid. assemble scans the grid
 * again and returns a copy of the elytra carrying the banner's canvas. If the banner has no
 * canvas, it builds a solid one in the banner's dye colour. It also sets or clears the elytra's
 * cut shape to match the banner.
 */
package com.ixririo.betterbanners.recipe;

import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Shapeless recipe combining an elytra with a banner: transfers the banner's
 * canvas data and cut shape to the elytra.
 * <p>
 * Ingredients (any slot):
 * - 1x Elytra
 * - 1x Any banner
 */
public class ElytraCanvasRecipe extends CustomRecipe {

    public static final SimpleCraftingRecipeSerializer<ElytraCanvasRecipe> SERIALIZER =
            new SimpleCraftingRecipeSerializer<>(ElytraCanvasRecipe::new);

    public ElytraCanvasRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        ItemStack elytraStack = ItemStack.EMPTY;
        ItemStack bannerStack = ItemStack.EMPTY;

        // Slot order does not matter, so any placement of the two items matches.
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;

            if (stack.is(Items.ELYTRA)) {
                // A second elytra or a second banner fails the match rather than being ignored.
                if (!elytraStack.isEmpty()) return false;
                elytraStack = stack;
            } else if (stack.getItem() instanceof BannerItem) {
                if (!bannerStack.isEmpty()) return false;
                bannerStack = stack;
            } else {
                // Unknown item — reject
                return false;
            }
        }

        // Both must be found, so a lone elytra or a lone banner does not craft.
        return !elytraStack.isEmpty() && !bannerStack.isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack bannerStack = ItemStack.EMPTY;
        ItemStack elytraStack = ItemStack.EMPTY;

        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            if (stack.is(Items.ELYTRA)) {
                // The elytra is copied so the result does not change the stack in the grid; the
                // banner is only read.
                elytraStack = stack.copy();
            } else if (stack.getItem() instanceof BannerItem) {
                bannerStack = stack;
            }
        }

        // This guards against being called on a grid that matches would reject, returning no
        // output.
        if (elytraStack.isEmpty() || bannerStack.isEmpty()) return ItemStack.EMPTY;

        // Copy the banner's canvas data to the elytra.
        // If the banner has no canvas data yet (fresh vanilla banner),
        // create one at tier 0 with the banner's base color.
        CanvasData canvas = bannerStack.get(ModDataComponents.CANVAS_DATA.get());
        if (canvas == null && bannerStack.getItem() instanceof BannerItem bannerItem) {
            // OR-ing in 0xFF000000 sets the alpha byte, so each fill pixel is fully opaque
            // whatever the dye colour returns there.
            int argb = bannerItem.getColor().getTextureDiffuseColor() | 0xFF000000;
            int[] dims = CanvasData.getDimensionsForTier(0);
            int[] pixels = new int[dims[0] * dims[1]];
            Arrays.fill(pixels, argb);
            canvas = new CanvasData(0, dims[0], dims[1], pixels, false, 1, 5, false);
        }
        if (canvas != null) {
            elytraStack.set(ModDataComponents.CANVAS_DATA.get(), canvas);
        }

        // Transfer banner cut shape
        BannerCut bannerCut = bannerStack.get(ModDataComponents.BANNER_CUT.get());
        // RECTANGLE is treated the same as having no cut.
        if (bannerCut != null && bannerCut != BannerCut.RECTANGLE) {
            elytraStack.set(ModDataComponents.BANNER_CUT.get(), bannerCut);
        } else {
            // RECTANGLE is the default; remove the cut component
            elytraStack.remove(ModDataComponents.BANNER_CUT.get());
        }

        return elytraStack;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid with at least two slots can hold both ingredients, including a 1x2 grid.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }
}
