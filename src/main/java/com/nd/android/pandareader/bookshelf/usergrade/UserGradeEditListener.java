/*
 * Reports the outcome of the nickname edit request and refreshes the activity on success. Only a
 * type 2002 NdResultData reply is examined; anything else, and every onError call, shows a network
 * error toast.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.personal.OnRetractListener;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdResultData;

final class UserGradeEditListener implements OnRetractListener {

	final UserGradeActivity activity;

	UserGradeEditListener(final UserGradeActivity a) {
		this.activity = a;
	}

	@Override
	public void onError(final int type, final int statusCode, final OnRetractListener.PullFlag flag) {
		// 请求错误，提示用户
		ToastUtil.show(R.string.network_error);
	}

	@Override
	public void onPulled(final int type, final BaseNdData data, final OnRetractListener.PullFlag flag) {
		// 请求类型匹配
		if (type == 2002 && data != null && data instanceof NdResultData) {
			final NdResultData notify = (NdResultData) data;
			// 请求成功
			if (notify.resultState == 10000) {
				// 更新成功
				if (notify.result) {
					// An empty message, or the literal text "true", is replaced with the success
					// string before it is shown.
					if (TextUtils.isEmpty(notify.resultMessage) || notify.resultMessage.equals(Boolean.toString(true))) {
						notify.resultMessage = ApplicationInit.appContext.getString(R.string.usergrade_edit_low_success);
					}
					ToastUtil.show(notify.resultMessage);
					// 刷新
					activity.refreshData();
				} else {
					// The server's failure text is preferred; the local failure string is used
					// only when that text is empty.
					final String errorMsg = !TextUtils.isEmpty(notify.resultMessage) ?
                            notify.resultMessage : ApplicationInit.appContext.getString(R.string.usergrade_edit_low_fail);
					ToastUtil.show(errorMsg);
				}
			} // 请求错误，提示用户
			else {
				// This uses the same fallback as the failed-update branch, but also writes the
				// chosen text back into notify.resultMessage.
				notify.resultMessage = !TextUtils.isEmpty(notify.resultMessage) ?
                        notify.resultMessage : ApplicationInit.appContext.getString(R.string.usergrade_edit_low_fail);
				ToastUtil.show(notify.resultMessage);
			}
		} // 请求错误，提示用户
		else {
			ToastUtil.show(R.string.network_error);
		}
	}

}
