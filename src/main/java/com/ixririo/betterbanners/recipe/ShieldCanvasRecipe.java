package com.ixririo.betterbanners.recipe;

import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.util.ShieldHelper;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Shapeless recipe combining a shield with a banner: transfers the banner's
 * canvas data and cut shape to the shield.
 * <p>
 * Ingredients (any slot):
 * - 1x Shield (vanilla, modded or tagged, see ShieldHelper)
 * - 1x Any banner
 */
public class ShieldCanvasRecipe extends CustomRecipe {

    /**
     * Built only from the crafting book category, like the other custom recipes here.
     */
    public static final SimpleCraftingRecipeSerializer<ShieldCanvasRecipe> SERIALIZER =
            new SimpleCraftingRecipeSerializer<>(ShieldCanvasRecipe::new);

    public ShieldCanvasRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        ItemStack shieldStack = ItemStack.EMPTY;
        ItemStack bannerStack = ItemStack.EMPTY;

        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;

            // The shield test comes first, so an item that passes both tests counts as a shield.
            if (ShieldHelper.isShield(stack)) {
                // A second shield or a second banner rejects the match.
                if (!shieldStack.isEmpty()) return false;
                shieldStack = stack;
            } else if (stack.getItem() instanceof BannerItem) {
                if (!bannerStack.isEmpty()) return false;
                bannerStack = stack;
            } else {
                // Unknown item — reject
                return false;
            }
        }

        return !shieldStack.isEmpty() && !bannerStack.isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack bannerStack = ItemStack.EMPTY;
        ItemStack shieldStack = ItemStack.EMPTY;

        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            if (ShieldHelper.isShield(stack)) {
                // Only the shield is copied; the banner is read, never modified.
                shieldStack = stack.copyWithCount(1);
            } else if (stack.getItem() instanceof BannerItem) {
                bannerStack = stack;
            }
        }

        // Only reached when matches was skipped or the grid changed; it gives no result instead of
        // a partial one.
        if (shieldStack.isEmpty() || bannerStack.isEmpty()) return ItemStack.EMPTY;

        // A banner without canvas data gets a tier-0 canvas of its base colour, so the shield
        // always receives some canvas.
        CanvasData canvas = bannerStack.get(ModDataComponents.CANVAS_DATA.get());
        if (canvas == null && bannerStack.getItem() instanceof BannerItem bannerItem) {
            // The alpha bits are forced to 0xFF, so every pixel of the fallback canvas is fully
            // opaque.
            int argb = bannerItem.getColor().getTextureDiffuseColor() | 0xFF000000;
            // Tier 0 is used whatever resolution the banner carries.
            int[] dims = CanvasData.getDimensionsForTier(0);
            int[] pixels = new int[dims[0] * dims[1]];
            Arrays.fill(pixels, argb);
            canvas = new CanvasData(0, dims[0], dims[1], pixels, false, 1, 5, false);
        }
        if (canvas != null) {
            shieldStack.set(ModDataComponents.CANVAS_DATA.get(), canvas);
        }

        // Transfer banner cut shape; RECTANGLE is the default, so the component is removed.
        BannerCut bannerCut = bannerStack.get(ModDataComponents.BANNER_CUT.get());
        // A cut the shield already had is always overwritten or removed, so the result follows the
        // banner alone.
        if (bannerCut != null && bannerCut != BannerCut.RECTANGLE) {
            shieldStack.set(ModDataComponents.BANNER_CUT.get(), bannerCut);
        } else {
            shieldStack.remove(ModDataComponents.BANNER_CUT.get());
        }

        return shieldStack;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // At least two slots are needed to hold the shield and the banner.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }
}
