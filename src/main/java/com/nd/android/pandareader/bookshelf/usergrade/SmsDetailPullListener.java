/*
 * Receives the reply to a server request made for SmsDetailActivity and updates its list and error
 * view. On failure, an empty list shows a network error inside refreshGroup, while a non-empty
 * list gets a toast instead. On a type 3002 reply with resultState 10000 and result true, the
 * conversation is recorded as deleted through the retractor, the list is emptied and a no-messages
 * hint is shown. Every path ends by hiding the waiting indicator.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.personal.OnRetractListener;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdResultData;

final class SmsDetailPullListener implements OnRetractListener {

	final SmsDetailActivity activity;

	SmsDetailPullListener(final SmsDetailActivity act) {
		this.activity = act;
	}

	@Override
	public void onError(final int type, final int statusCode, final OnRetractListener.PullFlag flag) {
		if (activity.messages == null || activity.messages.isEmpty()) {
			// 当前未在显示错误，重置
			if (activity.refreshGroup != null && !activity.refreshGroup.isErrorViewShow()) {
				activity.refreshGroup.setErrorMessage(activity.getString(R.string.network_error));
				activity.refreshGroup.showErrorView();
			}
		} else {
			ToastUtil.show(R.string.network_error);
		}
		activity.hideWaiting();
	}

	@Override
	public void onPulled(final int type, final BaseNdData data, final OnRetractListener.PullFlag flag) {
		// 请求删除消息请求成功
		if (type == 3002 && data != null && data instanceof NdResultData) {
			final NdResultData notify = (NdResultData) data;
			if (notify.resultState == 10000 && notify.result) {
				activity.removeLoadMoreHeader();
				String sendId;
				String recId;
				if (activity.retractor != null) {
					// Puts the current user first: if the user is not detailEntry's sender, the
					// two ids are swapped. Example: userId "u", sendId "v", recId "u" gives sendId
					// "u" and recId "v".
					if (activity.userId.equals(activity.detailEntry.sendId)) {
						sendId = activity.detailEntry.sendId;
						recId = activity.detailEntry.recId;
					} else {
						sendId = activity.detailEntry.recId;
						recId = activity.detailEntry.sendId;
					}
					// The retractor gets the messages while they still hold entries; they are
					// cleared only after this call returns.
					activity.retractor.addDeleteMessage(sendId, recId, activity.messages);
				}
				if (activity.messages != null) {
					activity.messages.clear();
				}
				activity.autoScroll = true;
				activity.adapter.notifyDataSetChanged();
				// 列表为空时显示提示
				if (activity.messages == null || activity.messages.isEmpty()) {
					// 当前未在显示错误，重置
					if (activity.refreshGroup != null && !activity.refreshGroup.isErrorViewShow()) {
						activity.refreshGroup.setErrorMessage(activity.getString(R.string.meta_message_none));
						activity.refreshGroup.showErrorView();
						AppUtils.hideSoftInput(activity.inputEdit);
					}
				} else {
					if (activity.refreshGroup != null && activity.refreshGroup.isErrorViewShow()) {
						activity.refreshGroup.hideErrorView();
					}
				}
			}
		}
		activity.hideWaiting();
	}

}
