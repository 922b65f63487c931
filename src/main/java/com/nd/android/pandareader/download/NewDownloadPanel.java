package com.nd.android.pandareader.download;

/**
 * The download panel opened over the reader (typeface and plug-in downloads): the same panel,
 * closing itself once the file is saved so the reader comes back.
 */
public class NewDownloadPanel extends DownloadPanel {

	@Override
	protected void onDownloadFinished() {
		super.onDownloadFinished();
		finish();
	}
}
