/*
 * Keeps ad-pacing state in the app's package-named SharedPreferences: a user switch, a count of
 * friend discards and the time an ad was last shown. enoughConditionToShowAd combines these.
 * Whenever it returns true, it resets the count and stamps the time, so each true answer starts a
 * new window. getAdRequest builds a Mobile Ads request, adding location, gender and birthday when
 * they are known.
 */
package com.pelviria.util;

import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.ads.AdRequest;
import com.pelviria.MekaAnalytics;
import com.pelviria.MekaApplication;
import com.pelviria.controller.SignInController;
import com.pelviria.model.MekaUser;

import java.util.Date;

public class AdsUtil {
    public static final String KEY_NUMBER_FRIENDS_DISCARDS = "number_friends_discards";
    public static final String KEY_LAST_SHOW_ADS = "last_show_ads";
    public static final String KEY_ALLOW_TO_SHOW_ADS = "allow_to_show_ads";

    public static final String ADS_ID_INSTE = "ca-app-pub-0000000000000000/0000000000";

    public static void setAllowToShowAds(boolean allow) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putBoolean(KEY_ALLOW_TO_SHOW_ADS, allow);
        editor.commit();
    }
    /**
     * Defaults to true: ads stay allowed until setAllowToShowAds(false) is stored.
     */
    public static boolean isAllowToShowAds() {
        SharedPreferences sharedPref = getPreference();
        return sharedPref.getBoolean(KEY_ALLOW_TO_SHOW_ADS, true);
    }

    /**
     * True when ads are allowed and there have been either more than 30 discards or more than 30
     * whole minutes since the last shown ad. With no stored time the gap is counted from 0, so the
     * first call passes. Example: 12 discards and 31 minutes gives true, then resets the count to
     * 0 and records now. Calling this consumes the condition.
     */
    public static boolean enoughConditionToShowAd() {
        boolean isValid = false;
        if (!isAllowToShowAds())
            isValid = false;
        else {
            int discard = getDiscard();
            long diff = System.currentTimeMillis() - getLastShowAds();
            // Integer division truncates, so 30 minutes 59 seconds gives 30, which does not exceed
            // 30.
            long minDiff = diff/1000/60;
            if (discard > 30 || minDiff > 30) {
                isValid = true;
            }
        }

        if (isValid) {
            resetDiscard();
            setLastShowAds();
        }
        return isValid;
    }
    /**
     * Logs an ads analytics event on every call, including each true result of
     * enoughConditionToShowAd.
     */
    public static void setLastShowAds(){
        MekaAnalytics.getInstance().logAds();
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putLong(KEY_LAST_SHOW_ADS, System.currentTimeMillis());
        editor.commit();
    }
    private static long getLastShowAds(){
        SharedPreferences sharedPref = getPreference();
        return sharedPref.getLong(KEY_LAST_SHOW_ADS, 0);
    }

    private static int getDiscard() {
        SharedPreferences sharedPref = getPreference();
        return sharedPref.getInt(KEY_NUMBER_FRIENDS_DISCARDS,0);
    }

    public static void resetDiscard() {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putInt(KEY_NUMBER_FRIENDS_DISCARDS, 0);
        editor.commit();
    }
    /**
     * Reads the current count (0 if none), adds one and commits it synchronously.
     */
    public static void discardFriends() {
        SharedPreferences sharedPref = getPreference();
        int discard = sharedPref.getInt(KEY_NUMBER_FRIENDS_DISCARDS,0);
        discard ++;
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putInt(KEY_NUMBER_FRIENDS_DISCARDS, discard);
        editor.commit();
    }

    /**
     * Mode 0 is MODE_PRIVATE. The file is named after the package and is the same file
     * DiscoverySettingUtil uses.
     */
    private static SharedPreferences getPreference(){
        SharedPreferences sharedPref = MekaApplication.getContext().getSharedPreferences(
                MekaApplication.getContext().getPackageName(), 0);
        return sharedPref;
    }

    public static AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (LocationUtil.getCurrentLocation() != null) {
            Location mLocation = new Location("");
            mLocation.setLatitude(LocationUtil.getCurrentLocation().latitude);
            mLocation.setLongitude(LocationUtil.getCurrentLocation().longitude);
            builder.setLocation(mLocation);
        }

        MekaUser user = SignInController.getController().getLoggedUser();
        if (user != null) {
            int gender = user.getGender();
            // user gender: 0 = male, 1 = female
            if (gender == 0)
                builder.setGender(AdRequest.GENDER_MALE);
            else if (gender == 1)
                builder.setGender(AdRequest.GENDER_FEMALE);
            else
                builder.setGender(AdRequest.GENDER_UNKNOWN);

            // Birthday is added only when positive, so an unset 0 is not sent as the epoch date.
            if (user.getBirthday() > 0)
                builder.setBirthday(new Date(user.getBirthday()));

        }
        return builder.build();
    }
}
