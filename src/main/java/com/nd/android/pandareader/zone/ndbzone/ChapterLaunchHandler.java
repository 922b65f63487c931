/*
 * Reacts to chapter-loading messages for a TextReaderLauncher. When the chapter list is loaded, it
 * stores the count and names on the launcher and prefetches the next chapter. An open message
 * opens the given chapter, network errors or slowness show a short toast, and other codes go to
 * ChapterLoadHandler.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareaderlib.util.file.FileInfo;

final class ChapterLaunchHandler extends ChapterLoadHandler {
	final TextReaderLauncher owner;
	
	ChapterLaunchHandler(TextReaderLauncher launcher) {
		super();
		owner = launcher;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case MSG_LOADED:
	        // The full chapter count is stored here; openChapter compares it with chapterIndex + 1
	        // to spot the last chapter.
	        owner.lastChapterIndex = getChapterCount();
	        owner.chapters = getChapterNames();
	        owner.loader.setCurrentChapter(owner.chapterIndex);
	        int next = (owner.chapterIndex + 1);
	        try {
				FileInfo fileInfo = BookFileUtils.getFileInfo(owner.loader.getChapterPath(next), 0L);
				// The download happens only when neither the main nor the backup copy exists.
				// Failures are logged and do not stop the current chapter.
				if (!fileInfo.mainExists){
					if (!fileInfo.backupExists){
						owner.loader.downloadChapter(next);
					}
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			break;
		case MSG_OPEN:
			int postion = ((Integer)msg.obj).intValue();
			owner.openChapter(postion);
			break;
		case MSG_NETWORK_ERROR:
			Toast.makeText(owner.activity, R.string.network_error, Toast.LENGTH_SHORT).show();
			break;
		case MSG_SLOW:
			Toast.makeText(owner.activity, R.string.network_slow, Toast.LENGTH_SHORT).show();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
