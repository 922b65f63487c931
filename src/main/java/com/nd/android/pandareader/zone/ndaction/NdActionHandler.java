/*
 * Relays messages to an optional NdActionListener on this handler's thread: what 3101 calls
 * onStart, 3100 calls onSuccess with msg.obj, and 3102 calls onFinish.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.Handler;
import android.os.Message;

public final class NdActionHandler extends Handler
{
	private NdActionListener listener;

	public final void setListener(NdActionListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 3101:
			// With no listener set, these messages are dropped; other codes go to the base
			// Handler.
			if (null != listener)
			{
				listener.onStart();
			}
			break;
		case 3100:
			if (null != listener)
			{
				listener.onSuccess(msg.obj);
			}
			break;
		case 3102:
			if (null != listener)
			{
				listener.onFinish();
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
