/*
 * Sends random users to the view. It prefers a list of keys kept in UserInfoUtil over a new remote
 * search. Cached keys are resolved one by one through getUserInfo, keys with no stored info are
 * skipped, and resetListRandomUsers is called after the loop. Otherwise
 * MekaFireBase.findRandomFriend reports users one at a time through its listener. Every non-null
 * user passed on is also added to users.
 */
package com.pelviria.presenter;

import com.pelviria.MekaFireBase;
import com.pelviria.listener.OnFindingRandomFriendListener;
import com.pelviria.model.MekaUser;
import com.pelviria.util.UserInfoUtil;
import com.pelviria.view.IActivityFindRandom;

import java.util.ArrayList;
import java.util.List;

public class FindRandomPresenterImp implements FindRandomPresenter {
    IActivityFindRandom view;

    /**
     * Collects each user shown to the view. It is only ever appended to.
     */
    List<MekaUser> users;

    public FindRandomPresenterImp(IActivityFindRandom view) {
        this.view = view;
        users = new ArrayList<>();
        MekaFireBase.getInstance().updateLastActivityTime();
    }

    @Override
    public void findRandomFriends() {
        view.onFinding();

        // The cached path runs synchronously and never calls onError. Only the remote search can
        // report an error.
        if (UserInfoUtil.getRandomUsers() != null && UserInfoUtil.getRandomUsers().size() > 0) {
            List<String> keys = UserInfoUtil.getRandomUsers();
            for (String key : keys) {
                MekaUser user = UserInfoUtil.getUserInfo(key);
                if (user != null) {
                    addUser(user);
                }
            }
            UserInfoUtil.resetListRandomUsers();
        } else {
            MekaFireBase.getInstance().findRandomFriend(new OnFindingRandomFriendListener() {
                @Override
                public void onFoundNewFriend(String key, MekaUser user) {
                    addUser(user);
                }

                @Override
                public void onNoFriends() {

                }

                @Override
                public void onError() {
                    view.onError();
                }
            });

        }
    }

    /**
     * Null users are dropped, so the view only receives non-null users and users never holds null.
     */
    private void addUser(MekaUser user) {
        if (user != null) {
            users.add(user);
            view.onFoundNewUser(user);
        }
    }
}
