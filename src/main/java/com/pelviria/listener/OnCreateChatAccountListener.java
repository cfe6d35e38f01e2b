/*
 * Callback reporting whether creating a chat account succeeded or failed.
 */
package com.pelviria.listener;

public interface OnCreateChatAccountListener {
	public void onSuccess();
	public void onFailed();
}
