package com.pelviria.adapter;

import com.firebase.geofire.GeoLocation;

/**
 * One nearby hit: the location key "uniqueId-gender-yearOfBirth" split into its parts, and where
 * the user is. The id may itself contain "-", so the key is split from the right.
 */
public class NearByUser {
    private String uniqueId;
    private int gender;
    private int yob;
    private GeoLocation location;

    public NearByUser(String key, GeoLocation location) {
        this.location = location;
        int yobSeparator = key.lastIndexOf('-');
        int genderSeparator = yobSeparator > 0 ? key.lastIndexOf('-', yobSeparator - 1) : -1;
        if (genderSeparator >= 0) {
            uniqueId = key.substring(0, genderSeparator);
            gender = Integer.parseInt(key.substring(genderSeparator + 1, yobSeparator));
            yob = Integer.parseInt(key.substring(yobSeparator + 1));
        } else {
            uniqueId = key;
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getGender() {
        return gender;
    }

    public int getYob() {
        return yob;
    }

    public GeoLocation getLocation() {
        return location;
    }
}
