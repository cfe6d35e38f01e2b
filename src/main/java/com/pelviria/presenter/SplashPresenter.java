/*
 * Contract for the splash screen's check of whether a stored login can be restored.
 */
package com.pelviria.presenter;

public interface SplashPresenter {
    void checkLogin();
}
