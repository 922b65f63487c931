/*
 * Main-thread handler that ends the scheme manager's waiting state: message 1 shows a long toast
 * from the scheme_isused string, and any other code rebuilds the views.
 */
package com.nd.android.pandareader.setting;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;

final class SchemeManagerHandler2 extends Handler {
	final SchemeManager manager;

	SchemeManagerHandler2(SchemeManager schemeManager) {
		manager = schemeManager;
	}

	@Override
	public final void handleMessage(Message message) {
		switch(message.what) {
		case 1:
			manager.hideWaiting();
			Toast.makeText(manager, R.string.scheme_isused, Toast.LENGTH_LONG).show();
			break;
		// The default branch covers message 0 and every other code, so unknown codes also trigger
		// initViews.
		default:
			manager.hideWaiting();
			manager.initViews();
			break;
		}

	}
}
