/*
 * Contract for loading a user's profile and blocking that user.
 */
package com.pelviria.presenter;

import com.pelviria.model.MekaUser;

public interface FriendDetailInfoPresenter {
    void loadFriendInfo(String uniqueId);

    void blockUser(MekaUser user);
}
