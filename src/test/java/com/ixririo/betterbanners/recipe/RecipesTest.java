/*
 * Loads each crafting recipe from the mod's JSON resource, decoding it with the serializer
 * registered under the JSON's type, then calls matches and assemble on 3x3 grids. Each test checks
 * one accepted layout and its assembled result, then one layout the recipe must reject. The result
 * checks cover resolution tiers, upscaled canvases, copied cuts and the triptych component.
 */
package com.ixririo.betterbanners.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.component.TriptychData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RecipesTest {
    private static final ItemStack E = ItemStack.EMPTY;
    /**
     * Passed as the level to every matches call, and assemble gets null registry access, so these
     * recipes are checked with neither.
     */
    private static final Level LEVEL = null;

    @BeforeAll
    static void registries() {
        TestRegistries.register();
    }

    private static CraftingInput grid(ItemStack... items) {
        // Items fill the grid row by row: the first three are the top row and the fifth is the
        // centre.
        return CraftingInput.of(3, 3, List.of(items));
    }

    private static ItemStack wool() {
        return new ItemStack(Items.LIME_WOOL);
    }

    private static ItemStack paper() {
        return new ItemStack(Items.PAPER);
    }

    /** The recipe the game reads from the mod's JSON file, through the serializer its type names. */
    private static CraftingRecipe load(String id) throws Exception {
        // Reads the recipe file from the classpath at /data/betterbanners/recipe/<id>.json.
        try (var in = RecipesTest.class.getResourceAsStream("/data/betterbanners/recipe/" + id + ".json")) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // The JSON's type string names the recipe serializer in the built-in registry.
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
            return (CraftingRecipe) serializer.codec().decode(json);
        }
    }

    @Test
    void bannerUpgradeRaisesTierAndUpsamples() throws Exception {
        CraftingRecipe recipe = load("banner_upgrade");
        ItemStack banner = new ItemStack(Items.RED_BANNER);
        // A tier 0 banner canvas is 20x40; px[0] is its top-left pixel.
        int[] px = new int[20 * 40];
        px[0] = 0xFF123456;
        banner.set(ModDataComponents.CANVAS_DATA.get(), new CanvasData(0, 20, 40, px));
        // The triptych holds only a left canvas, so the result shows whether that canvas is
        // upgraded too.
        banner.set(ModDataComponents.TRIPTYCH_DATA.get(), new TriptychData(CanvasData.createEmpty(0), null, null));
        CraftingInput input = grid(wool(), wool(), wool(), wool(), banner, wool(), wool(), wool(), wool());

        assertTrue(recipe.matches(input, LEVEL));
        ItemStack result = recipe.assemble(input, null);
        assertEquals(1, (int) result.get(ModDataComponents.BANNER_RESOLUTION.get()));
        CanvasData canvas = result.get(ModDataComponents.CANVAS_DATA.get());
        assertEquals(40, canvas.width());
        // Width doubles from 20 to 40, so source (0, 0) covers the 2x2 block (0..1, 0..1); index
        // 41 is row 1, column 1 of the 40-wide canvas.
        assertEquals(0xFF123456, canvas.pixels()[41]);
        assertEquals(40, result.get(ModDataComponents.TRIPTYCH_DATA.get()).leftCanvas().orElseThrow().width());

        // Paper in one corner breaks the wool ring, so the recipe no longer matches.
        ItemStack[] missingWool = {wool(), wool(), wool(), wool(), banner, wool(), wool(), wool(), paper()};
        assertFalse(recipe.matches(grid(missingWool), LEVEL));
    }

    @Test
    void bannerUpgradeGivesAFreshOrPaintedFlagAFlagSizedCanvas() throws Exception {
        CraftingRecipe recipe = load("banner_upgrade");
        ItemStack flag = new ItemStack(TestRegistries.redFlag);
        CraftingInput input = grid(wool(), wool(), wool(), wool(), flag, wool(), wool(), wool(), wool());

        assertTrue(recipe.matches(input, LEVEL));
        CanvasData canvas = recipe.assemble(input, null).get(ModDataComponents.CANVAS_DATA.get());
        // A flag without a canvas gets a landscape 80x40 canvas filled with its dye colour, made
        // opaque.
        assertEquals(80, canvas.width());
        assertEquals(40, canvas.height());
        assertEquals(DyeColor.RED.getTextureDiffuseColor() | 0xFF000000, canvas.pixels()[0]);

        int[] px = new int[40 * 20];
        // Index 39 is the top-right pixel of the 40x20 flag canvas.
        px[39] = 0xFF123456;
        flag.set(ModDataComponents.CANVAS_DATA.get(), new CanvasData(0, 40, 20, px));
        canvas = recipe.assemble(input, null).get(ModDataComponents.CANVAS_DATA.get());
        assertEquals(80, canvas.width());
        assertEquals(40, canvas.height());
        // Doubled to 80 wide, that pixel covers columns 78..79, so index 79 is the top-right pixel
        // of row 0.
        assertEquals(0xFF123456, canvas.pixels()[79]);
    }

    @Test
    void patternUpgradeRaisesTier() throws Exception {
        CraftingRecipe recipe = load("pattern_upgrade");
        ItemStack pattern = new ItemStack(ModItems.CUSTOM_PATTERN.get());
        pattern.set(ModDataComponents.PATTERN_DATA.get(), new PatternData("Rose", 20, 40, new int[20 * 40]));
        CraftingInput input = grid(paper(), paper(), paper(), paper(), pattern, paper(), paper(), paper(), paper());

        assertTrue(recipe.matches(input, LEVEL));
        ItemStack result = recipe.assemble(input, null);
        assertEquals(1, (int) result.get(ModDataComponents.BANNER_RESOLUTION.get()));
        PatternData upgraded = result.get(ModDataComponents.PATTERN_DATA.get());
        assertEquals("Rose", upgraded.name());
        // The upgraded pattern keeps its name and doubles its width from 20 to 40.
        assertEquals(40, upgraded.width());

        // An empty corner instead of paper breaks the ring.
        assertFalse(recipe.matches(grid(paper(), paper(), paper(), paper(), pattern, paper(), paper(), paper(), E), LEVEL));
    }

    @Test
    void shieldCanvasCopiesCanvasAndCut() throws Exception {
        CraftingRecipe recipe = load("shield_canvas");
        ItemStack banner = new ItemStack(Items.BLUE_BANNER);
        banner.set(ModDataComponents.BANNER_CUT.get(), BannerCut.KITE_SHIELD);
        // The shield sits directly above the banner in the centre of the grid.
        CraftingInput input = grid(E, new ItemStack(Items.SHIELD), E, E, banner, E, E, E, E);

        assertTrue(recipe.matches(input, LEVEL));
        ItemStack result = recipe.assemble(input, null);
        assertTrue(result.is(Items.SHIELD));
        assertEquals(BannerCut.KITE_SHIELD, result.get(ModDataComponents.BANNER_CUT.get()));
        CanvasData canvas = result.get(ModDataComponents.CANVAS_DATA.get());
        assertEquals(0, canvas.resolutionTier());
        // The banner has no canvas, so the shield gets a tier 0 canvas filled with the opaque blue
        // dye colour.
        assertEquals(DyeColor.BLUE.getTextureDiffuseColor() | 0xFF000000, canvas.pixels()[0]);

        // A second shield in the grid makes the recipe reject it.
        assertFalse(recipe.matches(grid(new ItemStack(Items.SHIELD), banner, new ItemStack(Items.SHIELD), E, E, E, E, E, E), LEVEL));
    }

    @Test
    void elytraCanvasCopiesCanvasAndDropsARectangleCut() throws Exception {
        CraftingRecipe recipe = load("elytra_canvas");
        ItemStack banner = new ItemStack(Items.WHITE_BANNER);
        CanvasData painted = CanvasData.createEmptyWithColor(2, 0xFF00FF00);
        banner.set(ModDataComponents.CANVAS_DATA.get(), painted);
        ItemStack elytra = new ItemStack(Items.ELYTRA);
        elytra.set(ModDataComponents.BANNER_CUT.get(), BannerCut.PENNANT);
        // Banner and elytra sit in opposite corners, with no other items in the grid.
        CraftingInput input = grid(banner, E, E, E, E, E, E, E, elytra);

        assertTrue(recipe.matches(input, LEVEL));
        ItemStack result = recipe.assemble(input, null);
        assertEquals(painted, result.get(ModDataComponents.CANVAS_DATA.get()));
        // The painted canvas is copied as it stands, and the elytra's pennant cut is absent from
        // the result.
        assertNull(result.get(ModDataComponents.BANNER_CUT.get()));

        // A piece of paper added to the grid makes it fail.
        assertFalse(recipe.matches(grid(banner, paper(), elytra, E, E, E, E, E, E), LEVEL));
    }

    @Test
    void triptychJoinsThreeBannersUnderSticks() throws Exception {
        CraftingRecipe recipe = load("triptych");
        ItemStack stick = new ItemStack(Items.STICK);
        ItemStack left = new ItemStack(Items.RED_BANNER);
        left.set(ModDataComponents.BANNER_CUT.get(), BannerCut.PENNANT);
        ItemStack center = new ItemStack(Items.WHITE_BANNER);
        ItemStack right = new ItemStack(Items.BLUE_BANNER);
        // The bottom row holds left, centre and right banners, with sticks at both ends of the
        // middle row and an empty top row.
        CraftingInput input = grid(E, E, E, stick, E, stick, left, center, right);

        assertTrue(recipe.matches(input, LEVEL));
        ItemStack result = recipe.assemble(input, null);
        // The result is the centre banner's item, with the left banner's cut stored in the
        // triptych data.
        assertTrue(result.is(Items.WHITE_BANNER));
        TriptychData triptych = result.get(ModDataComponents.TRIPTYCH_DATA.get());
        assertEquals(BannerCut.PENNANT, triptych.leftCut());
        // The right banner has no canvas, so its triptych canvas is filled with the opaque blue
        // dye colour.
        assertEquals(DyeColor.BLUE.getTextureDiffuseColor() | 0xFF000000, triptych.rightCanvas().orElseThrow().pixels()[0]);

        // The same items moved up a row, with paper between the sticks, no longer match.
        assertFalse(recipe.matches(grid(stick, paper(), stick, left, center, right, E, E, E), LEVEL));
    }
}
