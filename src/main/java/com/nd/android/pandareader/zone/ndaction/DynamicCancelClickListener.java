package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

/**
 * Cancel on the server's message: the action that came with it does not run.
 */
final class DynamicCancelClickListener implements DialogInterface.OnClickListener
{
	final DynamicHandler handler;

	DynamicCancelClickListener(final DynamicHandler dynamicHandler)
	{
		handler = dynamicHandler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
