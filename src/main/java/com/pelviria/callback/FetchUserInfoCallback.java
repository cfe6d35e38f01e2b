/*
 * Callback with three outcomes for fetching user info: an error, a success, or a fetch that found
 * no data.
 */
package com.pelviria.callback;

public interface FetchUserInfoCallback {
    void onError();

    void onSuccess();

    void onNoData();
}
