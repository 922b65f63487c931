package com.nd.android.pandareader.misc;

import android.content.Context;

import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdBookInfoData;

import java.io.IOException;

/**
 * Asks the shop which of its books a local book is, from what is known of it (its source and a
 * key text). submit answers 0 when the shop knows the book, 1 when not.
 */
public class NovelAppraiser {
	private final Context context;
	private String bookId;
	private String bookName;

	public NovelAppraiser(Context context) {
		this.context = context;
	}

	public int submit(String source, String extra) throws IOException {
		NdBookInfoData data = NdDataHelper.appraiseBookInfo(null, source, extra);
		if (data == null) {
			throw new IOException("no reply");
		}
		if (data.resultState == 10000 && data.bookId != null && data.bookId.length() > 0) {
			bookId = data.bookId;
			bookName = data.bookName;
			return 0;
		}
		return 1;
	}

	public String getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public Context getContext() {
		return context;
	}
}
