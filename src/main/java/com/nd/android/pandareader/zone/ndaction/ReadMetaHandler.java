/*
 * On its looper thread, what 1 shows the read action's progress, 0 hides it, and 2 starts the
 * activity for an Intent carried in msg.obj.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class ReadMetaHandler extends Handler
{
	final ReadMetaNdAction action;

	ReadMetaHandler(ReadMetaNdAction action)
	{
		this.action = action;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			action.showProgress();
			break;
		case 0:
		{
			action.hideProgress();
		}
		{
			break;

		}
		case 2:
			Object obj = msg.obj;
			if (obj != null && obj instanceof Intent)
			{
				Intent intent = (Intent) obj;
				String name = action.getActionName();
				// For listenbook or listenonline with autoPlay set, the reader is started with
				// auto scroll off and the autoplay-from-bookshop flag set to 1.
				if ((name.equals("listenbook") || name.equals("listenonline")) && action.autoPlay)
				{
					intent.putExtra("key_auto_scroll", false);
					intent.putExtra("key_auto_playbook_from_bookshop", 1);
				}
				action.getActivity().startActivity(intent);
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
