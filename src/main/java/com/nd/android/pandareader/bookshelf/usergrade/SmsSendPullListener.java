/*
 * Handles the server reply to sending one message in SmsDetailActivity. On a type 1014 reply with
 * resultState 10000 and entries, the local placeholder for the sent entry gets the sent marker, is
 * removed from the list and is deleted through the retractor. The returned entries are then
 * appended without repeating ones already shown. Whatever the reply, a non-empty list is redrawn
 * and scrolled, and the waiting state and hasPendingLoad flag are reset.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.zone.personal.OnRetractListener;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdMessageData.Entry;

import java.util.ArrayList;
import java.util.Collections;

final class SmsSendPullListener implements OnRetractListener {

	final SmsDetailActivity activity;
	/**
	 * Local entry shown while sending; when null, only the returned entries are merged.
	 */
	private final Entry entry;

	SmsSendPullListener(final SmsDetailActivity act, final Entry entry) {
		this.activity = act;
		this.entry = entry;
	}

	@Override
	public void onError(final int type, final int statusCode, final OnRetractListener.PullFlag flag) {
		// 暂不做处理
	}

	@Override
	public void onPulled(final int type, final BaseNdData data, final OnRetractListener.PullFlag flag) {
		// 发送消息结果
		if (type == 1014 && data != null && data instanceof NdMessageData) {
			final NdMessageData messageData = (NdMessageData) data;
			Logger.debug("$$  " + messageData);
			if (messageData.resultState == 10000 &&
					messageData.entryList != null && !messageData.entryList.isEmpty() &&
					activity.messages != null) {
				if (entry != null) {
					entry.autoId = "__msg_sended";
					// 删除发送中消息
					if (activity.messages != null && !activity.messages.isEmpty()) {
						// Searches from the newest end and removes only the first match found.
						for (int i = activity.messages.size() - 1; i >= 0; i--) {
							final Entry lastEntry = (Entry) activity.messages.get(i);
							if (entry.equalSendMessage(lastEntry)) {
								activity.messages.remove(i);
								break;
							}
						}
					}
					if (activity.retractor != null) {
						entry.flag = 1;
						activity.retractor.deleteMessage(entry);
					}
				}
				// Reverses the returned order, so the first returned entry ends up last in the
				// list.
				Collections.reverse(messageData.entryList);
				// 去除列表中已有的消息
				if (!activity.messages.isEmpty() && !activity.hasPendingLoad) {
					final ArrayList<Entry> deleteList = new ArrayList<Entry>();
					Entry tempEntry;
					for (int i = 0, size = messageData.entryList.size(); i < size; i++) {
						tempEntry = messageData.entryList.get(i);
						if (tempEntry != null && activity.messages.contains(tempEntry)) {
							deleteList.add(tempEntry);
						}
					}
					messageData.entryList.removeAll(deleteList);
				}
				activity.messages.addAll(messageData.entryList);
				if (activity.messages != null && !activity.messages.isEmpty()) {
					activity.autoScroll = false;
				}
			}
		}
		if (activity.messages != null && !activity.messages.isEmpty()) {
			if (activity.refreshGroup != null && activity.refreshGroup.isErrorViewShow()) {
				activity.refreshGroup.hideErrorView();
			}
			activity.updateMessageView();
			// The target is size minus selectionOffset, or size minus 1 when the offset is -1.
			// Example: 20 messages with the default -1 selects row 19, the last one. The offset is
			// then reset to -1.
			activity.messageList.setSelection(activity.messages.size() - (activity.selectionOffset != -1
                    ? activity.selectionOffset : 1));
			activity.selectionOffset = -1;
		}
		activity.hideWaiting();
		activity.hasPendingLoad = false;
	}

}
