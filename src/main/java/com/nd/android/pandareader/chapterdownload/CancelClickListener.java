/*
 * Closes the dialog whose button was pressed by cancelling it; ChapterDownloader uses it for the
 * recharge dialog's cancel button.
 */
package com.nd.android.pandareader.chapterdownload;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final ChapterDownloader owner;
	CancelClickListener(ChapterDownloader owner) {this.owner = owner;}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
