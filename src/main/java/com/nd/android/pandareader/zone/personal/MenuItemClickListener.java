/*
 * Turns a menu choice into a confirmation dialog. The chosen index and the resource type go to
 * DeleteConfirmListener, which runs the delete on OK.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_rmjdmm.R;

class MenuItemClickListener implements OnClickListener {
	final ItemLongClickListener longClickListener;
	private final int resType;

	MenuItemClickListener(ItemLongClickListener longClickListener, int resType) {
		this.longClickListener = longClickListener;
		this.resType = resType;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// Both dialogs are built on the page's activity; without one the choice is dropped after
		// the menu closes.
		if (longClickListener.detail.activity == null) {
			return;
		}

		// 确认

		int hint = R.string.common_dialog_delMsg;
		// Index 0 asks to confirm one delete and 1 asks to confirm clearing all. Any other index
		// keeps the single-delete text, but its DeleteConfirmListener then does nothing.
		if (which == 0) {
			hint = R.string.common_dialog_delMsg;
		} else if (which == 1) {
			hint = R.string.clear_favorite_hint;
		}

		DialogBuilder builder = new DialogBuilder(longClickListener.detail.activity);
		builder.setTitle(hint)
				.setPositiveButton(R.string.OK, new DeleteConfirmListener(this, which, resType))
				.setNegativeButton(R.string.cancel, new DeleteConfirmCancelListener(this))
				.show();
	}

}
