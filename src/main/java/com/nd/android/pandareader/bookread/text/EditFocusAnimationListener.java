/*
 * When the listened-to animation ends, focuses the content EditText inside writeCommentPanel and
 * passes it with 100 to AppUtils.showSoftInput to raise the keyboard. Start and repeat events are
 * ignored.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.animation.Animation;
import android.widget.EditText;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

final class EditFocusAnimationListener implements Animation.AnimationListener {

	final ReadPanelController owner;

	EditFocusAnimationListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		// Because this runs at animation end, the focus and keyboard request happen only after the
		// panel has finished animating.
		EditText editText = (EditText) owner.writeCommentPanel.findViewById(R.id.editText_content);
		editText.requestFocus();
		AppUtils.showSoftInput(editText, 100);
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
	}
}
