/*
 * Hides the soft keyboard for a view when it loses focus. Gaining focus does nothing.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.misc.AppUtils;

final class KeyboardHideFocusListener implements View.OnFocusChangeListener {

	final ReadPanelController owner;

	KeyboardHideFocusListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onFocusChange(final View v, final boolean hasFocus) {
		if (!hasFocus)
			AppUtils.hideSoftInput(v);
	}
}
