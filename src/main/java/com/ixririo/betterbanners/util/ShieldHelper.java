/*
 * Decides whether an item counts as a shield and picks a banner cut for it. Shield detection tries
 * cheap checks first: the ShieldItem class, then the vanilla shield, then four common item tags,
 * and finally whether the registry path contains "shield". The cut is chosen from keywords in the
 * registry path. getAllShieldItems runs the item test across the whole item registry.
 */
package com.ixririo.betterbanners.util;

import com.ixririo.betterbanners.component.BannerCut;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;

public class ShieldHelper {
    /**
     * These four tags cover shield tags in the shared "c" namespace and in the neoforge namespace;
     * an item in any one of them counts as a shield.
     */
    private static final TagKey<Item> TAG_C_TOOLS_SHIELDS = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "tools/shields"));
    private static final TagKey<Item> TAG_C_SHIELDS = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "shields"));
    private static final TagKey<Item> TAG_NEOFORGE_SHIELDS = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("neoforge", "shields"));
    private static final TagKey<Item> TAG_COMMON_SHIELD = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "tools/shield"));

    /**
     * Checks if an ItemStack is a shield (vanilla, modded, or tagged).
     */
    public static boolean isShield(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (stack.getItem() instanceof ShieldItem) return true;
        if (stack.is(Items.SHIELD)) return true;

        // Check common tags
        if (stack.is(TAG_C_TOOLS_SHIELDS) || stack.is(TAG_C_SHIELDS) || stack.is(TAG_NEOFORGE_SHIELDS) || stack.is(TAG_COMMON_SHIELD)) {
            return true;
        }

        // Fallback to string check
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key != null && key.getPath().contains("shield");
    }

    /**
     * Checks if an Item is a shield.
     */
    public static boolean isShieldItem(Item item) {
        if (item == null) return false;
        if (item instanceof ShieldItem) return true;
        if (item == Items.SHIELD) return true;

        // Tags are checked on an ItemStack, so the item's default stack is built to test them.
        ItemStack defaultStack = item.getDefaultInstance();
        if (defaultStack.is(TAG_C_TOOLS_SHIELDS) || defaultStack.is(TAG_C_SHIELDS) || defaultStack.is(TAG_NEOFORGE_SHIELDS) || defaultStack.is(TAG_COMMON_SHIELD)) {
            return true;
        }

        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        return key != null && key.getPath().contains("shield");
    }

    /**
     * Returns a list of all shield items registered in the game.
     */
    public static List<Item> getAllShieldItems() {
        List<Item> shields = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (isShieldItem(item)) {
                shields.add(item);
            }
        }
        return shields;
    }

    /**
     * Returns a recommended BannerCut based on the shield's name or style.
     */
    public static BannerCut getRecommendedShapeCut(ItemStack stack) {
        // An empty or null stack gets the plain RECTANGLE cut.
        if (stack == null || stack.isEmpty()) return BannerCut.RECTANGLE;
        return getRecommendedShapeCut(stack.getItem());
    }

    /**
     * Returns a recommended BannerCut based on the shield's name or style.
     */
    public static BannerCut getRecommendedShapeCut(Item item) {
        if (item == null) return BannerCut.RECTANGLE;

        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        if (key != null) {
            // Groups are tested in order round, kite, tower, and the first match wins. For
            // example, a path containing both "tower" and "target" gives ROUND_BUCKLER. Substrings
            // also match inside longer words, so "targe" matches "target" and "great" matches
            // "greatsword".
            String path = key.getPath().toLowerCase();

            // Check for round bucklers
            if (path.contains("round") || path.contains("buckler") || path.contains("targe") ||
                path.contains("circle") || path.contains("target") || path.contains("rondache") || path.contains("rotella")) {
                return BannerCut.ROUND_BUCKLER;
            }

            // Check for kite shields
            if (path.contains("kite") || path.contains("heater") || path.contains("triangle") ||
                path.contains("knight") || path.contains("cavalry")) {
                return BannerCut.KITE_SHIELD;
            }

            // Check for tower shields
            if (path.contains("tower") || path.contains("pavise") || path.contains("pavese") ||
                path.contains("scutum") || path.contains("great") || path.contains("wall")) {
                return BannerCut.TOWER_SHIELD;
            }
        }

        // A path that matches none of the keywords, or an item with no registry key, falls back to
        // RECTANGLE.
        return BannerCut.RECTANGLE;
    }
}
