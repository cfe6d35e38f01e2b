/*
 * Callback for upload progress, start, and final result with URL.
 */
package com.pelviria.listener;

public interface OnUploadListener {
	public void onProgressUpdate(int progress);
	public void onUploading();
	public void onCompleted(boolean isSuccess, String url);
}
