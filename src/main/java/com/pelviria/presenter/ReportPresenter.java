/*
 * Contract for sending a free-text report from the report screen.
 */
package com.pelviria.presenter;

public interface ReportPresenter {
    void updateReport(String content);
}
