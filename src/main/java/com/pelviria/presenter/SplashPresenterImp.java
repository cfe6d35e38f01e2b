/*
 * Decides at start-up whether a saved login should be restored. Without internet it only reports
 * onNoInternet. With internet it skips the work when no last user id is stored or a user is
 * already logged in. Otherwise it signs in again: success saves the id and opens the database, and
 * any failure logs out.
 */
package com.pelviria.presenter;

import android.app.Activity;

import com.pelviria.MekaFireBase;
import com.pelviria.callback.SignInCallback;
import com.pelviria.controller.SignInController;
import com.pelviria.database.DatabaseHelper;
import com.pelviria.util.NetworkUtil;
import com.pelviria.util.PreferencesUtil;
import com.pelviria.util.StringUtil;
import com.pelviria.view.IActivitySplash;

public class SplashPresenterImp implements SplashPresenter {
    IActivitySplash view = null;
    Activity activity;

    public SplashPresenterImp(Activity context, IActivitySplash view) {
        this.view = view;
        activity = context;
    }

    @Override
    public void checkLogin() {
        if (NetworkUtil.isConnected(activity)) {
            view.onProcessing();

            // onDontNeedToProcess gets true when a user is already logged in; no stored id and no
            // logged user gives false.
            if (StringUtil.isNullOrEmpty(PreferencesUtil.getLastLoggedUserId()) || SignInController.getController().getLoggedUser() != null) {
                view.onDontNeedToProcess(SignInController.getController().getLoggedUser() != null);
                return;
            }
            final SignInController signInController = SignInController.getController();
            signInController.doSignIn(activity, new SignInCallback() {
                @Override
                public void onSuccess() {
                    // A successful doSignIn still counts as failure unless it leaves a logged user
                    // with a non-empty unique id, and that case also runs logoutAll.
                    if (signInController.getLoggedUser() != null && !StringUtil.isNullOrEmpty(signInController.getLoggedUser().getUniqueId())) {
                        // SAVE LOGGED USER ID
                        PreferencesUtil.setData("lxeFMNeUviNJ6j", MekaFireBase.getInstance().getFirebaseId());
                        DatabaseHelper.getInstance(); // INIT DATABASE

                        view.onUserLoggedInSuccess();
                    } else {
                        signInController.logoutAll();
                        view.onUserNotLoggedIn();
                    }
                }

                @Override
                public void onFailed() {
                    signInController.logoutAll();
                    view.onUserNotLoggedIn();
                }
            });
        } else {
            view.onNoInternet();
        }
    }

}
