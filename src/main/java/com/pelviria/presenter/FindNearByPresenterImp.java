/*
 * Searches for nearby users, widening the radius by one kilometer per round until a round finds a
 * new user or the radius passes 5. The constructor pushes the current location and the last
 * activity time before any search. founded keeps every key seen across all rounds so duplicates
 * are dropped. foundedKey is reset at the start of each round and decides whether that round found
 * anything.
 */
package com.pelviria.presenter;

import com.pelviria.MekaFireBase;
import com.pelviria.adapter.NearByUser;
import com.pelviria.listener.OnFindingNearByFriendListener;
import com.pelviria.view.IActivityFindNearBy;

import java.util.ArrayList;
import java.util.List;

public class FindNearByPresenterImp implements FindNearByPresenter {
    IActivityFindNearBy view;
    /**
     * Holds every key ever reported, across all rounds. It is never cleared here.
     */
    List<String> founded;
    /**
     * Holds the new keys of the current round only.
     */
    List<String> foundedKey;

    public FindNearByPresenterImp(IActivityFindNearBy view) {
        this.view = view;
        MekaFireBase.getInstance().updateCurrentLocation();
        founded = new ArrayList<>();
        foundedKey = new ArrayList<>();
        MekaFireBase.getInstance().updateLastActivityTime();
    }

    @Override
    public void findNearByFriends(final int kilometer) {
        // Example: starting at 1 with no results, rounds run at 1, 2, 3, 4 and 5, and the call
        // with 6 reports onStopFinding.
        if (kilometer > 5) {
            view.onStopFinding();
        } else {
            view.onFinding();
            foundedKey = new ArrayList<>();
            MekaFireBase.getInstance().findNearByFriends(kilometer, new OnFindingNearByFriendListener() {
                @Override
                public void onFoundNewFriend(String key, NearByUser user) {
                    // A key that an earlier round already reported does not count toward
                    // foundedKey. A round that returns only known users therefore widens the
                    // radius.
                    if (founded.contains(key)) {
                        return;
                    } else {
                        founded.add(key);
                        foundedKey.add(key);
                        view.onFoundNewUser(key, user);
                    }

                }

                @Override
                public void onFinished() {
                    if (foundedKey.size() > 0) {
                        view.onFindingFinished();
                    } else {
                        findNearByFriends(kilometer + 1);
                    }
                }

                @Override
                public void onError() {
                    view.onError();
                }
            });
        }

    }
}
