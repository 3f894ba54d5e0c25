/*
 * Checks the brush preset store end to end against a temporary game directory. The first load
 * writes the default presets to the config file, and edits and an added preset end up in it. A
 * fresh initDefaults followed by load reads them back. It also checks that the working copy from
 * getActivePreset is kept apart from the saved preset.
 */
package com.ixririo.betterbanners.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrushManagerTest {
    @TempDir
    Path gameDir;

    @Test
    void presetsAreCreatedSavedAndReadBack() {
        // Points the game directory at the per-test temporary folder, so load and save touch only
        // a throwaway config file.
        Minecraft.getInstance().gameDirectory = gameDir.toFile();
        File file = gameDir.resolve("config/betterbanners_brushes.json").toFile();

        // The first load finds no file: it writes the ten defaults.
        BrushManager.load();
        assertTrue(file.exists());
        assertEquals(10, BrushManager.getPresets().size());
        assertEquals(BlendMode.BEHIND, BrushManager.getPresets().get(9).getBlendMode());

        BrushManager.getSavedActivePreset().setSize(7);
        BrushManager.addPreset(new BrushPreset("Wide Square", BrushShape.SQUARE, BlendMode.MULTIPLY, 9, 120, 30, true));

        // A new session reads the file back.
        BrushManager.initDefaults();
        BrushManager.load();
        assertEquals(11, BrushManager.getPresets().size());
        assertEquals(7, BrushManager.getPresets().get(0).getSize());
        BrushPreset wide = BrushManager.getPresets().get(10);
        assertEquals("Wide Square", wide.getName());
        assertEquals(BrushShape.SQUARE, wide.getShape());
        assertEquals(BlendMode.MULTIPLY, wide.getBlendMode());
        assertEquals(120, wide.getOpacity());
        assertTrue(wide.isPixelPerfect());

        // Presets edited through the working brush stay unsaved until chosen again.
        BrushManager.setActivePresetIndex(10);
        BrushManager.getActivePreset().setSize(1);
        // The saved preset keeps the size 9 it was built with; only the working copy was shrunk to
        // 1.
        assertEquals(9, BrushManager.getSavedActivePreset().getSize());
    }
}
