/*
 * Callbacks for loading a friend's info and the result of blocking them.
 */
package com.pelviria.view;

import com.pelviria.model.MekaUser;

public interface IActivityFriendDetailInfo {

    void onLoadingInfo();

    void onLoadedInfo(MekaUser user);

    void onBlockedUser(boolean success);

}
