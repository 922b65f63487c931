/*
 * Shows an info dialog with the shake-share title and text when its view is tapped. The confirm
 * button gets an ExitCancelListener built on the same page.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * The info mark of the shake page explains how shaking works.
 */
final class ImgInfoClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	ImgInfoClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// When the page sits inside a parent activity, the dialog is built on that parent;
		// otherwise it is built on the page itself.
		new DialogBuilder(activity.getParent() != null ? activity.getParent() : activity)
				.setTitle(R.string.label_shake_share).setMessage(R.string.shakeshare_info)
				.setPositiveButton(R.string.common_button_confirm, new ExitCancelListener(activity)).show();
	}
}
