/*
 * Classifies item stacks as banners, flags or paintings, and derives a display colour from a stack
 * or from canvas pixels. isBannerOrFlag and isClothBannerOrFlag differ only in whether paintings
 * count, and both defer to isSupplementariesFlag for flag items. getBaseColor builds on
 * getDyeColor, while getDominantColor works on a CanvasData alone. Each stack method returns
 * false, null or opaque white for an empty stack without looking further.
 */
package com.ixririo.betterbanners.util;

import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public class BannerItemHelper {

    /**
     * isSupplementariesFlag checks this tag first; its item-id prefix check covers flag items the
     * tag does not list.
     */
    public static final TagKey<Item> SUPPLEMENTARIES_FLAGS =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("supplementaries", "flags"));

    public static boolean isBannerOrFlag(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.getItem() instanceof BannerItem) return true;
        // Both the vanilla painting and the mod's custom painting count here, but not in
        // isClothBannerOrFlag.
        if (stack.is(Items.PAINTING) || stack.is(ModItems.CUSTOM_PAINTING.get())) return true;
        return isSupplementariesFlag(stack);
    }

    public static boolean isClothBannerOrFlag(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.getItem() instanceof BannerItem) return true;
        return isSupplementariesFlag(stack);
    }

    public static boolean isSupplementariesFlag(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.is(SUPPLEMENTARIES_FLAGS)) return true;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // This is the fallback when the tag misses: the id must be in the supplementaries
        // namespace and its path must start with "flag_".
        return id.getNamespace().equals("supplementaries") && id.getPath().startsWith("flag_");
    }

    public static @Nullable DyeColor getDyeColor(ItemStack stack) {
        if (stack.isEmpty()) return null;
        if (stack.getItem() instanceof BannerItem bannerItem) return bannerItem.getColor();
        if (isSupplementariesFlag(stack)) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            String path = id.getPath();
            if (path.startsWith("flag_")) {
                String colorName = path.substring("flag_".length());
                // The colour is the path after "flag_": "flag_red" gives "red" and so RED, while a
                // suffix that names no dye falls back to WHITE. A tagged flag whose path lacks the
                // prefix falls through to null.
                return DyeColor.byName(colorName, DyeColor.WHITE);
            }
        }
        return null;
    }

    public static int getBaseColor(ItemStack stack) {
        if (stack.isEmpty()) return 0xFFFFFFFF;
        // Paintings of either kind get one fixed opaque colour instead of a dye colour.
        if (stack.is(Items.PAINTING) || stack.is(ModItems.CUSTOM_PAINTING.get())) return 0xFFE0D8C3;
        DyeColor color = getDyeColor(stack);
        // The top byte is forced to 0xFF, so the result is always opaque; a stack with no dye
        // colour gives opaque white.
        return color != null ? (0xFF000000 | color.getTextureDiffuseColor()) : 0xFFFFFFFF;
    }

    public static int getDominantColor(CanvasData canvas) {
        if (canvas == null || canvas.pixels() == null || canvas.pixels().length == 0) return 0xFFFFFFFF;

        int[] px = canvas.pixels();
        int w = canvas.width();
        int h = canvas.height();

        // 1. Campiona i 4 angoli della tela per trovare il colore di base del panno
        int c0 = px[0];
        // Indices are clamped to the array, so a width and height that overrun the pixel array
        // read its last element rather than throwing.
        int c1 = px[Math.max(0, Math.min(px.length - 1, 0 + (w - 1)))]; // Angolo Top-Right
        int c2 = px[Math.max(0, Math.min(px.length - 1, (h - 1) * w + 0))]; // Angolo Bottom-Left
        int c3 = px[Math.max(0, Math.min(px.length - 1, (h - 1) * w + (w - 1)))]; // Angolo Bottom-Right

        // Controlla se almeno 2 degli angoli non trasparenti coincidono (Sfondo Solido)
        int[] corners = {c0, c1, c2, c3};
        for (int i = 0; i < 4; i++) {
            int ci = corners[i];
            // Only corners with alpha above 20 can vote, so transparent corners are never reported
            // as the background.
            if ((ci >> 24 & 0xFF) > 20) {
                // Conta quanti angoli sono uguali a questo
                int matchCount = 0;
                for (int j = 0; j < 4; j++) {
                    // The count includes the corner itself, so two means at least one other corner
                    // has the exact same ARGB value, alpha included.
                    if (corners[j] == ci) matchCount++;
                }
                if (matchCount >= 2) {
                    return 0xFF000000 | (ci & 0x00FFFFFF); // Sfondo base uniforme!
                }
            }
        }

        // 2. Se lo sfondo non è uniforme, calcoliamo la MEDIA dei pixel
        // (campionati a passo largo per la velocità).
        long rSum = 0, gSum = 0, bSum = 0;
        int count = 0;
        // About 50 pixels are sampled: a 16x32 canvas has 512 pixels, so step is 10 and indices 0,
        // 10, ..., 510 give 52 samples; arrays under 50 pixels use step 1.
        int step = Math.max(1, px.length / 50); // Legge solo alcuni pixel per non rallentare
        for (int i = 0; i < px.length; i += step) {
            int argb = px[i];
            int a = (argb >> 24) & 0xFF;
            if (a > 20) {
                rSum += (argb >> 16) & 0xFF;
                gSum += (argb >> 8) & 0xFF;
                bSum += argb & 0xFF;
                count++;
            }
        }

        if (count == 0) return 0xFFFFFFFF; // Nessun pixel campionato visibile

        // Each average stays within 0 to 255, so the shifts below place it in its own channel
        // without spilling into the next.
        int avgR = (int) (rSum / count);
        int avgG = (int) (gSum / count);
        int avgB = (int) (bSum / count);

        return 0xFF000000 | (avgR << 16) | (avgG << 8) | avgB;
    }
}
