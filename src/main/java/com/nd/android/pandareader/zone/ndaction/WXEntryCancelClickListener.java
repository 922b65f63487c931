/*
 * Cancel-button listener for a WXEntryNdAction dialog. It only dismisses the dialog and starts no
 * share.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

final class WXEntryCancelClickListener implements DialogInterface.OnClickListener
{
	final WXEntryNdAction wxEntryAction;
	
	WXEntryCancelClickListener(final WXEntryNdAction ndAction)
	{
		wxEntryAction = ndAction;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
	
}
