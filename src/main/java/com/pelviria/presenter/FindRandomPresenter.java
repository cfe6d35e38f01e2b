/*
 * Contract for finding random users to show on the find-random screen.
 */
package com.pelviria.presenter;

public interface FindRandomPresenter {

    void findRandomFriends();

}
