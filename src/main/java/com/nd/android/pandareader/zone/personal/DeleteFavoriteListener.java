/*
 * Handles the server's answer to deleting one favourite. The error path and the reply path both
 * first hide the wait on the favourites detail, which is reached through the confirm listener's
 * menu and long-click chain. A reply counts only when it is request 3004 carrying an NdResultData
 * with a FavoriteFlag. Its removal step then drops the held entry from that type's list and
 * redraws the list's adapter.
 */
package com.nd.android.pandareader.zone.personal;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdFavoriteData;
import com.nd.netprotocol.NdResultData;

import java.util.List;

/**
 * Reply to deleting one favorite from the long-press menu. On success the entry leaves its
 * type's list (5 first, 8 second, 11 third, 6 forth), whose empty view shows when nothing is
 * left.
 */
class DeleteFavoriteListener implements OnRetractListener {
	final DeleteConfirmListener deleteListener;
	private final int resType;
	private final NdFavoriteData.Entry entry;

	DeleteFavoriteListener(DeleteConfirmListener deleteListener, int resType, NdFavoriteData.Entry entry) {
		this.deleteListener = deleteListener;
		this.resType = resType;
		this.entry = entry;
	}

	@Override
	public void onError(int what, int statusCode, PullFlag flag) {
		// The wait of a delete from the favourites' long press goes with the answer.
		deleteListener.menuListener.longClickListener.detail.hideWaitting();
		ToastUtil.show(R.string.network_error);
	}

	@Override
	public void onPulled(int what, BaseNdData data, PullFlag flag) {
		deleteListener.menuListener.longClickListener.detail.hideWaitting();
		if (what == 3004 && data != null && (data instanceof NdResultData) && flag != null
				&& (flag instanceof FavoriteFlag)) {
			NdResultData result = (NdResultData) data;
			FavoriteFlag resultFlag = (FavoriteFlag) flag;
			// Success needs resultState 10000, result true and a flag resType equal to the one
			// given here. A reply for another type falls to the failure toast, which shows the
			// server's message if there is one.
			if (result.resultState == 10000 && resultFlag.resType == resType && result.result) {
				FavoriteMetaDetail detail = deleteListener.menuListener.longClickListener.detail;
				switch (resultFlag.resType) {
				case 5:
					remove(detail, detail.entryList_first, detail.adapter_first);
					break;
				case 8:
					remove(detail, detail.entryList_second, detail.adapter_second);
					break;
				case 11:
					remove(detail, detail.entryList_third, detail.adapter_third);
					break;
				case 6:
					remove(detail, detail.entryList_forth, detail.adapter_forth);
					break;
				default:
					break;
				}
				// A message that is empty or the bare text "true" is replaced by the success
				// string, so the toast never shows the flag itself.
				if (TextUtils.isEmpty(result.resultMessage)
						|| result.resultMessage.equals(Boolean.toString(true))) {
					result.resultMessage = ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_success);
				}
				ToastUtil.show(result.resultMessage);
			} else {
				ToastUtil.show(!TextUtils.isEmpty(result.resultMessage) ? result.resultMessage
						: ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_fail));
			}
		} else {
			ToastUtil.show(R.string.network_error);
		}
	}

	/**
	 * list.remove drops the first element equal to entry. When no element matches, the list is
	 * unchanged but the adapter is still notified. resType here equals the flag's type, so the
	 * empty view shown belongs to the same list.
	 */
	private void remove(FavoriteMetaDetail detail, List list, android.widget.BaseAdapter adapter) {
		if (list != null) {
			list.remove(entry);
			if (list.isEmpty()) {
				detail.showEmptyView(resType);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
