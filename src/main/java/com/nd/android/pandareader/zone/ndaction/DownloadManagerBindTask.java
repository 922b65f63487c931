/*
 * Service connection callback created by DownloadClickListener. When startDownload runs, it hands
 * the held DownloadData to the bound service's addDownload. A RemoteException from that call is
 * logged and not rethrown, so the caller gets no failure signal.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.RemoteException;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareaderlib.util.Logger;

final class DownloadManagerBindTask extends DownloadServiceConnection
{
	final DownloadClickListener owner;
	private final DownloadData downloadData;
	
	DownloadManagerBindTask(final DownloadClickListener listener, final DownloadData data)
	{
		owner = listener;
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
