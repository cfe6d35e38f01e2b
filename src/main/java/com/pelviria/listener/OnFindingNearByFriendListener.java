/*
 * Callback reporting each nearby user found, then finish or error.
 */
package com.pelviria.listener;

import com.pelviria.adapter.NearByUser;

public interface OnFindingNearByFriendListener {
	public void onFoundNewFriend(String uniqueId, NearByUser user);
	public void onFinished();
	public void onError();
}
