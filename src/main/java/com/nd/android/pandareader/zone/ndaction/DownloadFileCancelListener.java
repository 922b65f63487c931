package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

import com.nd.android.pandareader.download.DownloadData;

/**
 * Cancel on the "file exists" prompt: the existing file is kept and nothing is downloaded.
 */
final class DownloadFileCancelListener implements DialogInterface.OnClickListener
{
	final DownloadNdAction downloadAction;
	private final DownloadData downloadData;

	DownloadFileCancelListener(final DownloadNdAction ndAction, final DownloadData data)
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
