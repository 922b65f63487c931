/*
 * Puts up one alert dialog as soon as the activity is created and finishes the activity from each
 * of its three exits, so the activity lasts only as long as the dialog; each exit sets its result
 * before finishing so that the caller receives it.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * Asks whether to get the new version (extras "dialogContent", "lastVersionUrl"). Yes returns
 * RESULT_OK with "lastVersionUrl" to a caller waiting for a result, or opens the URL itself when
 * nobody waits; no returns RESULT_CANCELED.
 */
public class ZineDialogActivity extends Activity {
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String url = getIntent().getStringExtra("lastVersionUrl");
		dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.hite_humoral)
				.setMessage(getIntent().getStringExtra("dialogContent"))
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						Intent data = new Intent();
						data.putExtra("lastVersionUrl", url);
						setResult(RESULT_OK, data);
						// getCallingActivity is null when nobody started this for a result, so
						// nobody would read it; a null URL opens nothing, and NEW_TASK lets the
						// viewer start while this activity finishes.
						if (getCallingActivity() == null && url != null) {
							Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(view);
						}
						finish();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						setResult(RESULT_CANCELED);
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Back or a tap outside the dialog gives the same result as the no button.
					@Override
					public void onCancel(DialogInterface d) {
						setResult(RESULT_CANCELED);
						finish();
					}
				})
				.create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed leaks its window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
