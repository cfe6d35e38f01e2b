/*
 * Single callback reporting whether data preparation finished successfully.
 */
package com.pelviria.listener;

public interface OnPrepairDataListener {

	public void onPrepairCompleted(boolean isSuccess);
}
