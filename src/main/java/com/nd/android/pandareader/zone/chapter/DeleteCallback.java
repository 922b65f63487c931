/*
 * Called by the menu when either clear-cache button is clicked.
 */
package com.nd.android.pandareader.zone.chapter;

public interface DeleteCallback {

	/**
	 * 清缓存回调
	 */
	void onDelete();
}
