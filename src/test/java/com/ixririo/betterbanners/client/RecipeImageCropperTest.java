package com.ixririo.betterbanners.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecipeImageCropperTest {
    /**
     * TYPE_INT_RGB images read back with full alpha, so the red pixel compares equal to this
     * opaque value.
     */
    private static final int RED = 0xFFFF0000;

    @TempDir
    Path dir;

    /** An 800x600 dark screenshot; with a window, a 352x332 light grey GUI at (200, 100), a red pixel where the crop starts. */
    private File screenshot(String name, boolean window) throws Exception {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 600; y++) {
                boolean gui = window && x >= 200 && x < 552 && y >= 100 && y < 432;
                image.setRGB(x, y, gui ? 0xC6C6C6 : 0x1E1E1E);
            }
        }
        // 54 and 8 are 27 and 4 GUI pixels at the scale of 2, so the crop's first pixel must be
        // this red one.
        if (window) image.setRGB(200 + 54, 100 + 8, RED);
        File file = dir.resolve("Images/Recipes/" + name).toFile();
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    void screenshotsAreCroppedToTheRecipeAreaUnderTheirRecipeNames() throws Exception {
        Files.createDirectories(dir.resolve("Images/Recipes"));
        Files.createDirectories(dir.resolve("run"));
        // The screenshots sit in Images/Recipes one level above the game directory, not inside it.
        Minecraft.getInstance().gameDirectory = dir.resolve("run").toFile();
        screenshot("2026-01-01_a.png", true);
        screenshot("2026-01-02_b.png", false);
        screenshot("2026-01-03_c.png", true);
        screenshot("recipe_old.png", true);

        // Only the three date-named files take part, in name order; the windowless one still uses
        // up a recipe name, so two crops are written.
        assertEquals(2, RecipeImageCropper.cropAllRecipeScreenshots());

        // The window is 352 pixels wide, a scale of 2: the crop starts 54 in and 8 down, 252 by 136.
        BufferedImage crop = ImageIO.read(dir.resolve("Images/Recipes/recipe_enhanced_loom.png").toFile());
        assertEquals(252, crop.getWidth());
        assertEquals(136, crop.getHeight());
        assertEquals(RED, crop.getRGB(0, 0));
        // A screenshot without a window still takes its place in the name order.
        assertFalse(Files.exists(dir.resolve("Images/Recipes/recipe_custom_loom.png")));
        assertEquals(252, ImageIO.read(dir.resolve("Images/Recipes/recipe_imagine_loom.png").toFile()).getWidth());
        assertFalse(Files.exists(dir.resolve("Images/Recipes/cropped_recipe_old.png")));
    }
}
