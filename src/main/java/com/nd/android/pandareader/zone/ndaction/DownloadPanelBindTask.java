/*
 * Service connection callback created by DownloadFileClickListener. When startDownload runs, it
 * gives the held DownloadData to the bound service's addDownload. A RemoteException from that
 * remote call is logged and swallowed, so the listener that bound the service hears nothing about
 * it.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.RemoteException;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareaderlib.util.Logger;

final class DownloadPanelBindTask extends DownloadServiceConnection
{
	final DownloadFileClickListener owner;
	private final DownloadData downloadData;
	
	DownloadPanelBindTask(final DownloadFileClickListener listener, final DownloadData data)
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
