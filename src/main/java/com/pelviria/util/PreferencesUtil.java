/*
 * Reads and writes app-wide values in the SharedPreferences file named after the package, the same
 * file SettingUtil uses. It holds the first-launch flag, the last time the app was opened, and
 * string values under any key. Every write uses commit, which blocks until the value is saved.
 */
package com.pelviria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pelviria.GlobalKeys;
import com.pelviria.MekaApplication;

public class PreferencesUtil {

    /**
     * Reads a fixed key through getData, so it gives an empty string when nothing is stored.
     */
    public static String getLastLoggedUserId() {
        return getData("lxeFMNeUviNJ6j");
    }

    public static boolean isFirstTimeOpenApp() {
        // Stays true until setOpenedAppFirstTime writes false.
        return getPreference().getBoolean(GlobalKeys.KEY_FIRST_OPEN_APP, true);
    }

    public static void setOpenedAppFirstTime() {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putBoolean(GlobalKeys.KEY_FIRST_OPEN_APP, false);
        editor.commit();
    }

    public static void setLastOpenApp() {
        Editor editor = getPreference().edit();
        // On getDaysAgo's clock, which MainService compares it with.
        editor.putLong(GlobalKeys.KEY_LAST_OPEN_APP, DateTimeUtil.getCurrentUtcTime());
        editor.commit();
    }

    public static long getLastOpenApp() {
        // Gives -1 when setLastOpenApp has never run.
        return getPreference().getLong(GlobalKeys.KEY_LAST_OPEN_APP, -1);
    }

    public static void setData(String key, String value) {
        Editor e = getPreference().edit();
        e.putString(key, value);
        e.commit();
    }

    public static String getData(String key) {
        return getPreference().getString(key, "");
    }

    /**
     * Also wipes the SettingUtil switches, since they share this file, so those switches read as
     * true again afterwards.
     */
    public static void clearAllPreference() {
        Editor editor = getPreference().edit();
        editor.clear();
        editor.commit();
    }

    private static SharedPreferences getPreference() {
        SharedPreferences sharedPref = MekaApplication.getContext()
                .getSharedPreferences(MekaApplication.getContext().getPackageName(),
                        Context.MODE_PRIVATE);
        return sharedPref;
    }

}
