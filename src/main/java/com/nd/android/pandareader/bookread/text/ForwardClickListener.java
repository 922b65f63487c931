/*
 * Goes to the next entry of the page history by jumping the text to its offset. It then derives a
 * percent for the progress bar and the jump field, and refreshes the turn buttons and pages. With
 * no text view it only shows the loading toast, and any exception is logged.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * Goes forward to the next page in the page history and sets the progress bar and jump input to
 * match; the counterpart of ProgressSyncClickListener.
 */
final class ForwardClickListener implements View.OnClickListener {
	final TextViewerActivity activity;

	ForwardClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.textDraw == null) {
			ToastUtil.show(R.string.common_message_isLoading);
			return;
		}
		try {
			ReadPosition next = activity.textDraw.getPageHistory().getNextPage();
			// Null means there is no later page, so nothing changes.
			if (next != null) {
				long offset = next.getActualOffset();
				activity.textDraw.jumpTo(offset, 0, false, true);
				// This keeps two decimals: offset 1234 of length 5000 gives 0.2468 × 10000 = 2468,
				// then 24.68.
				float percent = Math.round((float) offset / (float) activity.bookSource.getLength() * 100.0f * 100.0f) / 100.0f;
				// The bar counts tenths of a percent, so 24.68 × 10 = 246.8 rounds to 247.
				activity.progressBar.setProgress(Math.round(percent * 10.0f));
				if (activity.jumpInput != null) {
					activity.jumpInput.setText(String.valueOf(percent));
				}
				TextViewerActivity.updateTurnButtons(activity);
				activity.refreshPages();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
