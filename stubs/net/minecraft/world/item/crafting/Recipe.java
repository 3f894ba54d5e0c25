// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.crafting.Recipe: matches an input and makes its result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    RecipeSerializer<?> getSerializer();
}
