/*
 * Long-press handler for a message row in SmsDetailActivity: it stores the row's Entry tag as the
 * activity's lastEntry, then opens a menu dialog whose items go to SmsDetailMenuClickListener and
 * whose cancel button goes to DialogCancelListener.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.View;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdMessageData.Entry;

final class SmsDetailLongClickListener implements View.OnLongClickListener {

	final SmsDetailActivity activity;

	SmsDetailLongClickListener(final SmsDetailActivity a) {
		this.activity = a;
	}

	@Override
	public boolean onLongClick(final View view) {
		final Object tag = view.getTag();
		if (tag != null && tag instanceof Entry) {
			activity.lastEntry = (Entry) tag;
		}
		final DialogBuilder builder = new DialogBuilder(activity).setTitle(R.string.button_menu);
		builder.setItems(R.array.sms_detail_menu, new SmsDetailMenuClickListener(this)).setNegativeButton(R.string.cancel,
				new DialogCancelListener(this));
		builder.show();
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

}
