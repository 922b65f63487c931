package com.nd.android.pandareader.download;

/**
 * Callbacks of an asynchronous DownloadManager request, all on the request's worker thread.
 * onHeadersReceived gets the request id, under which HttpManager.getResponseHeaders answers.
 * onComplete gets the result (a ResponseData for downloads into memory, the file path for
 * downloads to a file, a Document for documents) and the URL; onError gets -9 and the cause.
 */
public abstract class DownloadCallback {

	public void onHeadersReceived(int id) {
	}

	public abstract void onError(int code, Exception ex);

	public abstract void onComplete(Object result, String url);
}
