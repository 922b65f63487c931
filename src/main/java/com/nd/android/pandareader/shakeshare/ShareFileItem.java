package com.nd.android.pandareader.shakeshare;

import com.nd.android.pandareader.util.FileInfoUtils;
import com.nd.cache.manager.CacheManager;

/**
 * A local file on its way to the server: path, name, size, how far its upload is and its md5.
 * The md5 is kept in CacheManager under the file's path while the file is listed.
 */
public final class ShareFileItem {
	/** The server's answer for a file it does not have yet. */
	public static final String ACTION_UPLOAD = "upload";

	public static final int STATUS_WAITING = 0;
	public static final int STATUS_UPLOADING = 1;
	public static final int STATUS_DONE = 2;
	public static final int STATUS_FAILED = 3;

	private final String path;
	private final String name;
	private final long size;
	private int status = STATUS_WAITING;
	private int progress;
	private boolean uploading;
	private UploadStateListener uploadListener;

	public ShareFileItem(String path, String name, long size) {
		this.path = path;
		this.name = name;
		this.size = size;
	}

	public final String getPath() {
		return path;
	}

	public final String getName() {
		return name;
	}

	public final long getSize() {
		return size;
	}

	public final int getStatus() {
		return status;
	}

	public final int getProgress() {
		return progress;
	}

	public final boolean isUploading() {
		return uploading;
	}

	/** Marks whether the upload task of this file runs. */
	public final void setUploading(boolean uploading) {
		this.uploading = uploading;
	}

	public final void setUploadListener(UploadStateListener listener) {
		this.uploadListener = listener;
	}

	/** Moves the file to status with progress 0..100 and tells the listener. */
	final void update(int status, int progress) {
		this.status = status;
		this.progress = progress;
		if (uploadListener != null) {
			uploadListener.onStateChanged(this);
		}
	}

	public final String getMd5() {
		return FileInfoUtils.getInfo(path);
	}

	public final String getCacheKey() {
		return path;
	}

	public final Object getCacheEntry() {
		return CacheManager.get(path);
	}
}
