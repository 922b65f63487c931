/*
 * Worker thread that asks the scheme repository for its schemes and reports the outcome to the
 * manager's load handler: message -1 when the fetch returns null, message 0 otherwise.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.setting.util.SchemeRepository;

final class CheckSchemeThread extends Thread {
	final CheckSchemeClickListener clickListener;

	CheckSchemeThread(CheckSchemeClickListener listener) {
		clickListener = listener;
	}

	@Override
	public final void run() {
		if(SchemeRepository.getInstance(clickListener.manager).fetchSchemes() == null)
			clickListener.manager.loadHandler.sendEmptyMessage(-1);
		else
			clickListener.manager.loadHandler.sendEmptyMessage(0);
	}
}
