package com.nd.android.pandareader.common.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message; with the progress shown it has a bar, otherwise a spinner.
 */
public class WaitingDialog extends ProgressDialog {

	public WaitingDialog(Context context) {
		super(context);
	}

	public void setShowProgress(boolean showProgress) {
		setProgressStyle(showProgress ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
		setIndeterminate(!showProgress);
	}
}
