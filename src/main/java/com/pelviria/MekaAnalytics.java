/*
 * Sends usage events and user properties to Firebase Analytics through one lazily created shared
 * instance. Most methods build a Bundle of string parameters and log a named event, while the two
 * demographic methods set user properties instead. logChatInfo turns one chat start into three
 * events, comparing the partner with the logged-in user held by SignInController.
 */
package com.pelviria;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelviria.controller.SignInController;
import com.pelviria.model.MekaUser;
import com.pelviria.util.StringUtil;

public class MekaAnalytics {

    /**
     * Shared instance created on the first getInstance call and reused for every later call.
     */
    private static MekaAnalytics mInstance;
    public static String KEY_ACTIVITY = "Activity";
    private FirebaseAnalytics mFirebaseAnalytics;

    public static MekaAnalytics getInstance() {
        if (mInstance == null)
            mInstance = new MekaAnalytics();
        return mInstance;
    }

    public MekaAnalytics() {
        // Reads the static context that MekaApplication.onCreate stores, so the first getInstance
        // call must come after application startup.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MekaApplication.getContext());
    }

    public void logActivity(String name) {
        // Screen views use the standard view-item event with category "activity", so they are told
        // apart from other item views only by ITEM_NAME.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "activity");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

    public void logAds() {
        Bundle params = new Bundle();
        // The custom event name "Ads_Showed" groups ad impressions, and the fixed "type" parameter
        // carries no per-call data.
        params.putString("type", "show ads");
        mFirebaseAnalytics.logEvent("Ads_Showed", params);
    }

    public void logShareAppToFacebook(String from) {
        Bundle param = new Bundle();
        param.putString("from", from);
        mFirebaseAnalytics.logEvent("share_app_to_fb", param);
    }

    public void logShowWeMissYou() {
        mFirebaseAnalytics.logEvent("show_we_miss_you_notification", null);
    }

    public void logOpenAppFromWeMissYou() {
        mFirebaseAnalytics.logEvent("open_from_we_miss_you", null);
    }

    public void logUserGender(String gender) {
        // User properties stay attached to the analytics user and are not resent with each event.
        mFirebaseAnalytics.setUserProperty("user_gender", gender);
    }

    public void logUserAge(int age) {
        // Properties are strings, so an age of 25 is stored as "25".
        mFirebaseAnalytics.setUserProperty("user_age", String.valueOf(age));
    }

    public void logChatConnectFailed(String server) {
        Bundle params = new Bundle();
        params.putString("type", "connect failed");
        params.putString("server", server);
        mFirebaseAnalytics.logEvent("chat_failed", params);
    }

    public void logMessageCount(boolean success) {
        Bundle params = new Bundle();
        // The boolean is stored as the text "true" or "false", because every parameter here is put
        // as a string.
        params.putString("success", String.valueOf(success));
        mFirebaseAnalytics.logEvent("messages_count", params);
    }

    public void logUploadFile(boolean success) {
        Bundle params = new Bundle();
        params.putString("success", String.valueOf(success));
        mFirebaseAnalytics.logEvent("upload_file", params);
    }

    public void logChatInfo(boolean randomChat, MekaUser partner) {
        logChatBySource(randomChat);
        // Both partner and the logged-in user are dereferenced, so neither may be null when this
        // runs.
        MekaUser loggedUser = SignInController.getController().getLoggedUser();
        // sameGender is true when the two getGender() values compare equal with ==, and haveStatus
        // is true when the partner's status is non-empty.
        logChatByGender(randomChat, partner.getGender() == loggedUser.getGender());
        logChatByStatus(randomChat, !StringUtil.isNullOrEmpty(partner.getStatus()));
    }

    private void logChatByGender(boolean random, boolean sameGender) {
        Bundle params = new Bundle();
        params.putString("isSameGender", String.valueOf(sameGender));
        // Both chat kinds send the same parameter, and the random flag only picks the event name.
        if (random)
            mFirebaseAnalytics.logEvent("random_chat_by_gender", params);
        else
            mFirebaseAnalytics.logEvent("nearby_chat_by_gender", params);
    }

    private void logChatByStatus(boolean random, boolean haveStatus) {
        Bundle params = new Bundle();
        params.putString("haveStatus", String.valueOf(haveStatus));
        if (random)
            mFirebaseAnalytics.logEvent("random_chat_by_status", params);
        else
            mFirebaseAnalytics.logEvent("nearby_chat_by_status", params);
    }

    private void logChatBySource(boolean randomChat) {
        Bundle params = new Bundle();
        params.putString("random_chat", String.valueOf(randomChat));
        // Logged for every chat start, so the two sources can be counted side by side from one
        // event.
        mFirebaseAnalytics.logEvent("chat_by_source", params);
    }
}
