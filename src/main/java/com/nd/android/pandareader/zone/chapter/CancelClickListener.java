/*
 * Negative-button listener for the download menu dialog; a click cancels the dialog that delivered
 * it.
 */
package com.nd.android.pandareader.zone.chapter;

import android.content.DialogInterface;

final class CancelClickListener implements android.content.DialogInterface.OnClickListener
{
	final DownloadMenu menu;
	
	CancelClickListener(DownloadMenu menu)
	{
		this.menu = menu;
	}	
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
