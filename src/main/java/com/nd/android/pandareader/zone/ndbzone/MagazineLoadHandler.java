/*
 * Reacts to the loader's messages for the magazine activity. When the index arrives, it stores the
 * page types and page count, then opens the catalog page or the current page. Network errors and
 * slow networks show a toast and end the waiting view. An open message passes the loaded chapter
 * number to the activity, showing a toast and logging if that throws.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;

/**
 * Handles loader messages for MagazineOnlineActivity. Codes MSG_LOADED to MSG_SLOW are handled here, and
 * any other code goes to ChapterLoadHandler.
 */
final class MagazineLoadHandler extends ChapterLoadHandler {
	public final void handleMessage(Message message) {
		Context context = activity.getApplicationContext();
		switch (message.what) {
		case MSG_LOADED:
			activity.pageTypes = getChapterList();
			// The larger of the two counts wins, so 12 reported chapters with 15 page types gives
			// 15 pages.
			activity.pageCount = Math.max(getChapterCount(), activity.pageTypes.length);
			if (activity.getIntent().getBooleanExtra("showdir", false)) {
				// A showdir extra asks for the catalog page first; a negative index means none was
				// found, and the current page opens instead.
				int i = activity.findCatalogPage();
				if (i >= 0) {
					activity.gotoPage(i);
					return;
				}
			}
			activity.gotoPage(activity.currentIndex);
			break;
		case MSG_NETWORK_ERROR:
			Toast.makeText(context, R.string.toast_msg_download_index_fail, Toast.LENGTH_SHORT)
					.show();
			activity.hideWaiting();
			break;
		case MSG_OPEN:
			int p = ((Integer) message.obj).intValue();
			try {
				if (false) {
					throw (IOException) null;
				}
				activity.onChapterLoaded(p);
			} catch (IOException e) {
				Toast.makeText(context, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
				Logger.error(e);
			} catch (Exception e) {
				Toast.makeText(context, R.string.common_message_isLoading, Toast.LENGTH_SHORT)
						.show();
				Logger.error(e);
			}
			break;
		case MSG_SLOW:
			Toast.makeText(context, R.string.network_slow, Toast.LENGTH_SHORT).show();
			activity.hideWaiting();
			break;
		default:
			super.handleMessage(message);
			break;
		}
	}

	MagazineLoadHandler(MagazineOnlineActivity activity) {
		this.activity = activity;
	}

	final MagazineOnlineActivity activity;
}
