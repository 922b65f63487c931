/*
 * Menu item handler that opens FileTransferActivity for a result. Request code 1210 tags the
 * result it returns to the home activity, and the clicked row does not matter.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.miniserver.FileTransferActivity;

final class FileTransferClickListener implements AdapterView.OnItemClickListener {

	final Pandareader activity;

	FileTransferClickListener(final Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterview, final View view,
			final int position, final long id) {
		final Intent intent = new Intent(activity, FileTransferActivity.class);
		activity.startActivityForResult(intent, 1210);
	}
}
