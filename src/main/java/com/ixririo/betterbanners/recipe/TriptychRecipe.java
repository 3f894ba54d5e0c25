package com.ixririo.betterbanners.recipe;

import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.TriptychData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModRecipes;

import java.util.Arrays;
import java.util.Optional;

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
 * Custom shaped recipe for creating a Triptych Banner.
 *
 * Grid layout (a stick row directly above a banner row, at any height of the grid):
 *
 * WITHOUT middle stick:
 *   S _ S
 *   B B B
 *
 * WITH middle stick:
 *   S S S
 *   B B B
 *
 * S = Stick, B = Banner; all other slots must be empty.
 * Left banner (col 0), Center banner (col 1), Right banner (col 2).
 */
public class TriptychRecipe extends CustomRecipe {

    public static final SimpleCraftingRecipeSerializer<TriptychRecipe> SERIALIZER =
            new SimpleCraftingRecipeSerializer<>(TriptychRecipe::new);

    public TriptychRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // A two-row band needs at least three columns and two rows; anything smaller can never
        // match.
        if (input.width() < 3 || input.height() < 2) return false;

        // Scan all possible band positions
        for (int band = 0; band <= input.height() - 2; band++) {
            // getItem takes column first here, so band is a row index: sticks sit in that row and
            // banners in the row below it.
            ItemStack stickLeft   = input.getItem(0, band);
            ItemStack stickRight  = input.getItem(2, band);
            ItemStack bannerLeft  = input.getItem(0, band + 1);
            ItemStack bannerCenter = input.getItem(1, band + 1);
            ItemStack bannerRight  = input.getItem(2, band + 1);

            // The two outer sticks and all three banners are required; only the center stick is
            // optional.
            if (!stickLeft.is(Items.STICK)) continue;
            if (!stickRight.is(Items.STICK)) continue;
            if (!(bannerLeft.getItem() instanceof BannerItem)) continue;
            if (!(bannerCenter.getItem() instanceof BannerItem)) continue;
            if (!(bannerRight.getItem() instanceof BannerItem)) continue;

            // Ensure every other slot is empty
            int count = 0;
            // Counting every filled slot in the whole grid shows whether anything lies outside the
            // band.
            for (int i = 0; i < input.size(); i++) {
                if (!input.getItem(i).isEmpty()) count++;
            }

            ItemStack stickCenter = input.getItem(1, band);
            int expected;
            // An empty center means five items in all; a stick there means six. Any other count
            // means items outside the band.
            if (stickCenter.isEmpty()) {
                expected = 5; // 2 sticks + 3 banners
            } else if (stickCenter.is(Items.STICK)) {
                expected = 6; // 3 sticks + 3 banners
            } else {
                // A non-stick item between the outer sticks rules out this band, and the scan
                // moves on to the next one.
                continue;     // wrong item in center-band
            }

            if (count == expected) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // The band scan mirrors matches so the same band is found; the extra-item check is left to
        // matches.
        for (int band = 0; band <= input.height() - 2; band++) {
            ItemStack stickLeft   = input.getItem(0, band);
            ItemStack stickRight  = input.getItem(2, band);
            ItemStack bannerLeft  = input.getItem(0, band + 1);
            ItemStack bannerCenter = input.getItem(1, band + 1);
            ItemStack bannerRight  = input.getItem(2, band + 1);

            if (!stickLeft.is(Items.STICK)) continue;
            if (!stickRight.is(Items.STICK)) continue;
            if (!(bannerLeft.getItem() instanceof BannerItem)) continue;
            if (!(bannerCenter.getItem() instanceof BannerItem)) continue;
            if (!(bannerRight.getItem() instanceof BannerItem)) continue;

            // Center banner is the anchor
            ItemStack result = bannerCenter.copy();
            result.setCount(1);

            // Build side banners with their own canvas data, or create base if missing
            CanvasData leftCanvas   = getCanvasOrBase(bannerLeft);
            CanvasData centerCanvas = getCanvasOrBase(bannerCenter);
            CanvasData rightCanvas  = getCanvasOrBase(bannerRight);

            // Banners without a cut component count as rectangles, so each side always has a cut.
            BannerCut leftCut   = bannerLeft.getOrDefault(ModDataComponents.BANNER_CUT.get(), BannerCut.RECTANGLE);
            BannerCut centerCut = bannerCenter.getOrDefault(ModDataComponents.BANNER_CUT.get(), BannerCut.RECTANGLE);
            BannerCut rightCut  = bannerRight.getOrDefault(ModDataComponents.BANNER_CUT.get(), BannerCut.RECTANGLE);

            TriptychData triptychData = new TriptychData(
                    Optional.ofNullable(leftCanvas),
                    Optional.ofNullable(centerCanvas),
                    Optional.ofNullable(rightCanvas),
                    leftCut, centerCut, rightCut,
                    0, 0
            );

            result.set(ModDataComponents.TRIPTYCH_DATA.get(), triptychData);
            return result;
        }

        return ItemStack.EMPTY;
    }

    /** Returns the banner's CanvasData if present, otherwise generates a base canvas from the banner's dye color. */
    private CanvasData getCanvasOrBase(ItemStack bannerStack) {
        CanvasData canvas = bannerStack.get(ModDataComponents.CANVAS_DATA.get());
        // Only banners without canvas data get the tier-0 fallback; an existing canvas is used as
        // is, at whatever tier it has.
        if (canvas == null && bannerStack.getItem() instanceof BannerItem bannerItem) {
            // The dye color is made fully opaque by setting the alpha byte before filling the
            // canvas.
            int argb = bannerItem.getColor().getTextureDiffuseColor() | 0xFF000000;
            int[] dims = CanvasData.getDimensionsForTier(0);
            int[] pixels = new int[dims[0] * dims[1]];
            Arrays.fill(pixels, argb);
            canvas = new CanvasData(0, dims[0], dims[1], pixels, false, 1, 5, false);
        }
        return canvas;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Needs three columns and two rows; taller grids are allowed because the band can sit at
        // any row.
        return width >= 3 && height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // This serializer comes from the registry, unlike the other recipes, which return a static
        // field.
        return ModRecipes.TRIPTYCH.get();
    }
}
