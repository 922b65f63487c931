/*
 * Service connection callback built from a DownloadNdAction. When startDownload runs, it passes
 * the held DownloadData to the bound service's addDownload. A RemoteException is only logged, so
 * the download is silently not queued and nothing is reported upward.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.RemoteException;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareaderlib.util.Logger;

final class DownloadNdBindTask extends DownloadServiceConnection
{
	final DownloadNdAction downloadAction;
	private final DownloadData downloadData;
	
	DownloadNdBindTask(final DownloadNdAction ndAction, final DownloadData data)
	{
		downloadAction = ndAction;
		downloadData = data;
	}
	
	@Override
	public final void startDownload()
	{
		try
		{
			getService().addDownload(downloadData);
		}
		catch (RemoteException exception)
		{
			Logger.error(exception);
		}
	}
	
}
