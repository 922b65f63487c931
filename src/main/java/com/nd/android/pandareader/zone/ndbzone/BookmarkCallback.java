package com.nd.android.pandareader.zone.ndbzone;

import android.widget.ImageButton;

import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;

final class BookmarkCallback extends PageListener {
	public final void onFailure() {
		super.onFailure();
	}

	/**
	 * On success the bookmark button switches to its selected image, and the toolbar is brought up
	 * to date.
	 */
	public final void onSuccess(Object obj) {
		((ImageButton) activity.findViewById(R.id.txt_bookmark))
				.setImageResource(R.drawable.btn_txt_bookmark_select);
		activity.updateToolbar();
	}

	BookmarkCallback(MagazineOnlineActivity activity) {
		this.activity = activity;
	}

	final MagazineOnlineActivity activity;
}
