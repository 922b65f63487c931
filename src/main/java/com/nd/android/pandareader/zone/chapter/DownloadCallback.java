package com.nd.android.pandareader.zone.chapter;

/**
 * onDownload type 0 means free chapters, 1 twenty chapters, 2 remaining chapters. It is called
 * only when the network is available.
 */
public interface DownloadCallback {
	
	/**
	 * 刷新回调
	 */
	void onRefresh();

	/**
	 * 下载回调
	 * @param type
	 */
	void onDownload(int type);
}
