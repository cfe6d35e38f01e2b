/*
 * Caches the screen size in static fields and derives the width used for chat photos from it.
 * getDeviceScreenWith must run with an Activity first, or every getter returns 0.
 */
package com.pelviria.util;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

public class ScreenDimensionUtil {

    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /**
     * Reads the default display size in pixels and stores both dimensions.
     */
    public static void getDeviceScreenWith(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        setScreenWidth(size.x);
        setScreenHeight(size.y);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int screenWidth) {
        ScreenDimensionUtil.screenWidth = screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(int screenHeight) {
        ScreenDimensionUtil.screenHeight = screenHeight;
    }

    public static int getChatPhotoWidth() {
        // Integer division: a 1080 or 1081 pixel wide screen both give 540.
        return getScreenWidth() / 2;
    }
}
