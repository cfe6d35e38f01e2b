/*
 * Callbacks for sign-in progress and outcomes, including new-user creation, missing internet and
 * refused location.
 */
package com.pelviria.view;

public interface IActivitySignIn {

    void onSigningIn();

    void onSignInSuccess();

    void onSignInSucessNewUser();

    void onSignInFailed();

    void onSignInCanceled();

    void onCreatingNewUser();

    void onNoInternetConnection();

    void onLocationNotAllowed();

}
