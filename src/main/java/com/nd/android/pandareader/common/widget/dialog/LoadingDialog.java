package com.nd.android.pandareader.common.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A dialog with a message and a spinning wheel, or a bar when the progress is shown.
 */
public class LoadingDialog extends ProgressDialog {
	public LoadingDialog(Context context) {
		super(context);
	}

	/** True shows a bar that fills; false a wheel. */
	public void setShowProgress(boolean show) {
		setIndeterminate(!show);
		setProgressStyle(show ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
	}
}
