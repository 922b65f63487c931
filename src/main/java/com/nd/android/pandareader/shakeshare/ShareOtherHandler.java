package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader_rmjdmm.R;

import java.util.List;

/**
 * Shows a loaded page of the books I received, in the right list of the upload page.
 */
final class ShareOtherHandler extends Handler {
	final ShakeShareActivity activity;
	private ShareOutAdapter adapter;

	ShareOtherHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.isLoadingShareOut = false;
		if (adapter == null) {
			adapter = new ShareOutAdapter(activity);
		}
		if (ShareLoadTask.showPage(activity, (List) msg.obj, msg.arg2 == 1, activity.otherList, adapter,
				(PullToRefreshListView) activity.findViewById(R.id.listView_shareout_other), activity.shareOutFooter)) {
			activity.outPageNumber = msg.arg1;
		}
	}
}
