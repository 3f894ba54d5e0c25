/*
 * Keeps one process-wide list of brush presets, loaded on first use from a pretty-printed JSON
 * array in the game directory's config folder, along with the index of the active preset. Every
 * public method is synchronized on the class because all of them share this static state. Edits go
 * to a separate working brush, which is a copy of the active saved preset. getActivePreset creates
 * that copy if there is none, and setActivePresetIndex and syncWorkingBrush replace it. Adding or
 * removing a preset rewrites the whole file through save.
 */
package com.ixririo.betterbanners.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Manages the list of brush presets.
 * Persists to config/betterbanners_brushes.json.
 */
public class BrushManager {
    /**
     * The live saved presets; a position in this list is what activePresetIndex and the index
     * parameters refer to.
     */
    private static final List<BrushPreset> PRESETS = new ArrayList<>();
    /**
     * Can go out of range after edits, so each reader clamps it back to 0 before using it.
     */
    private static int activePresetIndex = 0;
    /**
     * Set at the start of load, so every later call skips reading the file, even when the read
     * failed.
     */
    private static boolean isLoaded = false;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Transient brush used as the current working model
    private static BrushPreset workingBrush = null;

    /**
     * Returns the live list, not a copy, so changes the caller makes to it bypass save.
     */
    public static synchronized List<BrushPreset> getPresets() {
        if (!isLoaded) load();
        return PRESETS;
    }

    /**
     * Returns the same working copy on every call until the index changes or syncWorkingBrush
     * runs, so changes made to it never reach PRESETS or the file.
     */
    public static synchronized BrushPreset getActivePreset() {
        if (!isLoaded) load();
        if (PRESETS.isEmpty()) initDefaults();
        if (activePresetIndex < 0 || activePresetIndex >= PRESETS.size()) {
            activePresetIndex = 0;
        }
        if (workingBrush == null) {
            workingBrush = PRESETS.get(activePresetIndex).copy();
        }
        return workingBrush;
    }

    /**
     * Unlike getActivePreset, this returns the stored object itself, so changing it changes the
     * saved preset in memory.
     */
    public static synchronized BrushPreset getSavedActivePreset() {
        if (!isLoaded) load();
        if (PRESETS.isEmpty()) initDefaults();
        if (activePresetIndex < 0 || activePresetIndex >= PRESETS.size()) {
            activePresetIndex = 0;
        }
        return PRESETS.get(activePresetIndex);
    }

    /**
     * Syncs the working brush with the currently active saved preset.
     */
    public static synchronized void syncWorkingBrush() {
        if (!isLoaded) load();
        if (PRESETS.isEmpty()) initDefaults();
        if (activePresetIndex < 0 || activePresetIndex >= PRESETS.size()) {
            activePresetIndex = 0;
        }
        workingBrush = PRESETS.get(activePresetIndex).copy();
    }

    /**
     * An out-of-range index is ignored and leaves both the index and the working brush as they
     * were; a valid index also throws away any unsaved working-brush changes.
     */
    public static synchronized void setActivePresetIndex(int index) {
        if (!isLoaded) load();
        if (index >= 0 && index < PRESETS.size()) {
            activePresetIndex = index;
            workingBrush = PRESETS.get(index).copy();
        }
    }

    /**
     * Does not trigger a load, so before the first load this returns the initial 0.
     */
    public static synchronized int getActivePresetIndex() {
        return activePresetIndex;
    }

    /**
     * The preset is stored as given, not copied, and is appended at the end so existing indices
     * stay valid.
     */
    public static synchronized void addPreset(BrushPreset preset) {
        if (!isLoaded) load();
        PRESETS.add(preset);
        save();
    }

    public static synchronized void removePreset(int index) {
        if (!isLoaded) load();
        // The size check keeps at least one preset. Example: with 3 presets and active index 2,
        // removing index 2 leaves 2 presets and clamps the active index to 1.
        if (index >= 0 && index < PRESETS.size() && PRESETS.size() > 1) {
            PRESETS.remove(index);
            if (activePresetIndex >= PRESETS.size()) {
                activePresetIndex = PRESETS.size() - 1;
            }
            save();
        }
    }

    /**
     * Replaces the whole list with 10 built-in presets and resets the index to 0, but neither
     * writes the file nor touches the working brush.
     */
    public static synchronized void initDefaults() {
        PRESETS.clear();
        PRESETS.add(new BrushPreset("Pixel Brush", BrushShape.CIRCLE, BlendMode.NORMAL, 1, 255, 0, false));
        PRESETS.add(new BrushPreset("Pixel-perfect Brush", BrushShape.CIRCLE, BlendMode.NORMAL, 1, 255, 0, true));
        PRESETS.add(new BrushPreset("Smooth Brush", BrushShape.CIRCLE, BlendMode.NORMAL, 3, 255, 50, false));
        PRESETS.add(new BrushPreset("Darken", BrushShape.CIRCLE, BlendMode.DARKEN, 4, 255, 100, false));
        PRESETS.add(new BrushPreset("Add", BrushShape.CIRCLE, BlendMode.ADD, 4, 200, 60, false));
        PRESETS.add(new BrushPreset("Difference", BrushShape.CIRCLE, BlendMode.DIFFERENCE, 2, 255, 0, false));
        PRESETS.add(new BrushPreset("Color", BrushShape.CIRCLE, BlendMode.COLOR, 3, 255, 20, false));
        PRESETS.add(new BrushPreset("Multiply", BrushShape.SQUARE, BlendMode.MULTIPLY, 4, 255, 40, false));
        PRESETS.add(new BrushPreset("Screen", BrushShape.CIRCLE, BlendMode.SCREEN, 4, 255, 80, false));
        PRESETS.add(new BrushPreset("Behind", BrushShape.CIRCLE, BlendMode.BEHIND, 2, 255, 0, false));
        activePresetIndex = 0;
    }

    public static synchronized void load() {
        isLoaded = true;
        try {
            File configFile = new File(Minecraft.getInstance().gameDirectory, "config/betterbanners_brushes.json");
            if (!configFile.exists()) {
                initDefaults();
                // A missing file is created at once with the defaults, so the next start reads the
                // file instead.
                save();
                return;
            }
            try (FileReader reader = new FileReader(configFile)) {
                JsonArray arr = GSON.fromJson(reader, JsonArray.class);
                // An empty or null array falls back to defaults in memory only; the file is not
                // rewritten here.
                if (arr == null || arr.isEmpty()) {
                    initDefaults();
                    return;
                }
                PRESETS.clear();
                for (int i = 0; i < arr.size(); i++) {
                    JsonObject obj = arr.get(i).getAsJsonObject();
                    String name = obj.has("name") ? obj.get("name").getAsString() : "Brush " + (i + 1);
                    // An unknown enum name makes valueOf throw IllegalArgumentException, which
                    // ends up in the catch below and replaces the entire list with defaults.
                    BrushShape shape = obj.has("shape") ? BrushShape.valueOf(obj.get("shape").getAsString()) : BrushShape.CIRCLE;
                    BlendMode mode = obj.has("blendMode") ? BlendMode.valueOf(obj.get("blendMode").getAsString()) : BlendMode.NORMAL;
                    int size = obj.has("size") ? obj.get("size").getAsInt() : 1;
                    int opacity = obj.has("opacity") ? obj.get("opacity").getAsInt() : 255;
                    int softness = obj.has("softness") ? obj.get("softness").getAsInt() : 0;
                    // A missing key reads as false; the other missing fields take the defaults
                    // shown, and the BrushPreset constructor clamps the numbers.
                    boolean pixelPerfect = obj.has("pixelPerfect") && obj.get("pixelPerfect").getAsBoolean();
                    PRESETS.add(new BrushPreset(name, shape, mode, size, opacity, softness, pixelPerfect));
                }
            }
        } catch (Exception e) {
            // Any parse or I/O failure, including a partly read list, is replaced by the full
            // default set.
            initDefaults();
        }
    }

    public static synchronized void save() {
        try {
            File configFile = new File(Minecraft.getInstance().gameDirectory, "config/betterbanners_brushes.json");
            // Creates the config folder if needed, because FileWriter fails when the parent
            // directory does not exist.
            if (configFile.getParentFile() != null && !configFile.getParentFile().exists()) {
                configFile.getParentFile().mkdirs();
            }
            JsonArray arr = new JsonArray();
            for (BrushPreset p : PRESETS) {
                JsonObject obj = new JsonObject();
                obj.addProperty("name", p.getName());
                obj.addProperty("shape", p.getShape().name());
                obj.addProperty("blendMode", p.getBlendMode().name());
                obj.addProperty("size", p.getSize());
                obj.addProperty("opacity", p.getOpacity());
                obj.addProperty("softness", p.getSoftness());
                obj.addProperty("pixelPerfect", p.isPixelPerfect());
                arr.add(obj);
            }
            // FileWriter truncates the existing file, and an error is swallowed by the catch, so
            // the caller is never told that a save failed.
            try (FileWriter writer = new FileWriter(configFile)) {
                GSON.toJson(arr, writer);
            }
        } catch (Exception e) {
            // Silently ignore
        }
    }
}
