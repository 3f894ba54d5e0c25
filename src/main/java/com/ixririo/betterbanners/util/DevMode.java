package com.ixririo.betterbanners.util;

/**
 * Simple dev mode toggle for development/testing features.
 */
public class DevMode {

    /**
     * Static and not saved, so it is shared across the whole game instance and resets to off on
     * each start.
     */
    private static boolean devModeEnabled = false;

    /**
     * Check if dev mode is currently enabled.
     */
    public static boolean isEnabled() {
        return devModeEnabled;
    }

    /**
     * Toggle dev mode on/off.
     * @return the new state after toggling
     */
    public static boolean toggle() {
        devModeEnabled = !devModeEnabled;
        // Returns the value just set, so callers can report the new state without a second read.
        return devModeEnabled;
    }

    /**
     * Set dev mode to a specific state.
     */
    public static void setEnabled(boolean enabled) {
        devModeEnabled = enabled;
    }
}
