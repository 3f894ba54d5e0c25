/*
 * Keeps a palette of up to 40 color ints in a static list. The list is read lazily from
 * config/betterbanners_palette.txt on first access and rewritten in full after each change. Every
 * public method is synchronized and first makes sure the load has happened, so callers always see
 * the list already filled and padded to capacity. EMPTY_SLOT (0) marks an unused slot, so a stored
 * color of 0 cannot be told apart from an empty one.
 */
package com.ixririo.betterbanners.client;

import com.ixririo.betterbanners.BetterBanners;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Manages persistent 40-slot palette swatches, saving and loading them to disk
 * so they survive Minecraft restarts.
 */
public class ColorPaletteManager {
    public static final int PALETTE_CAPACITY = 40;
    public static final int EMPTY_SLOT = 0;

    private static final List<Integer> SAVED_SWATCHES = new ArrayList<>(PALETTE_CAPACITY);
    private static boolean isLoaded = false;

    public static synchronized List<Integer> getSwatches() {
        if (!isLoaded) {
            loadFromDisk();
        }
        // Returns the backing list itself, not a copy, so edits made through it reach disk only
        // with a later setSwatch.
        return SAVED_SWATCHES;
    }

    public static synchronized void setSwatch(int index, int color) {
        if (!isLoaded) {
            loadFromDisk();
        }
        // Out-of-range indices are ignored and nothing is saved. Each successful set rewrites the
        // whole file.
        if (index >= 0 && index < PALETTE_CAPACITY) {
            while (SAVED_SWATCHES.size() <= index) {
                SAVED_SWATCHES.add(EMPTY_SLOT);
            }
            SAVED_SWATCHES.set(index, color);
            saveToDisk();
        }
    }

    public static synchronized void addFirstEmptySwatch(int color) {
        if (!isLoaded) {
            loadFromDisk();
        }
        // Find first empty slot
        for (int i = 0; i < PALETTE_CAPACITY; i++) {
            // Scans in slot order and fills the lowest index that is past the list end or holds 0.
            if (i >= SAVED_SWATCHES.size() || SAVED_SWATCHES.get(i) == EMPTY_SLOT) {
                setSwatch(i, color);
                return;
            }
        }
        // If all slots are full, replace the last one
        setSwatch(PALETTE_CAPACITY - 1, color);
    }

    public static synchronized void clearSwatch(int index) {
        setSwatch(index, EMPTY_SLOT);
    }

    private static void loadFromDisk() {
        SAVED_SWATCHES.clear();
        // The flag is set before reading, so a failed read is not retried on later calls and the
        // list is still padded below.
        isLoaded = true;
        
        try {
            Path configDir = Minecraft.getInstance().gameDirectory.toPath().resolve("config");
            Path paletteFile = configDir.resolve("betterbanners_palette.txt");
            
            if (Files.exists(paletteFile)) {
                List<String> lines = Files.readAllLines(paletteFile);
                for (String line : lines) {
                    line = line.trim();
                    if (!line.isEmpty()) {
                        try {
                            // Parsing as a long and then narrowing accepts 8-digit hex words above
                            // Integer.MAX_VALUE. For example, FFFFFFFF parses to 4294967295 and
                            // narrows to -1. Invalid lines are skipped, so the colors after them
                            // move up a slot.
                            int color = (int) Long.parseLong(line, 16);
                            SAVED_SWATCHES.add(color);
                        } catch (NumberFormatException e) {
                            // Skip invalid formats
                        }
                    }
                    if (SAVED_SWATCHES.size() >= PALETTE_CAPACITY) {
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            BetterBanners.LOGGER.error("[BetterBanners] Failed to load palette config:", t);
        }
        
        // Pad with empty slots if needed
        while (SAVED_SWATCHES.size() < PALETTE_CAPACITY) {
            SAVED_SWATCHES.add(EMPTY_SLOT);
        }
    }

    private static void saveToDisk() {
        try {
            Path configDir = Minecraft.getInstance().gameDirectory.toPath().resolve("config");
            Files.createDirectories(configDir);
            Path paletteFile = configDir.resolve("betterbanners_palette.txt");
            
            List<String> lines = new ArrayList<>();
            for (int color : SAVED_SWATCHES) {
                // %08X prints the int's two's-complement bits, so -1 is written as FFFFFFFF, which
                // the long parse reads back. Empty slots are written as 00000000, so slot
                // positions survive a reload.
                lines.add(String.format("%08X", color));
            }
            Files.write(paletteFile, lines);
        } catch (Throwable t) {
            BetterBanners.LOGGER.error("[BetterBanners] Failed to save palette config:", t);
        }
    }
}
