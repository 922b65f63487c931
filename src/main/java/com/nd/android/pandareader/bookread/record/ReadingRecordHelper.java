package com.nd.android.pandareader.bookread.record;

import android.text.TextUtils;

import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareaderlib.parser.ndb.index.NdbIndex;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.List;

/**
 * Links a book's reading history to the shop link it was opened from, so the history opens it
 * the same way. Only a book that already has a history entry is touched; its reading position is
 * kept.
 */
public final class ReadingRecordHelper {
	private ReadingRecordHelper() {
	}

	/**
	 * Stores the link on the history entry of the book at path; a section the link names is kept
	 * as the entry's chapter name.
	 */
	public static void saveRecord(ActionParser params, String path, NdbIndex index) {
		FavoriteDao dao = new FavoriteDao();
		try {
			dao.open();
			FavoriteRecord record = dao.findByPath(path);
			if (record == null) {
				return;
			}
			record.setActionUrl(params.toString());
			String section = params.getSection();
			if (index != null && !TextUtils.isEmpty(section) && TextUtils.isDigitsOnly(section)) {
				List sections = index.getSections();
				int i = Integer.parseInt(section);
				if (sections != null && i >= 0 && i < sections.size()) {
					record.setChapterName(String.valueOf(sections.get(i)));
				}
			}
			dao.delete(path);
			dao.insert(record);
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			dao.close();
		}
	}
}
