package com.nd.android.pandareader.download;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told by DownloadManagerService how its downloads go; type is the DownloadData type and title
 * the DownloadData key. onAttach comes once, when the listener is registered.
 */
public interface DownloadStateListener extends IInterface {

	void onAttach() throws RemoteException;

	void onStart(int type, String title) throws RemoteException;

	/** percent is 0 to 100. */
	void onProgress(int type, String title, int percent) throws RemoteException;

	/** totalSize in bytes, once the reply says it. */
	void onSize(int type, String title, long totalSize) throws RemoteException;

	/** speed in bytes per second, lessTime the seconds still needed (-1 when unknown). */
	void onSpeed(int type, String title, long speed, long lessTime) throws RemoteException;

	void onPause(int type, String title) throws RemoteException;

	void onCancel(int type, String title) throws RemoteException;

	void onFail(int type, String title) throws RemoteException;

	void onComplete(int type, String title) throws RemoteException;
}
