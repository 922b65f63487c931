/*
 * Callback whose run returns null; switchSession pushes one before opening the info browser.
 */
package com.nd.android.pandareader.chapterdownload;

import com.nd.android.pandareader.common.Callback;

final class NullProvider implements Callback{
	final ChapterDownloader owner;
	NullProvider(ChapterDownloader dloader) {owner = dloader;}
	@Override
	public final Object run() {
		return null;
	}
}
