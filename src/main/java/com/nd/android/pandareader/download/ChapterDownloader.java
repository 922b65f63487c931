package com.nd.android.pandareader.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.net.http.HttpManager;

import java.io.File;

/**
 * Downloads one chapter file to dir/fileName under the storage root (for example
 * "/download/book/12.zip"): at once with download(), or on its own thread with start().
 */
public class ChapterDownloader extends Thread {

	private final Context context;
	private final String url;
	private final String filePath;
	private int requestId = -1;
	private boolean cancelled;

	public ChapterDownloader(Context context, String url, String dir, String fileName) {
		this.context = context;
		this.url = url;
		this.filePath = DownloadManager.resolvePath(dir + "/" + fileName);
	}

	/** True when the file was saved; false without a network, after cancel() or on failure. */
	public boolean download() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		int id;
		synchronized (this) {
			if (cancelled) {
				return false;
			}
			id = HttpManager.newRequest();
			requestId = id;
		}
		return DownloadManager.getInstance(DownloadType.get).saveTo(id, url, new File(filePath), -1, null,
				null) == DownloadManager.RESULT_OK;
	}

	@Override
	public void run() {
		download();
	}

	/** The absolute path the file is saved to. */
	public String getFilePath() {
		return filePath;
	}

	/** Stops the transfer; download() then returns false. */
	public synchronized void cancel() {
		cancelled = true;
		if (requestId >= 0) {
			HttpManager.cancel(requestId);
		}
	}

	/** Forgets the request. */
	public synchronized void close() {
		if (requestId >= 0) {
			HttpManager.release(requestId, null);
		}
	}
}
