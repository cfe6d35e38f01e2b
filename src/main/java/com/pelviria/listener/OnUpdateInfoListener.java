/*
 * Callback reporting whether an information update succeeded or failed.
 */
package com.pelviria.listener;

public interface OnUpdateInfoListener {
	public void onSuccess();
	public void onFailed();
}
