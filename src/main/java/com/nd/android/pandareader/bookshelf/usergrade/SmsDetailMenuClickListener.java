/*
 * Acts on a choice from the message-row menu: item 0 deletes the activity's lastEntry and item 1
 * clears every message through the activity. An entry with an empty autoId, or either local send
 * marker, is deleted locally through the retractor and the list is redrawn at once. Any other
 * entry goes to MetaDetailRetractor.removeMyMessage, whose reply arrives in RetractResultListener.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.nd.android.pandareader.zone.personal.MetaDetailRetractor;

final class SmsDetailMenuClickListener implements DialogInterface.OnClickListener {

	final SmsDetailLongClickListener owner;

	SmsDetailMenuClickListener(final SmsDetailLongClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		// With no pressed entry the dialog only closes, and the waiting indicator is never shown.
		if (owner.activity.lastEntry == null) {
			return;
		}
		owner.activity.showWaiting(false, 1);
		boolean deleteMessage = false;
		// 删除消息
		if (which == 0) {
			// 刚刚发送的消息
			if (TextUtils.isEmpty(owner.activity.lastEntry.autoId)
					|| "__msg_waitting_send".equals(owner.activity.lastEntry.autoId)
					|| "__msg_sended".equals(owner.activity.lastEntry.autoId)) {
				deleteMessage = true;
			} else {
				MetaDetailRetractor.removeMyMessage(owner.activity.lastEntry.autoId, owner.activity.lastEntry.sendId,
						owner.activity.lastEntry.recId, new RetractResultListener(this));
			}
		} // 清空消息
		else if (which == 1) {
			owner.activity.clearMyMessages();
		}
		if (deleteMessage) {
			if (owner.activity.retractor != null) {
				owner.activity.lastEntry.flag = 1;
				owner.activity.retractor.deleteMessage(owner.activity.lastEntry);
			}
			// The -2 offset is read by the next list reload when it picks its scroll position.
			owner.activity.selectionOffset = -2;
			owner.activity.updateMessageView();
			owner.activity.hideWaiting();
		}
	}

}
