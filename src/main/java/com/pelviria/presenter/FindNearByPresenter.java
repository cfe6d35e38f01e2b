/*
 * Contract for searching nearby users within a given radius in kilometers.
 */
package com.pelviria.presenter;

public interface FindNearByPresenter {
    void findNearByFriends(int kilometer);
}
