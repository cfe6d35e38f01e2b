/*
 * Callback that reports a sign-in as either succeeded or failed.
 */
package com.pelviria.callback;

public interface SignInCallback {
    void onSuccess();

    void onFailed();
}
