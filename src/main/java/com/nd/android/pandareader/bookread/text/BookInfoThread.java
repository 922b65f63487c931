/*
 * Submits a book's URL and key through NovelAppraiser on a background thread. It reports the
 * outcome to the activity's jumpHandler as message code 0, 1 or 2.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Bundle;
import android.os.Message;

import com.nd.android.pandareader.misc.NovelAppraiser;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;

final class BookInfoThread extends Thread {
	
	final TextViewerActivity activity;
	private final String bookUrl;
	private final String bookKey;
	
	BookInfoThread(TextViewerActivity activity, String bookUrl, String bookKey) {
		super();
		this.activity = activity;
		this.bookUrl = bookUrl;
		this.bookKey = bookKey;
	}

	@Override
	public final void run() {
		NovelAppraiser appraiser = new NovelAppraiser(activity);
		int i;

		try {
			i = appraiser.submit(bookUrl, bookKey);
			Logger.debug((new StringBuilder()).append("t:").append(i).toString());
			// Results 0 and 3 both count as success. Message 0 carries the book id and name that
			// the appraiser holds after submit. Any other result sends the bare code 1.
			if (i == 0 || i == 3) {
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("bookid", appraiser.getBookId());
				bundle.putString("bookname", appraiser.getBookName());
				message.setData(bundle);

				activity.jumpHandler.sendMessage(message);
			}

			else {
				activity.jumpHandler.sendEmptyMessage(1);
			}

		} catch (IOException ioexception) {
			// A failed submit sends code 2 and logs the exception.
			activity.jumpHandler.sendEmptyMessage(2);
			Logger.error(ioexception);
		}
	}
}
