package com.nd.android.pandareader.zone.chapter;

import com.nd.android.pandareader.common.ResultMessage;

/**
 * Listener for ChapterDownloader. Every method runs on the download thread except onStart, which
 * runs on the thread calling start(). onWait and onResult do nothing by default.
 */
public abstract class DownloadListener {

	/**
	 * 准备中
	 * @param progress
	 */
	public void onWait(int progress) {;};
	
	/**
	 * 任务开始
	 */
	public abstract void onStart();
	
	/**
	 * 运行状态
	 * @param progress
	 * @param key
	 */
	public abstract void onProgress(int progress, String key);
	
	/**
	 * 状态结果通知
	 * @param resultMessage
	 */
	public void onResult(ResultMessage resultMessage) {;};
	
	/**
	 * 某章节下载完成
	 */
	public abstract void onChapterDone(String key);
	
	/**
	 * 任务结束
	 * @param progress
	 */
	public abstract void onEnd(int progress);
}
