/*
 * One static boolean flag, false at start and not persisted across process restarts.
 */
package com.pelviria.util;

public class AppUtil {
    private static boolean enabled  = false;

    public static boolean isXAFnfGMNeUEi0Ex9dWgq() {
        return enabled;
    }
    public static void setXAFnfGMNeUEi0Ex9dWgq(boolean _enabled) {
        enabled = _enabled;
    }
}
