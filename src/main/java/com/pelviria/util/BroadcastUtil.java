/*
 * Action names for app broadcasts. sendNetworkStatusBroadcast sends one of the chat status keys on
 * the chat action.
 */
package com.pelviria.util;

import android.content.Context;
import android.content.Intent;

public class BroadcastUtil {
	public static final String BROADCASTKEY_LOGIN = "litemess.login";
	public static final String BROADCASTKEY_LOGIN_DO_LOGOUT = "litemess.dologout";
	public static final String BROADCASTKEY_LOGIN_DO_LOGIN = "litemess.dologin";
	public static final String BROADCASTKEY_CHAT_DISCONNECT = "litemess.chat.disconnect";
	public static final String BROADCASTKEY_CHAT_CONNECTING = "litemess.chat.connecting";
	public static final String BROADCASTKEY_CHAT_CONNECTED = "litemess.chat.connected";
	public static final String BROADCASTKEY_CHAT = "litemess.chat";


	/**
	 * The status is put as an extra under the same key as the action, so receivers read it with
	 * getStringExtra(BROADCASTKEY_CHAT). MainService.update may pass an empty string.
	 */
	public static void sendNetworkStatusBroadcast(Context context, String networkStatus) {
		Intent i = new Intent(BroadcastUtil.BROADCASTKEY_CHAT);
		i.putExtra(BroadcastUtil.BROADCASTKEY_CHAT, networkStatus);
		context.sendBroadcast(i);
	}
}
