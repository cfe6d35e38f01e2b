// Stand-in for the Facebook SDK's AccessToken: an account's token and id, and the current token,
// stored through FacebookSdk's preferences.
package com.facebook;

import android.content.SharedPreferences;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * The stub only stores the token; the SDK also broadcasts the change to AccessTokenTracker
     * listeners.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
        SharedPreferences prefs = FacebookSdk.getPreferences();
        if (prefs != null) {
            prefs.edit()
                    .putString("token", accessToken == null ? null : accessToken.token)
                    .putString("user_id", accessToken == null ? null : accessToken.userId)
                    .apply();
        }
    }

    static synchronized void restore(SharedPreferences prefs) {
        String token = prefs.getString("token", null);
        current = token == null ? null : new AccessToken(token, prefs.getString("user_id", null));
    }
}
