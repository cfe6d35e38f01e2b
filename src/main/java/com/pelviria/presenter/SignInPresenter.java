/*
 * Contract for the sign-in screen: checking conditions, routing Facebook activity results through
 * a CallbackManager, and exposing the callback that reacts to the login outcome.
 */
package com.pelviria.presenter;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public interface SignInPresenter {
    void processSignIn();

    boolean haveFullConditionsToSignIn();

    void onSignInSuccessfully(boolean isNewUser);

    void onSignInFailed();

    void handleFacebookResult(int requestCode, int resultCode, Intent data);

    CallbackManager getCallbackManager();

    FacebookCallback<LoginResult> getCallback();
}
