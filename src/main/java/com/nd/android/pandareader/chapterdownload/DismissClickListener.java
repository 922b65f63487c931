/*
 * Closes the dialog whose button was pressed by dismissing it; used as the confirm button of the
 * server error dialog.
 */
package com.nd.android.pandareader.chapterdownload;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final ChapterDownloader owner;
	DismissClickListener(ChapterDownloader dloader) {owner = dloader;}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
