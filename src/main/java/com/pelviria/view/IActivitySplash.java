/*
 * Callbacks for startup checks: processing, no internet, login state, and skipped processing.
 */
package com.pelviria.view;

public interface IActivitySplash {

    void onProcessing();

    void onNoInternet();

    void onUserNotLoggedIn();

    void onUserLoggedInSuccess();

    void onDontNeedToProcess(boolean isSuccess);


}
