/*
 * Handles every message, whatever its code, by hiding the activity's waiting indicator and then
 * showing the read panel's detail recommendations.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class ViewerReadyHandler extends Handler
{
	final ReadPanelController viewer;
	ViewerReadyHandler(ReadPanelController readPanelController)
	{
		viewer = readPanelController;
	}

	@Override
	public final void handleMessage(Message message)
	{
		ReadPanelController controller = viewer;
		controller.activity.hideWaiting();
		viewer.showDetailRecommend();
	}
}
