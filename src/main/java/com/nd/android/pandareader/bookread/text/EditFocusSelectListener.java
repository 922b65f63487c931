/*
 * On losing focus, hides the soft keyboard. On gaining focus with empty text, copies the view's
 * hint into its text and places the cursor at the length of hints[4].
 */
package com.nd.android.pandareader.bookread.text;

import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.misc.AppUtils;

final class EditFocusSelectListener implements View.OnFocusChangeListener {

	final ReadPanelController owner;

	private final String[] hints;

	EditFocusSelectListener(final ReadPanelController owner, final String[] hints) {
		this.owner = owner;
		this.hints = hints;
	}

	@Override
	public final void onFocusChange(final View v, final boolean hasFocus) {
		if (!hasFocus) {
			AppUtils.hideSoftInput(v);
		} else {
			if (TextUtils.isEmpty(((EditText)v).getText().toString())) {
				((EditText)v).setText(((EditText)v).getHint());
				// The cursor offset comes from hints[4], so that string must not be longer than
				// the copied hint, or setSelection throws an index exception.
				Selection.setSelection(((EditText)v).getText(), hints[4].length());
			}
		}
	}
}
