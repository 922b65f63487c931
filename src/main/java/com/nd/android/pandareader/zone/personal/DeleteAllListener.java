/*
 * Handles the reply to a clear-all request started from the long-press menu through
 * DeleteConfirmListener. The checks and steps are the same as in ClearAllRetractListener, but the
 * page is reached through deleteListener.menuListener.longClickListener.detail. A reply is applied
 * only if the code is 3005, the state is 10000 and the FavoriteFlag type matches. On success it
 * deletes that type's cached file and resets the matching list, footer, adapter and empty view.
 * Every path ends in one toast.
 */
package com.nd.android.pandareader.zone.personal;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdResultData;

import java.io.File;

class DeleteAllListener implements OnRetractListener {
	/**
	 * Gives the chain back to the FavoriteMetaDetail through its menu and long-press listeners.
	 */
	final DeleteConfirmListener deleteListener;
	/**
	 * The type the confirm dialog requested; a flag for any other type is treated as failure.
	 */
	private final int resType;

	DeleteAllListener(DeleteConfirmListener deleteListener, int resType) {
		this.deleteListener = deleteListener;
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

			// Both a matching type and state 10000 are needed before result.result is read.
			if (result.resultState == 10000
					&& resultFlag.resType == resType) {
				if (result.result) {
					// 成功.
					FavoriteMetaDetail detail = deleteListener.menuListener.longClickListener.detail;
					// 删除所有收藏
					switch (resultFlag.resType) {
					case 5:
						// 删缓存
						{
							// The cache path for type 5 is built from content values (1, 5) and
							// code 1003. It is deleted only when it exists as a plain file.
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

						// The first list is emptied before the adapter is notified, so the list
						// redraws with no rows. Null lists or adapters are skipped.
						if (detail.entryList_first != null) {
							detail.entryList_first.clear();
						}

						detail.hideFooterView(detail.lv_first,
								detail.footer_first);
						if (detail.adapter_first != null) {
							detail.adapter_first.notifyDataSetChanged();
						}
						detail.showEmptyView(5);
						break;
					// Types 8, 11 and 6 act on the second, third and forth lists in the same way.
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
						detail.hideFooterView(detail.lv_second,
								detail.footer_second);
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
						detail.hideFooterView(detail.lv_third,
								detail.footer_third);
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
						detail.hideFooterView(detail.lv_forth,
								detail.footer_forth);
						if (detail.adapter_forth != null) {
							detail.adapter_forth.notifyDataSetChanged();
						}
						detail.showEmptyView(6);
						break;
					default:
						break;
					}

					// A server message that is empty or just "true" gives way to the local success
					// string.
					if (TextUtils.isEmpty(result.resultMessage)
							|| result.resultMessage.equals(Boolean.toString(true))) {
						result.resultMessage = ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_success);
					}
					ToastUtil.show(result.resultMessage);
				} else {
					// When result is false, the server's message wins over the generic failure
					// string.
					ToastUtil.show(!TextUtils.isEmpty(result.resultMessage) ? result.resultMessage
							: ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_fail));
				}

			} else {
				ToastUtil.show(!TextUtils.isEmpty(result.resultMessage) ? result.resultMessage
						: ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_fail));
			}

		} else {
			// A missing or mistyped reply, or another code, gets the network error toast, as
			// onError does.
			ToastUtil.show(R.string.network_error);
		}
	}

}
