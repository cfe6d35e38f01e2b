/*
 * Serves the friend detail screen. It loads a profile from UserInfoUtil when stored info exists,
 * otherwise through MekaFireBase.fetchUserInfo, and it blocks users through MekaFireBase,
 * reporting each result to the view.
 */
package com.pelviria.presenter;

import com.pelviria.MekaFireBase;
import com.pelviria.listener.OnFetchUserInfoListener;
import com.pelviria.listener.OnUpdateInfoListener;
import com.pelviria.model.MekaUser;
import com.pelviria.util.UserInfoUtil;
import com.pelviria.view.IActivityFriendDetailInfo;

public class FriendDetailInfoPresenterImp implements FriendDetailInfoPresenter {
    IActivityFriendDetailInfo view;

    public FriendDetailInfoPresenterImp(IActivityFriendDetailInfo view) {
        this.view = view;
    }

    @Override
    public void loadFriendInfo(String uniqueId) {
        // The remote fetch happens only when no stored info exists. The view then receives
        // whatever user the fetch listener passes.
        if (UserInfoUtil.getUserInfo(uniqueId) != null) {
            view.onLoadedInfo(UserInfoUtil.getUserInfo(uniqueId));
        } else {
            MekaFireBase.getInstance().fetchUserInfo(uniqueId, new OnFetchUserInfoListener() {
                @Override
                public void onCompleted(MekaUser user) {
                    view.onLoadedInfo(user);
                }
            });
        }
    }

    /**
     * Maps the listener's success and failure to onBlockedUser(true) and onBlockedUser(false).
     */
    @Override
    public void blockUser(MekaUser user) {
        MekaFireBase.getInstance().blockUser(user, new OnUpdateInfoListener() {
            @Override
            public void onSuccess() {
                view.onBlockedUser(true);
            }

            @Override
            public void onFailed() {
                view.onBlockedUser(false);
            }
        });
    }
}
