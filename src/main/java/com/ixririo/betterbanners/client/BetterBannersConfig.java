/*
 * Client render settings that decide whether a banner canvas is drawn in 3D or as a flat surface,
 * kept as pretty-printed JSON in the game's config folder. getInstance loads the file lazily on
 * first use and then reuses one shared instance. is3D compares the resolution of the canvas tier
 * with thresholdResolution under the chosen mode. cycleRenderMode changes the mode and writes the
 * file at once.
 */
package com.ixririo.betterbanners.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixririo.betterbanners.component.CanvasData;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.minecraft.client.Minecraft;

public class BetterBannersConfig {
    public enum ModeType {
        ALL_SURFACE("Surface (All Resolutions)"),
        ALL_3D("3D (All Resolutions)"),
        MODE_3D_UNTIL("3D until Threshold"),
        SURFACE_UNTIL("Surface until Threshold");

        private final String displayName;

        ModeType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public ModeType modeType = ModeType.MODE_3D_UNTIL;
    public int thresholdResolution = 480;

    private static BetterBannersConfig INSTANCE;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static BetterBannersConfig getInstance() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    /**
     * A null canvas counts as tier 0. Under MODE_3D_UNTIL with the default of 480, a tier that
     * maps to 480 is 3D and anything higher is surface; SURFACE_UNTIL flips this, and the
     * threshold itself counts as surface.
     */
    public boolean is3D(CanvasData canvas) {
        int tier = canvas != null ? canvas.resolutionTier() : 0;
        int res = CanvasData.getResolutionForTier(tier);

        return switch (modeType) {
            case ALL_SURFACE -> false;
            case ALL_3D -> true;
            case MODE_3D_UNTIL -> res <= thresholdResolution;
            case SURFACE_UNTIL -> res > thresholdResolution;
        };
    }

    public String getStatusDescription() {
        return switch (modeType) {
            case ALL_SURFACE -> "Surface (All Resolutions)";
            case ALL_3D -> "3D (All Resolutions)";
            case MODE_3D_UNTIL -> "3D until " + thresholdResolution + "p (<= " + thresholdResolution + "p is 3D, higher is Surface)";
            case SURFACE_UNTIL -> "Surface until " + thresholdResolution + "p (<= " + thresholdResolution + "p is Surface, higher is 3D)";
        };
    }

    /**
     * Only two targets: ALL_3D and MODE_3D_UNTIL go to ALL_SURFACE, and every other mode goes to
     * MODE_3D_UNTIL with the threshold reset to 480, so cycling never reaches ALL_3D or
     * SURFACE_UNTIL.
     */
    public void cycleRenderMode() {
        if (modeType == ModeType.ALL_3D) {
            modeType = ModeType.ALL_SURFACE;
        } else if (modeType == ModeType.MODE_3D_UNTIL) {
            modeType = ModeType.ALL_SURFACE;
        } else {
            modeType = ModeType.MODE_3D_UNTIL;
            thresholdResolution = 480;
        }
        save();
    }

    private static File getConfigFile() {
        File configDir = new File(Minecraft.getInstance().gameDirectory, "config");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        return new File(configDir, "betterbanners-client.json");
    }

    /**
     * A read error or a null result from Gson falls through to a default instance, which is then
     * saved; save failures are swallowed, so an unwritable folder still gives defaults.
     */
    public static BetterBannersConfig load() {
        File file = getConfigFile();
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                BetterBannersConfig config = GSON.fromJson(reader, BetterBannersConfig.class);
                if (config != null) {
                    return config;
                }
            } catch (Exception ignored) {}
        }
        BetterBannersConfig config = new BetterBannersConfig();
        config.save();
        return config;
    }

    public void save() {
        File file = getConfigFile();
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(this, writer);
        } catch (Exception ignored) {}
    }
}
