/*
 * Registers five recipe serializers under the betterbanners namespace. Each supplier returns the
 * static SERIALIZER already held by its recipe class instead of building a new one. The registered
 * object and the class's own reference are therefore the same instance. A recipe JSON must name
 * the registry name given here, such as betterbanners:triptych, as its type id to be read by that
 * serializer.
 */
package com.ixririo.betterbanners.init;

import com.ixririo.betterbanners.recipe.BannerUpgradeRecipe;
import com.ixririo.betterbanners.recipe.ElytraCanvasRecipe;
import com.ixririo.betterbanners.recipe.PatternUpgradeRecipe;
import com.ixririo.betterbanners.recipe.ShieldCanvasRecipe;
import com.ixririo.betterbanners.recipe.TriptychRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers all recipe serializers for the mod.
 */
public class ModRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "betterbanners");

    // Banner Upgrade recipe
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<BannerUpgradeRecipe>> BANNER_UPGRADE =
            RECIPE_SERIALIZERS.register("banner_upgrade", () -> BannerUpgradeRecipe.SERIALIZER);

    // Pattern Upgrade recipe
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<PatternUpgradeRecipe>> PATTERN_UPGRADE =
            RECIPE_SERIALIZERS.register("pattern_upgrade", () -> PatternUpgradeRecipe.SERIALIZER);

    // Shield Canvas recipe
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ShieldCanvasRecipe>> SHIELD_CANVAS =
            RECIPE_SERIALIZERS.register("shield_canvas", () -> ShieldCanvasRecipe.SERIALIZER);

    // Elytra Canvas recipe
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ElytraCanvasRecipe>> ELYTRA_CANVAS =
            RECIPE_SERIALIZERS.register("elytra_canvas", () -> ElytraCanvasRecipe.SERIALIZER);

    // Triptych recipe
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<TriptychRecipe>> TRIPTYCH =
            RECIPE_SERIALIZERS.register("triptych", () -> TriptychRecipe.SERIALIZER);

    /**
     * Must be attached before recipes load; otherwise no recipe file that names these types can be
     * read.
     */
    public static void register(IEventBus modEventBus) {
        RECIPE_SERIALIZERS.register(modEventBus);
    }
}
