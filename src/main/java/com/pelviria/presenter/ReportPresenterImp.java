/*
 * Builds a report from the user's text and sends it to the backend, telling the view when the send
 * starts and how it ended.
 */
package com.pelviria.presenter;

import com.pelviria.MekaApplication;
import com.pelviria.MekaFireBase;
import com.pelviria.R;
import com.pelviria.controller.SignInController;
import com.pelviria.listener.OnUpdateInfoListener;
import com.pelviria.model.Report;
import com.pelviria.util.DateTimeUtil;
import com.pelviria.view.IActivityReport;

public class ReportPresenterImp implements ReportPresenter {
    IActivityReport view = null;

    public ReportPresenterImp(IActivityReport view) {
        this.view = view;
    }

    @Override
    public void updateReport(String content) {
        // The report carries the UTC send time, the app version string from resources and the user
        // currently held by SignInController.
        Report report = new Report();
        report.setTime(DateTimeUtil.getCurrentUtcTime());
        report.setMessage(content);
        report.setAppVersion(MekaApplication.getContext().getString(R.string.app_version));
        report.setLoggedUser(SignInController.getController().getLoggedUser());

        // Called before sending so the view can show progress; onUpdatedReport later gets true or
        // false from the backend callback.
        view.onUpdatingReport();
        MekaFireBase.getInstance().sendReport(report, new OnUpdateInfoListener() {
            @Override
            public void onSuccess() {
                view.onUpdatedReport(true);
            }

            @Override
            public void onFailed() {
                view.onUpdatedReport(false);
            }
        });
    }
}
