/*
 * Runs on the UI thread when a page of my shares arrives. msg.obj holds the rows, arg1 the page
 * number, and arg2 is 1 when the rows are appended. The page number is stored only when
 * ShareLoadTask.showPage returns true. After that, the file list being shared, if it has any
 * entries, is bound to the same adapter.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.nd.android.pandareader_rmjdmm.R;

import java.util.List;

/**
 * Shows a loaded page of my shares. The left list shows the files being shared while there are
 * any, else these shares.
 */
final class ListHandler extends Handler {
	final ShakeShareActivity activity;

	ListHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Cleared before anything else, so the flag drops even when showPage returns false.
		activity.isLoadingShareIn = false;
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.listView_shareout);
		ShareOutAdapter adapter = activity.getShareOutAdapter();
		// While outFileList has entries, showPage gets a null adapter; the adapter is filled with
		// outFileList further down instead.
		if (ShareLoadTask.showPage(activity, (List) msg.obj, msg.arg2 == 1, activity.inList,
				activity.outFileList.isEmpty() ? adapter : null, list, activity.shareInFooter)) {
			activity.inPageNumber = msg.arg1;
		}
		if (!activity.outFileList.isEmpty() && list != null) {
			adapter.setItems(activity.outFileList);
			ListView listView = list.getRefreshableView();
			// Binds the adapter only the first time, when the list has none yet.
			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
