/*
 * Saves the user's status to the backend field status, surrounding the write with view callbacks;
 * the constructor also refreshes the last-activity time.
 */
package com.pelviria.presenter;

import com.pelviria.MekaFireBase;
import com.pelviria.controller.SignInController;
import com.pelviria.listener.OnUpdateInfoListener;
import com.pelviria.view.IActivityUpdateStatus;

import java.util.HashMap;

public class UpdateStatusPresenterImp implements UpdateStatusPresenter {
    IActivityUpdateStatus view = null;

    public UpdateStatusPresenterImp(IActivityUpdateStatus view) {
        this.view = view;

        // UPDATE FIREBASE
        MekaFireBase.getInstance().updateLastActivityTime();
    }

    @Override
    public void updateStatus(final String status) {
        HashMap<String, Object> hash = new HashMap<>();
        hash.put("status", status);
        view.onUpdatingStatus();
        MekaFireBase.getInstance().updateInfoByField(hash, new OnUpdateInfoListener() {
            @Override
            public void onSuccess() {
                view.onUpdatedStatus(true);
                // The cached logged user gets the new status only after the backend write
                // succeeds, and after the view has been notified.
                SignInController.getController().getLoggedUser().setStatus(status);
            }

            @Override
            public void onFailed() {
                view.onUpdatedStatus(false);
            }
        });
    }
}
