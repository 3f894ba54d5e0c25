/*
 * Checks that the colour palette loads config/betterbanners_palette.txt on its first read, is
 * edited through set, add and clear, and is saved back as 40 hex lines.
 */
package com.ixririo.betterbanners.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColorPaletteManagerTest {
    @TempDir
    Path gameDir;

    @Test
    void swatchesAreReadSetAddedClearedAndSaved() throws Exception {
        // This must come before the first getSwatches call, which is the call that loads the file.
        Minecraft.getInstance().gameDirectory = gameDir.toFile();
        Path file = gameDir.resolve("config/betterbanners_palette.txt");
        Files.createDirectories(file.getParent());
        Files.write(file, List.of("FF00FF00", "not a colour", "", "12345678"));

        // The first read loads the file: bad lines are skipped, the rest padded to 40 empty slots.
        List<Integer> swatches = ColorPaletteManager.getSwatches();
        assertEquals(40, swatches.size());
        assertEquals(0xFF00FF00, swatches.get(0));
        assertEquals(0x12345678, swatches.get(1));
        assertEquals(0, swatches.get(2));

        ColorPaletteManager.setSwatch(5, 0xFFABCDEF);
        ColorPaletteManager.addFirstEmptySwatch(0xFF111111);
        ColorPaletteManager.clearSwatch(0);
        // Index 40 is one past the last slot, yet the saved file below still holds exactly 40
        // lines.
        ColorPaletteManager.setSwatch(40, 0xFF222222);
        List<String> saved = Files.readAllLines(file);
        assertEquals(40, saved.size());
        // Slot 2 was the first empty slot, so it took FF111111; slot 0 was cleared to zero.
        assertEquals(List.of("00000000", "12345678", "FF111111", "00000000", "00000000", "FFABCDEF"), saved.subList(0, 6));

        // With every slot taken, adding replaces the last one.
        for (int i = 0; i < 40; i++) ColorPaletteManager.setSwatch(i, 0xFF000000 | i + 1);
        ColorPaletteManager.addFirstEmptySwatch(0xFF333333);
        assertEquals("FF333333", Files.readAllLines(file).get(39));
        assertEquals("FF000027", Files.readAllLines(file).get(38));
    }
}
