/*
 * Callback for a random-friend search: user found, none, or error.
 */
package com.pelviria.listener;

import com.pelviria.model.MekaUser;

public interface OnFindingRandomFriendListener {
	public void onFoundNewFriend(String uniqueId, MekaUser user);
	public void onNoFriends();
	public void onError();
}
