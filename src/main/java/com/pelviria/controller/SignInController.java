/*
 * Keeps the app's sign-in state across Firebase and Facebook, and caches the signed-in user
 * profile in one shared instance. doSignIn picks one of three paths. If Firebase already has a
 * session, it reuses the cached user or fetches it from the server. Otherwise it exchanges a
 * current Facebook access token for a Firebase credential and then fetches the user. With neither
 * session, it reports failure. logoutAll undoes all of this: it clears the cached user, both
 * provider sessions, stored preferences, the chat session and the local database instance.
 */
package com.pelviria.controller;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.pelviria.MekaFireBase;
import com.pelviria.QLog;
import com.pelviria.callback.FetchUserInfoCallback;
import com.pelviria.callback.SignInCallback;
import com.pelviria.database.DatabaseHelper;
import com.pelviria.model.MekaUser;
import com.pelviria.util.PreferencesUtil;

/**
 * This class handle using login business, such as intialize login if usser has logged, clear all session... etc
 */

public class SignInController {

    private static SignInController mInstance;
    DatabaseReference mFirebaseRef = MekaFireBase.getInstance().getFireBase();
    private MekaUser loggedUser;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * every caller sees the same cached loggedUser.
     */
    public static SignInController getController() {
        if (mInstance == null) {
            mInstance = new SignInController();
        }

        return mInstance;
    }

    public boolean isFirebaseLogged() {
        return MekaFireBase.getInstance().isAuthenticated();
    }

    private void logoutFireBase() {
        FirebaseAuth.getInstance().signOut();
    }

    public boolean isFacebookLogged() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Any non-null current token counts as logged in; the token's expiry is not checked here.
        return accessToken != null;

    }

    private void logoutFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * The cached user is cleared first, so getLoggedUser returns null as soon as logout begins,
     * before the provider sign-outs and local cleanup run.
     */
    public void logoutAll() {
        loggedUser = null;
        logoutFacebook();
        logoutFireBase();
        PreferencesUtil.clearAllPreference();
        ChatController.getInstance().signOut();
        DatabaseHelper.destroyInstance();
    }

    private void fetchLoggedUserInfo(FetchUserInfoCallback callback) {
        MekaFireBase.getInstance().fetchUserDataFromServer(callback);
    }

    /*
        Check if firebase/facebook have data, then do login if needed
     */
    public void doSignIn(Activity activity, final SignInCallback callback) {
        QLog.printLogD("*** START SIGN IN");
        if (isFirebaseLogged()) {
            QLog.printLogD("LOGGED FIREBASE");

            // A cached user skips the server round trip, and the callback then fires
            // synchronously, before doSignIn returns.
            if (getLoggedUser() != null) {
                callback.onSuccess();
            } else {
                fetchLoggedUserInfo(new FetchUserInfoCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onNoData() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError() {
                        callback.onFailed();
                    }
                });
            }
        } else if (isFacebookLogged()) {
            QLog.printLogD("NOT LOGGED FIREBASE, BUT LOGGED FACEBOOK, AUTH WITH FACEBOOK");

            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            // The token is read again here and turned into a Firebase credential, so that Firebase
            // gets its own session from the existing Facebook login.
            AuthCredential credential = FacebookAuthProvider.getCredential(AccessToken.getCurrentAccessToken().getToken());
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // User data is fetched only after Firebase sign-in succeeds; a failed
                            // task goes straight to onFailed and leaves the cached user untouched.
                            if (task.isSuccessful()) {
                                fetchLoggedUserInfo(new FetchUserInfoCallback() {
                                    @Override
                                    public void onSuccess() {
                                        callback.onSuccess();
                                    }

                                    @Override
                                    public void onNoData() {
                                        callback.onSuccess();
                                    }

                                    @Override
                                    public void onError() {
                                        callback.onFailed();
                                    }
                                });
                            } else {
                                callback.onFailed();
                            }
                        }
                    });
        } else {
            // Neither provider has a session, so the caller must start an interactive login.
            QLog.printLogE("Both Facebook and Firebase not logged");
            callback.onFailed();
        }
    }

    public MekaUser getLoggedUser() {
        return loggedUser;
    }

    public void setLoggedUser(MekaUser loggedUser) {
        this.loggedUser = loggedUser;
    }
}
