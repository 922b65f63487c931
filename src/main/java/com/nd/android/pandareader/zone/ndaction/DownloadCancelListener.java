package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

import com.nd.android.pandareader.download.DownloadData;

/**
 * Cancel on the "file exists" prompt of a download in progress: nothing is downloaded.
 */
final class DownloadCancelListener implements DialogInterface.OnClickListener
{
	final DownloadNdAction downloadAction;
	private final DownloadData downloadData;

	DownloadCancelListener(final DownloadNdAction ndAction, final DownloadData data)
	{
		downloadAction = ndAction;
		downloadData = data;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
