package com.nd.android.pandareader.bookread.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the jump dialog's percent between 0 and 100: a larger number is replaced by 100.
 */
final class InputWatcher implements TextWatcher {
	final TextViewerActivity activity;

	InputWatcher(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		try {
			if (s.length() > 0 && Float.parseFloat(s.toString()) > 100f) {
				s.replace(0, s.length(), "100");
			}
		} catch (NumberFormatException e) {
			// Half-typed input such as "." is left for the confirm button to reject.
		}
	}
}
