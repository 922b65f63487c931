package com.nd.android.pandareader.zone.ndaction;

import android.os.Handler;

/**
 * "listenonline(book[,chapter])": as readonline, but the reader opens reading the chapter aloud.
 */
public class ListenOnlineNdAction extends ReadOnlineNdAction
{
	@Override
	Handler createResultHandler()
	{
		return new ListenOnlineHandler(this);
	}

	@Override
	public final String getName()
	{
		return "listenonline";
	}
}
