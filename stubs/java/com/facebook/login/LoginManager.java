// Stand-in for the Facebook SDK's LoginManager: signs in the account that the system property
// "facebook.account" names as "id:Display Name" (unset or empty: the login is cancelled;
// no id before the colon: an error) and reports to the registered callback on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishLogIn(permissions);
            }
        });
    }

    private void finishLogIn(Collection<String> permissions) {
        if (callback == null) {
            return;
        }
        String account = System.getProperty("facebook.account", "");
        if (account.isEmpty()) {
            callback.onCancel();
            return;
        }
        int colon = account.indexOf(':');
        if (colon <= 0) {
            callback.onError(new FacebookException("facebook.account is not \"id:Display Name\": " + account));
            return;
        }
        String id = account.substring(0, colon);
        AccessToken token = new AccessToken(tokenForUser(id), id);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(id, account.substring(colon + 1)));
        callback.onSuccess(new LoginResult(token, new HashSet<String>(permissions)));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * The stand-in's token for an account: "EAA" and the hex SHA-256 digest of its id.
     */
    private static String tokenForUser(String userId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(userId.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder("EAA");
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
