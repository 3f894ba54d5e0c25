// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer: a recipe made from its "category" alone.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

/**
 * No network stream codec here, unlike the game's serializer; only the map codec exists.
 */
public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final MapCodec<T> codec;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) {
        this.codec = CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC)
                .xmap(factory::create, CraftingRecipe::category);
    }

    @Override
    public MapCodec<T> codec() {
        return codec;
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
