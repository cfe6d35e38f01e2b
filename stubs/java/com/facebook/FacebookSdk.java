// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context and, like the SDK,
// restores the stored access token and profile when it is initialized.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        SharedPreferences prefs = getPreferences();
        AccessToken.restore(prefs);
        Profile.restore(prefs);
    }

    // Null before sdkInitialize: the token and profile are then kept in memory only.
    static synchronized SharedPreferences getPreferences() {
        if (applicationContext == null) {
            return null;
        }
        return applicationContext.getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE);
    }
}
