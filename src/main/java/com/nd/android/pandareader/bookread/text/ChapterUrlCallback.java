/*
 * On success, either opens comments or loads a chapter. An online book whose launching URL
 * contains the readonline or listenonline action opens comments for the book and article ids
 * parsed from that URL. Anything else shows the waiting state and loads the chapter named at
 * construction.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;
import com.nd.android.pandareaderlib.util.Logger;

final class ChapterUrlCallback extends PageListener {
	final TextViewerActivity activity;
	private final String bookId;
	private final String chapterId;
	ChapterUrlCallback(TextViewerActivity activity, String bookId, String chapterId) {
		super();
		this.activity = activity;
		this.bookId = bookId;
		this.chapterId = chapterId;
	}

	@Override
	public final void onSuccess(Object obj) {
		Logger.debug(bookId);
		if (activity.isOnlineBook()
				&& activity.getIntent().getExtras().getString("key_primeval_url") != null
				&& (activity.getIntent().getExtras()
						.getString("key_primeval_url").contains(
								"ndaction:readonline") || activity.getIntent()
						.getExtras().getString("key_primeval_url").contains(
								"ndaction:listenonline"))) {
			String s = activity.getIntent()
					.getStringExtra("key_primeval_url");
			// On this branch the ids come from the URL itself, not from the fields.
			String urlBookId = TextViewerActivity.parseBookId(s);
			String urlChapterId = ViewerActivity.parseArticleId(s);
			activity.openComment(urlBookId, urlChapterId);
		} else {
			activity.showWaiting(true, 0);
			// The view may still be null, so the loading flag is set only when it exists.
			if (activity.textDraw != null)
				activity.textDraw.setLoading(true);
			activity.loadChapterFromUrl(bookId, chapterId);
		}
	}

}
