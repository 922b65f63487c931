package com.nd.android.pandareader.zone.chapter;

/**
 * From the menu, type 0 always passes a null url and type 1 passes the url last given to
 * DownloadMenu.show.
 */
public interface StopCallback {

	/**
	 * 停止回调
	 * @param type 停止类型：0-所有，1-当前
	 * @param chapterUrl 章节网址
	 */
	void onStop(int type, String chapterUrl);

}
