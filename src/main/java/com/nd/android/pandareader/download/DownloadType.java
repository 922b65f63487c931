package com.nd.android.pandareader.download;

/**
 * The HTTP method of a DownloadManager: get, or post with the data set by setPostData.
 */
public enum DownloadType {
	get,
	post
}
