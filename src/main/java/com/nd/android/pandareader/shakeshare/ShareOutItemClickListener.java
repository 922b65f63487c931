package com.nd.android.pandareader.shakeshare;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a file of the share list takes it off the list unless it is being uploaded.
 */
final class ShareOutItemClickListener implements AdapterView.OnItemClickListener {
	final ShakeShareActivity activity;

	ShareOutItemClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof ShareFileItem && ((ShareFileItem) item).getStatus() != ShareFileItem.STATUS_UPLOADING) {
			ShakeShareActivity.removeShareFile(activity, activity.outFileList.indexOf(item) + 1);
		}
	}
}
