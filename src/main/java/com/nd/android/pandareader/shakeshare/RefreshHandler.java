/*
 * Runs on the UI thread when a page of the "other" list arrives. msg.obj holds the rows, arg1 the
 * page number, and arg2 is 1 when appending. The page number is stored only when
 * ShareLoadTask.showPage returns true.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader_rmjdmm.R;

import java.util.List;

/**
 * Shows a loaded page of the "other" page's list.
 */
final class RefreshHandler extends Handler {
	final ShakeShareActivity activity;
	/**
	 * Created on the first message and reused after that, so every page goes through the same
	 * adapter.
	 */
	private ShareOutAdapter adapter;

	RefreshHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Cleared first, so the flag drops even when showPage returns false.
		activity.isLoadingOther = false;
		if (adapter == null) {
			adapter = new ShareOutAdapter(activity);
		}
		// Passes otherFileList, the list that OtherScrollListener checks against the page size.
		if (ShareLoadTask.showPage(activity, (List) msg.obj, msg.arg2 == 1, activity.otherFileList, adapter,
				(PullToRefreshListView) activity.findViewById(R.id.refreshOtherListView), activity.shareOtherFooter)) {
			activity.otherPageNumber = msg.arg1;
		}
	}
}
