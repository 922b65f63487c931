package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * The second button of the previous/next article bars: it closes the bar, and where it reads
 * "back to library" it leaves the reader.
 */
final class BookmarkClickListener implements View.OnClickListener {
	final TextViewerActivity activity;

	BookmarkClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		boolean leave = view instanceof TextView
				&& activity.getString(R.string.back_to_lib).equals(((TextView) view).getText().toString());
		if (view.getId() == R.id.jumpother_head) {
			activity.hideJumpTop();
		} else {
			activity.hideJumpBottom();
		}
		activity.resetJumpState();
		if (leave) {
			activity.requestExit();
		}
	}
}
