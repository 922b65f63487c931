/*
 * Click handler that closes the scheme manager activity by calling its finish method.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

final class FinishClickListener2 implements View.OnClickListener {
	final SchemeManager manager;

	FinishClickListener2(SchemeManager schemeManager) {
		manager = schemeManager;
	}

	@Override
	public final void onClick(View view) {
		manager.finish();
	}
}
