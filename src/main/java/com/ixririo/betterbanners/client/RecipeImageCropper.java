/*
 * Batch-crops recipe screenshots. It tries several candidate folders and finds the light-gray GUI
 * panel in each PNG by sampling the middle row and column. It then cuts a region scaled from fixed
 * offsets within a 176-unit-wide panel. Crops are written back into the same folder, and the count
 * of written files is returned; an exception ends the batch with the count reached so far.
 */
package com.ixririo.betterbanners.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;

public class RecipeImageCropper {

    public static int cropAllRecipeScreenshots() {
        int count = 0;
        try {
            // Try to locate the recipe directory
            File recipesDir = new File("B:/Created Minecraft Mods/Banner-Mod-1.21.X/Images/Recipes");
            // Each fallback replaces the candidate only while the previous one is missing, and the
            // working-directory guess is adopted only if it exists.
            if (!recipesDir.exists()) {
                // Try relative to gameDirectory
                File gameDir = Minecraft.getInstance().gameDirectory;
                recipesDir = new File(gameDir, "../Images/Recipes");
            }
            if (!recipesDir.exists()) {
                // Try two levels above gameDirectory
                recipesDir = new File(Minecraft.getInstance().gameDirectory, "../../Images/Recipes");
            }
            if (!recipesDir.exists()) {
                // Check current working directory
                File cur = new File("Images/Recipes");
                if (cur.exists()) {
                    recipesDir = cur;
                }
            }

            if (!recipesDir.exists() || !recipesDir.isDirectory()) {
                return 0;
            }

            // Files already named recipe_ or cropped_ are excluded, so rerunning does not crop its
            // own outputs again.
            File[] files = recipesDir.listFiles((dir, name) -> name.endsWith(".png") && !name.startsWith("recipe_") && !name.startsWith("cropped_"));
            if (files == null || files.length == 0) {
                return 0;
            }

            // Sorting by name decides which screenshot receives which entry of newNames.
            Arrays.sort(files, (f1, f2) -> f1.getName().compareTo(f2.getName()));

            String[] newNames = {
                "recipe_enhanced_loom.png",
                "recipe_custom_loom.png",
                "recipe_imagine_loom.png",
                "recipe_pattern_provider.png",
                "recipe_empty_pattern.png",
                "recipe_banner_upgrade.png",
                "recipe_pattern_upgrade.png",
                "recipe_shield_canvas.png"
            };

            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                BufferedImage src = ImageIO.read(file);
                // ImageIO.read returns null for unsupported formats. A skipped file still uses up
                // its index, so later files keep their positional names.
                if (src == null) continue;

                int width = src.getWidth();
                int height = src.getHeight();

                int minX = -1;
                int maxX = -1;
                int minY = -1;
                int maxY = -1;

                int midY = height / 2;
                for (int x = 0; x < width; x++) {
                    int rgb = src.getRGB(x, midY);
                    int r = (rgb >> 16) & 0xFF;
                    int g = (rgb >> 8) & 0xFF;
                    int b = rgb & 0xFF;
                    // All three channels between 190 and 205 pick out the panel's light-gray fill.
                    // The first and last such pixel on the middle row give the starting horizontal
                    // span.
                    if (r >= 190 && r <= 205 && g >= 190 && g <= 205 && b >= 190 && b <= 205) {
                        if (minX == -1) minX = x;
                        maxX = x;
                    }
                }

                int midX = width / 2;
                for (int y = 0; y < height; y++) {
                    int rgb = src.getRGB(midX, y);
                    int r = (rgb >> 16) & 0xFF;
                    int g = (rgb >> 8) & 0xFF;
                    int b = rgb & 0xFF;
                    if (r >= 190 && r <= 205 && g >= 190 && g <= 205 && b >= 190 && b <= 205) {
                        if (minY == -1) minY = y;
                        maxY = y;
                    }
                }

                // If the middle row or middle column crosses no panel-gray pixel, the image is not
                // cropped.
                if (minX == -1 || minY == -1) {
                    continue;
                }

                // Expand to full window bounding box
                while (minX > 0 && isGuiPixel(src.getRGB(minX - 1, midY))) minX--;
                while (maxX < width - 1 && isGuiPixel(src.getRGB(maxX + 1, midY))) maxX++;
                while (minY > 0 && isGuiPixel(src.getRGB(midX, minY - 1))) minY--;
                while (maxY < height - 1 && isGuiPixel(src.getRGB(midX, maxY + 1))) maxY++;

                // Crop offsets are given in GUI pixels of a 176-pixel-wide screen
                int guiW = maxX - minX + 1;
                // For example, a panel 528 pixels wide gives a scale of 3.0. The crop then starts
                // 81 pixels right of and 12 below the panel corner and measures 378 by 204.
                float scale = guiW / 176.0f;

                int cropX = minX + Math.round(27 * scale);
                int cropY = minY + Math.round(4 * scale);
                int cropW = Math.round(126 * scale);
                int cropH = Math.round(68 * scale);

                // Clamping keeps the origin inside the image and trims the size so getSubimage
                // never reads past an edge.
                cropX = Math.max(0, Math.min(cropX, width - 1));
                cropY = Math.max(0, Math.min(cropY, height - 1));
                cropW = Math.min(cropW, width - cropX);
                cropH = Math.min(cropH, height - cropY);

                BufferedImage cropped = src.getSubimage(cropX, cropY, cropW, cropH);

                // The first eight files by sorted index take the fixed names; any later ones are
                // saved as cropped_ plus the original name.
                String outName = (i < newNames.length) ? newNames[i] : ("cropped_" + file.getName());
                File outFile = new File(recipesDir, outName);
                ImageIO.write(cropped, "png", outFile);
                count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    private static boolean isGuiPixel(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Accepts a near-neutral gray that is not too dark: each channel is at least 50, and red
        // to green and green to blue each differ by less than 15.
        return r >= 50 && g >= 50 && b >= 50 && Math.abs(r - g) < 15 && Math.abs(g - b) < 15;
    }
}
