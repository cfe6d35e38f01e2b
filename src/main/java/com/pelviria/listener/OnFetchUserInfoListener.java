/*
 * Callback that receives the fetched user account once loading completes.
 */
package com.pelviria.listener;

import com.pelviria.model.MekaUser;

public interface OnFetchUserInfoListener {
	public void onCompleted(MekaUser account);
}
