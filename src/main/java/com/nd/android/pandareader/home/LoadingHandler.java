/*
 * Hides the loading view whenever a message arrives. When arg1 is 1 on a tablet and the shelf
 * guide has neither been shown nor is showing, it also shows the last guide.
 */
package com.nd.android.pandareader.home;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.android.pandareader.common.guide.GuideType;
import com.nd.android.pandareader.common.guide.WizardManager;
import com.nd.android.pandareader.misc.TabletUtil;
import com.nd.android.pandareader_rmjdmm.R;

final class LoadingHandler extends Handler {

	final Pandareader activity;

	LoadingHandler(final Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message message) {
		// The activity's layout must contain R.id.loading, or setVisibility fails on a null view.
		final View v = activity.findViewById(R.id.loading);
		v.setVisibility(View.GONE);
		if (1 == message.arg1 && TabletUtil.isTablet()
				&& !WizardManager.hasBeenShown(GuideType.shelf)
				&& !WizardManager.isShowing(GuideType.shelf)) {
			WizardManager.show(Pandareader.instance, GuideType.last);
		}
	}
}
