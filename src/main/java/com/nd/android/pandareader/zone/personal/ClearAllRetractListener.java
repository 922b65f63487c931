/*
 * Handles the reply to a clear-all request sent by ClearAllListener. onPulled acts on a reply only
 * when the code is 3005, the data is NdResultData, the flag is a FavoriteFlag, the state is 10000
 * and the flag's type equals this listener's type. On success it deletes that type's cached file,
 * empties the matching list of the shared FavoriteMetaDetail, hides the list's footer, refreshes
 * its adapter and shows the empty view. Each outcome, onError included, ends in a single toast.
 */
package com.nd.android.pandareader.zone.personal;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdResultData;

import java.io.File;

class ClearAllRetractListener implements OnRetractListener {
	/**
	 * Its detail field is the page whose lists and views are reset on success.
	 */
	final ClearAllListener clearListener;
	private final int resType;

	ClearAllRetractListener(ClearAllListener clearListener, int resType) {
		this.clearListener = clearListener;
		// The type this listener was built for; a reply whose flag carries another type goes to
		// the failure toast.
		this.resType = resType;
	}

	@Override
	public void onError(int what, int statusCode, PullFlag flag) {
		ToastUtil.show(R.string.network_error);
	}

	@Override
	public void onPulled(int what, BaseNdData data, PullFlag flag) {
		if (what == 3005 && data != null
				&& (data instanceof NdResultData) && flag != null
				&& (flag instanceof FavoriteFlag)) {

			NdResultData result = (NdResultData) data;
			FavoriteFlag resultFlag = (FavoriteFlag) flag;

			// A state other than 10000, or a flag of another type (e.g. flag 8 against a listener
			// built for 5), drops to the else branch below.
			if (result.resultState == 10000
					&& resultFlag.resType == resType) {
				if (result.result) {
					// 成功.
					FavoriteMetaDetail detail = clearListener.detail;
					// 删除所有收藏
					switch (resultFlag.resType) {
					case 5:
						// 删缓存

						{
							// Only a regular file at this path is deleted; a missing path or a
							// directory is left alone.
							String path = PersonalHelper.getNdDataPath(
									1003,
									detail.getContentValues(
											1,
											5));
							File cache = new File(path);
							if (cache.exists() && cache.isFile()) {
								cache.delete();
							}
						}

						// The list and adapter may still be null, so each is checked before use.
						// The list is emptied before notifyDataSetChanged so the refresh draws no
						// rows.
						if (detail.entryList_first != null) {
							detail.entryList_first.clear();
						}

						detail.hideFooterView(detail.lv_first, detail.footer_first);
						if (detail.adapter_first != null) {
							detail.adapter_first.notifyDataSetChanged();
						}
						detail.showEmptyView(5);
						break;
					// Cases 8, 11 and 6 repeat these steps on the second, third and forth list,
					// adapter and footer.
					case 8:
						// 删缓存
						{
							String path = PersonalHelper.getNdDataPath(
									1003,
									detail.getContentValues(
											1,
											8));
							File cache = new File(path);
							if (cache.exists() && cache.isFile()) {
								cache.delete();
							}
						}
						if (detail.entryList_second != null) {
							detail.entryList_second.clear();
						}
						detail.hideFooterView(detail.lv_second, detail.footer_second);
						if (detail.adapter_second != null) {
							detail.adapter_second.notifyDataSetChanged();
						}
						detail.showEmptyView(8);
						break;
					case 11:
						// 删缓存
						{
							String path = PersonalHelper.getNdDataPath(
									1003,
									detail.getContentValues(
											1,
											11));
							File cache = new File(path);
							if (cache.exists() && cache.isFile()) {
								cache.delete();
							}
						}
						if (detail.entryList_third != null) {
							detail.entryList_third.clear();
						}
						detail.hideFooterView(detail.lv_third, detail.footer_third);
						if (detail.adapter_third != null) {
							detail.adapter_third.notifyDataSetChanged();
						}
						detail.showEmptyView(11);
						break;
					case 6:
						// 删缓存
						{
							String path = PersonalHelper.getNdDataPath(
									1003,
									detail.getContentValues(
											1,
											6));
							File cache = new File(path);
							if (cache.exists() && cache.isFile()) {
								cache.delete();
							}
						}
						if (detail.entryList_forth != null) {
							detail.entryList_forth.clear();
						}
						detail.hideFooterView(detail.lv_forth, detail.footer_forth);
						if (detail.adapter_forth != null) {
							detail.adapter_forth.notifyDataSetChanged();
						}
						detail.showEmptyView(6);
						break;
					default:
						break;
					}

					// A blank message, or one equal to the text "true", is replaced by the local
					// success string before it is shown.
					if (TextUtils.isEmpty(result.resultMessage)
							|| result.resultMessage
									.equals(Boolean.toString(true))) {
						result.resultMessage = ApplicationInit.appContext
								.getString(R.string.usergrade_favorite_del_success);
					}
					ToastUtil.show(result.resultMessage);
				} else {
					// The server refused the clear: its own message is shown if present, else the
					// generic failure text.
					ToastUtil.show(!TextUtils.isEmpty(result.resultMessage) ? result.resultMessage
							: ApplicationInit.appContext
									.getString(R.string.usergrade_favorite_del_fail));
				}

			} else {
				ToastUtil.show(!TextUtils.isEmpty(result.resultMessage) ? result.resultMessage
						: ApplicationInit.appContext
								.getString(R.string.usergrade_favorite_del_fail));
			}

		} else {
			// A reply with another code, with no data, or with data or a flag of the wrong class
			// is reported as a network error.
			ToastUtil.show(R.string.network_error);
		}
	}

}
