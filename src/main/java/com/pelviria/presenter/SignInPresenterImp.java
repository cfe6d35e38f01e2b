/*
 * Drives Facebook sign-in. The CallbackManager and FacebookCallback are created once in the
 * constructor and exposed through getters, and handleFacebookResult forwards activity results to
 * that manager. After a Facebook success the app's own sign-in runs. For an existing user, the
 * Firebase id is saved and the database opened, then the view learns whether registration is
 * complete. A missing user goes through processNewUser, which chains backend steps where any
 * failure ends in onSignInFailed.
 */
package com.pelviria.presenter;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.pelviria.MekaFireBase;
import com.pelviria.QLog;
import com.pelviria.callback.SignInCallback;
import com.pelviria.controller.ChatController;
import com.pelviria.controller.SignInController;
import com.pelviria.database.DatabaseHelper;
import com.pelviria.listener.OnCreateChatAccountListener;
import com.pelviria.listener.OnUpdateInfoListener;
import com.pelviria.model.MekaUser;
import com.pelviria.util.ChatUtil;
import com.pelviria.util.NetworkUtil;
import com.pelviria.util.PreferencesUtil;
import com.pelviria.util.StringUtil;
import com.pelviria.view.IActivitySignIn;

import java.util.HashMap;

public class SignInPresenterImp implements SignInPresenter {
    private Activity activity;
    private IActivitySignIn signInView;
    private SignInController signInController;

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    /**
     * Also starts the chat connection at construction time, before any sign-in has happened.
     */
    public SignInPresenterImp(Activity context, IActivitySignIn view) {
        activity = context;
        signInView = view;
        signInController = SignInController.getController();
        callbackManager = CallbackManager.Factory.create();
        ChatController.getInstance().connect(activity);

        callback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                QLog.printLogE("Facebook onSuccess, result = " + loginResult);
                // Facebook login alone is not enough: doSignIn performs the app's own sign-in, and
                // its outcome decides the branch below.
                signInController.doSignIn(activity, new SignInCallback() {
                    @Override
                    public void onSuccess() {
                        // A null logged user after a successful doSignIn is treated as a first
                        // visit, so a new user is built; otherwise only local setup remains.
                        if (signInController.getLoggedUser() == null) {
                            signInView.onCreatingNewUser();
                            processNewUser();
                        } else {
                            // SAVE LOGGED USER ID
                            PreferencesUtil.setData("lxeFMNeUviNJ6j", MekaFireBase.getInstance().getFirebaseId());
                            // Called only for its side effect of creating the database, after the
                            // logged user id has been saved.
                            DatabaseHelper.getInstance(); // INIT DATABASE

                            // A user left with registerCompleted false, as createNewUserOnServer
                            // always sets it, goes to the new-user screen instead.
                            if (signInController.getLoggedUser().isRegisterCompleted()) {
                                signInView.onSignInSuccess();
                            } else {
                                signInView.onSignInSucessNewUser();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        signInView.onSignInFailed();
                    }
                });
            }

            @Override
            public void onCancel() {
                signInView.onSignInCanceled();
                QLog.printLogE("Facebook onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                signInView.onSignInFailed();
                QLog.printLogE("FacebookException: " + e.toString());
            }
        };
    }

    public void processSignIn() {
        if (haveFullConditionsToSignIn()) {
            signInView.onSigningIn();
        }
    }

    /**
     * Internet access is the only condition checked; when it is missing, the view is notified
     * here.
     */
    public boolean haveFullConditionsToSignIn() {
        if (!haveInternetConnection()) {
            signInView.onNoInternetConnection();
            return false;
        }
        return true;
    }

    public void onSignInSuccessfully(boolean isNewUser) {
    }

    public void onSignInFailed() {
        SignInController.getController().logoutAll();
    }

    @Override
    public void handleFacebookResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the CallbackManager built in the constructor, the Facebook SDK's
        // route to callbacks registered with it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public FacebookCallback<LoginResult> getCallback() {
        return callback;
    }

    private boolean haveInternetConnection() {
        return NetworkUtil.isConnected(activity);
    }

    private boolean haveLocationPermission() {
        return true;
    }

    private void processNewUser() {
        // A placeholder user carrying the Firebase id is made the logged user first, because
        // createNewUserOnServer starts from the logged user.
        MekaUser tempUser = new MekaUser();
        tempUser.setUniqueId(MekaFireBase.getInstance().getFirebaseId());
        SignInController.getController().setLoggedUser(tempUser);
        // The steps run strictly in sequence, each started from the previous onSuccess. The order
        // is: create the user record, save the id and open the database, create the XMPP password,
        // then push the xmppId. The view hears onSignInSucessNewUser only after the last step.
        createNewUserOnServer(new OnUpdateInfoListener() {
            @Override
            public void onSuccess() {
                // SAVE LOGGED USER ID
                PreferencesUtil.setData("lxeFMNeUviNJ6j", MekaFireBase.getInstance().getFirebaseId());
                DatabaseHelper.getInstance(); // INIT DATABASE
                createXmppPassword(new OnUpdateInfoListener() {
                    @Override
                    public void onSuccess() {
                        // UPDATE TO FIREBASE
                        HashMap<String, Object> hashXmpp = new HashMap<>();
                        hashXmpp.put("xmppId", SignInController.getController().getLoggedUser().getXmppId());
                        MekaFireBase.getInstance().updateInfoByField(hashXmpp, new OnUpdateInfoListener() {
                            @Override
                            public void onSuccess() {
                                signInView.onSignInSucessNewUser();
                            }

                            @Override
                            public void onFailed() {
                                signInView.onSignInFailed();
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        signInView.onSignInFailed();
                    }
                });
            }

            @Override
            public void onFailed() {
                signInView.onSignInFailed();
            }
        });
    }

    /**
     * Generates a 34-character random password. It is saved locally via ChatUtil only after the
     * backend accepts it, so a failed remote write saves no local password from this call.
     */
    private void createXmppPassword(final OnUpdateInfoListener listener) {
        final String pass = StringUtil.generateRandomString(34);
        MekaFireBase.getInstance().createXmppPassword(pass, new OnUpdateInfoListener() {
            @Override
            public void onSuccess() {
                ChatUtil.saveXmppPassword(pass);
                listener.onSuccess();
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }

    private void createNewChatAccount(final OnCreateChatAccountListener listener) {
        ChatController.getInstance().createNewChatAccount(listener);
    }

    /**
     * A fresh active user with the Firebase id is built only when none is logged in; an existing
     * user is reused without setActive. Either way registerCompleted is forced to false.
     */
    private void createNewUserOnServer(OnUpdateInfoListener listener) {
        MekaUser tempUser = SignInController.getController().getLoggedUser();
        if (tempUser == null) {
            tempUser = new MekaUser();
            tempUser.setUniqueId(MekaFireBase.getInstance().getFirebaseId());
            tempUser.setActive(true);
        }
        tempUser.setRegisterCompleted(false);

        // Profile fields are copied only when the SDK has a current profile, with the avatar
        // requested at 720x720. Without a profile the user has no social id, name or avatar.
        Profile facebookProfile = Profile.getCurrentProfile();
        if (facebookProfile != null) {
            tempUser.setSocialNetwork("facebook");
            tempUser.setSocialId(facebookProfile.getId());
            tempUser.setName(facebookProfile.getName());
            tempUser.setAvatarUrl(facebookProfile.getProfilePictureUri(720, 720).toString());
        }
        // Set again because createNewUser takes no user argument, so the filled-in object must be
        // the logged user when that call starts.
        SignInController.getController().setLoggedUser(tempUser);

        MekaFireBase.getInstance().createNewUser(listener);
    }
}
