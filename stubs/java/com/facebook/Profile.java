// Stand-in for the Facebook SDK's Profile: the signed-in account's id and name, kept like the
// access token. The picture URI only names the stand-in's picture; nothing is fetched.
package com.facebook;

import android.content.SharedPreferences;
import android.net.Uri;

public final class Profile {
    private static Profile current;
    private final String id;
    private final String name;

    /**
     * The stub takes only an id and a name; the SDK's Profile also carries first, middle and last
     * names and a link URI.
     */
    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return new Uri.Builder()
                .scheme("facebook-standin")
                .authority("picture")
                .appendPath(id)
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
        SharedPreferences prefs = FacebookSdk.getPreferences();
        if (prefs != null) {
            prefs.edit()
                    .putString("profile_id", profile == null ? null : profile.id)
                    .putString("profile_name", profile == null ? null : profile.name)
                    .apply();
        }
    }

    static synchronized void restore(SharedPreferences prefs) {
        String id = prefs.getString("profile_id", null);
        current = id == null ? null : new Profile(id, prefs.getString("profile_name", ""));
    }
}
