package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Buttons of the clear-cache dialog. OK swaps the question for the progress bar and clears on a
 * worker thread; cancel closes; the progress cancel stops the running walk and closes.
 */
final class ClearCacheClickListener implements View.OnClickListener {
	final ClearCacheActivity activity;

	ClearCacheClickListener(ClearCacheActivity clearCacheActivity) {
		this.activity = clearCacheActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_clear_ok:
			activity.findViewById(R.id.btn_clear_ok).setVisibility(View.GONE);
			activity.findViewById(R.id.btn_clear_cancle).setVisibility(View.GONE);
			((TextView) activity.findViewById(R.id.tv_clear_notice)).setText(R.string.tv_clear_running);
			ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.pgb_clear);
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.tv_clear_pg).setVisibility(View.VISIBLE);
			activity.cancelButton.setVisibility(View.VISIBLE);
			// The counter restarts so the progress is measured against the size shown.
			ClearCacheActivity.cacheFileCount = 0;
			FileDeleter.cancelled = false;
			new Thread(new ClearCacheTask(this)).start();
			break;
		case R.id.btn_pg_cancel:
			FileDeleter.cancelled = true;
			activity.finish();
			break;
		case R.id.btn_clear_cancle:
		default:
			activity.finish();
			break;
		}
	}
}
