package com.nd.android.pandareader.common;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * The "More" tab: the side menu's entries in a dialog, so they are at hand from every tab.
 */
public final class MoreDialog {
	private final Pandareader activity;

	public MoreDialog(Pandareader activity) {
		this.activity = activity;
	}

	public void show() {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.label_last)
				.setItems(activity.getMenuTitles(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.openMenuItem(which);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
