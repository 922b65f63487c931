/*
 * Handles the reply to a scheme check for SchemeManager. The waiting indicator is hidden for any
 * message. A what of 0 opens ColorSchemeDownloadActivity, and -1 shows the no_more_colorscheme
 * toast. Any other code only hides the indicator.
 */
package com.nd.android.pandareader.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.setting.color.ColorSchemeDownloadActivity;
import com.nd.android.pandareader_rmjdmm.R;

final class SchemeManagerHandler extends Handler {
	final SchemeManager manager;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds it, so
	 * handleMessage runs on that thread.
	 */
	SchemeManagerHandler(SchemeManager schememanager) {
		super();
		manager = schememanager;
	}

	@Override
	public final void handleMessage(Message message) {
		manager.hideWaiting();
		switch (message.what) {

		case 0:
			Intent intent = new Intent(manager,
					ColorSchemeDownloadActivity.class);
			manager.startActivity(intent);
			break;

		case -1:
			Toast.makeText(manager, manager.getString(R.string.no_more_colorscheme), Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
