/*
 * On gaining focus, clears the controller's coin choice, resets the reward selection, and gives an
 * empty content field in writeRewardPanel the first hint string. On losing focus, it hides the
 * soft keyboard for the view.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

final class EditFocusHintListener implements View.OnFocusChangeListener {

	final ReadPanelController owner;

	private final String[] hints;

	EditFocusHintListener(final ReadPanelController owner, final String[] hints) {
		this.owner = owner;
		this.hints = hints;
	}

	@Override
	public final void onFocusChange(final View v, final boolean hasFocus) {
		if (hasFocus) {
			// Sets -1 before resetRewardSelection runs, so the reset sees no coin chosen.
			owner.selectedCoinIndex = -1;
			owner.resetRewardSelection();
			EditText editText = (EditText) owner.writeRewardPanel.findViewById(R.id.editText_content);
			// The field checked is the content field in writeRewardPanel, looked up fresh, not the
			// view passed in.
			if (TextUtils.isEmpty(editText.getText().toString())) {
				editText.setText("");
				editText.setHint(hints[0]);
			}
		} else {
			AppUtils.hideSoftInput(v);
		}
	}
}
