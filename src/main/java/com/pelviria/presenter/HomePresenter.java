/*
 * Contract telling the home screen presenter to start fetching the current location.
 */
package com.pelviria.presenter;

public interface HomePresenter {
    void startFetchCurrentLocation();
}
