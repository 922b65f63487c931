/*
 * Once the download service connects, keeps the service on the activity as fontDownloadTask and
 * registers the activity's download listener with it, so progress and completion events reach the
 * typeface screen. A RemoteException is only logged.
 */
package com.nd.android.pandareader.setting.color;

import android.os.RemoteException;

import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareaderlib.util.Logger;

final class TypefaceServiceTask extends DownloadServiceConnection {
	
	TypefaceServiceTask(TypefaceActivity activity) {
			this.activity = activity;
		}

	private final TypefaceActivity activity;
	
	@Override
	public final void onServiceConnected() {
		super.onServiceConnected();
		try {			
			activity.fontDownloadTask = getService();
			activity.fontDownloadTask.registerListener(activity.downloadListener);
		} catch (RemoteException e) {
			Logger.error(e);
		}
	}	
}
