/*
 * Contract for saving the user's status text.
 */
package com.pelviria.presenter;

public interface UpdateStatusPresenter {
    void updateStatus(final String status);
}
