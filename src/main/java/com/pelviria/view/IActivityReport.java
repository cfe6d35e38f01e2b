/*
 * Callbacks reporting a report update in progress and whether it succeeded.
 */
package com.pelviria.view;

public interface IActivityReport {

    void onUpdatingReport();

    void onUpdatedReport(boolean success);

}
