package com.nd.android.pandareader.download;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * What a bound DownloadManagerService offers (DownloadServiceConnection.getService()). Downloads
 * are named by their store id and key.
 */
public interface FontDownloadTask extends IInterface {

	/** Queues a download; it starts when the ones before it are done. */
	void addDownload(DownloadData data) throws RemoteException;

	/** Resumes a paused or failed download, saving url to savePath. */
	void startDownload(int id, String key, String savePath, String url) throws RemoteException;

	/** Stops a running or waiting download; it keeps its place in the store as paused. */
	void pauseDownload(int id, String key) throws RemoteException;

	/** Moves a waiting download to the head of the queue. */
	void downloadNow(int id, String key) throws RemoteException;

	/** Whether a running or waiting download saves into folder (or below it). */
	boolean isFolderInUse(String folder) throws RemoteException;

	void registerListener(DownloadStateListener listener) throws RemoteException;

	void unregisterListener(DownloadStateListener listener) throws RemoteException;
}
