/*
 * Stores on/off user settings as booleans in the package-named SharedPreferences file, which
 * PreferencesUtil also uses. A key that has never been written reads as true, so every setting
 * starts enabled.
 */
package com.pelviria.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelviria.MekaApplication;

public class SettingUtil {

    //key sub sound
    public static final String KEY_SOUND = "setting_sound";
    //key sub notification
    public static final String KEY_SHOW_NOTIF = "setting_show_notif";
    //key sub vibrate
    public static final String KEY_VIBRATE = "setting_vibrate";
    //key sub message preview
    public static final String KEY_MESSAGE_PREVIEW = "setting_message_preview";

    /**
     * commit writes the value before returning.
     */
    public static void setValue(String key, boolean value) {
        SharedPreferences.Editor e = getPreference().edit();
        e.putBoolean(key, value);
        e.commit();
    }

    public static boolean getValue(String key) {
        // Defaults to true, so a setting is on until it is explicitly set to false.
        return getPreference().getBoolean(key, true);
    }

    /**
     * Opens the same file as PreferencesUtil, so clearAllPreference there resets these settings
     * too.
     */
    private static SharedPreferences getPreference() {
        SharedPreferences sharedPref = MekaApplication.getContext()
                .getSharedPreferences(MekaApplication.getContext().getPackageName(),
                        Context.MODE_PRIVATE);
        return sharedPref;
    }

}
