package com.pelviria.util;

/**
 * Process-wide flag, false until set. It is not persisted, so it resets when the process restarts.
 */
public class AppUtil {
    private static boolean enabled  = false;

    public static boolean isEnabled() {
        return enabled;
    }
    public static void setEnabled(boolean _enabled) {
        enabled = _enabled;
    }
}
