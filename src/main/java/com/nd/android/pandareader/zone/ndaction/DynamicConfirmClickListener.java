package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

/**
 * Confirm on the server's message: the action that came with it runs in the same web view.
 */
final class DynamicConfirmClickListener implements DialogInterface.OnClickListener
{
	final DynamicHandler handler;

	DynamicConfirmClickListener(final DynamicHandler dynamicHandler)
	{
		handler = dynamicHandler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		handler.dynamicAction.runAction(handler.dynamicAction.webView);
	}
}
