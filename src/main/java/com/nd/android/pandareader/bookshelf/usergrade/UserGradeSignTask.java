/*
 * Runs the daily sign-in off the main thread and reports the result. onPreExecute clears the
 * activity's signData, and doInBackground fetches it only when the network is available.
 * onPostExecute shows a toast, records the sign time, switches signButton to the recharge label
 * without its icon, and refreshes the activity.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdDataHelper;

/**
 * 签到任务
 * 
 */
final class UserGradeSignTask extends AsyncTask<Object, Object, Boolean> {

	final UserGradeButtonClickListener owner;

	UserGradeSignTask(final UserGradeButtonClickListener owner) {
		this.owner = owner;
	}

	@Override
	protected Boolean doInBackground(final Object... params) {
		if (DownloadManager.isNetworkAvailable()) {
			owner.activity.signData = NdDataHelper.getSignData();
		}
		// Success means signData is non-null. With no network it stays null from onPreExecute, so
		// the result is false.
		return owner.activity.signData != null ? true : false;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		if (!result && owner.activity.signData == null) {
			ToastUtil.show(R.string.comment_sign_network_error);
		} else {
			NdDataHelper.setLastSignTime(System.currentTimeMillis());
			// The server's toast text takes precedence. Otherwise resultState 10001 shows
			// comment_signed, and any other state shows no toast.
			if (!TextUtils.isEmpty(owner.activity.signData.getToastText())) {
				ToastUtil.show(owner.activity.signData.getToastText());
			} else if (owner.activity.signData.getResultState() == 10001) {
				ToastUtil.show(R.string.comment_signed);
			}
			owner.activity.signButton.setText(R.string.usergrade_recharge);
			owner.activity.signButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			owner.activity.refreshData();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		owner.activity.signData = null;
	}

}
