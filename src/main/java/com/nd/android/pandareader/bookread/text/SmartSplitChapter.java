/*
 * Bound service that splits a book's text into chapters. onBind reads the file path, chapter name
 * and request codes from the intent and returns a SplitBinderImpl. The running ChapterSplitter is
 * held in a static field, so at most one splitter is tracked across all instances, and stopSplit
 * can stop it from anywhere. Progress goes through setProgress to the bound SplitCallback. Split
 * state and chapters are stored in ChapterSplitStateDb, which each method opens and closes around
 * its own access.
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;

import com.nd.android.pandareader.common.db.ChapterSplitStateDb;
import com.nd.android.pandareader.common.db.SqlUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.book.SplitTask;
import com.nd.android.pandareaderlib.chapter.split.ChapterSplitter;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.chapter.split.SplitChapter;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.util.List;

public class SmartSplitChapter extends Service {

	static boolean stopRequested = false;
	/**
	 * Non-null while a split is tracked; isSplitting reports exactly this.
	 */
	static ChapterSplitter currentSplitter = null;
	String absolutePath;
	String chapterName;
	String tempPath;
	int code;
	SplitCallback callback;
	/**
	 * onBind fills this with the first character of each chapter_ch entry, so that array must have
	 * at most five entries.
	 */
	private char[] chapterChars = new char[5];
	ChapterSplitStateDb chapterStateDb = new ChapterSplitStateDb();
	SplitTask splitTask = null;

	/**
	 * 请求停止拆分
	 */
	public static void stopSplit() {
		if (currentSplitter != null) {
			// Cancels the splitter and detaches its handler so no further results arrive, then
			// clears the reference so isSplitting returns false.
			stopRequested = true;
			currentSplitter.setCancelled(true);
			currentSplitter.setHandler(null);
			currentSplitter = null;
		}
	}

	public static boolean isSplitting() {
		return currentSplitter != null;
	}

	Handler progressHandler = new SplitProgressHandler(this);

	Handler resultHandler = new SplitResultHandler(this);

	SplitBinder binder = new SplitBinderImpl(this);

	final int queryChapterState() {
		int state = -1;
		chapterStateDb.open(this);
		try {
			// The path and chapter name go through SqlUtil.escape before being placed inside the
			// quoted literals. Column 3 of the first matching row holds the state.
			Cursor cursor = chapterStateDb.database.rawQuery("select * from chaptersplitstate where AbsoluteFileName='"
					+ SqlUtil.escape(absolutePath) + "' and ChapterName='"
					+ SqlUtil.escape(chapterName) + "';", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					state = cursor.getInt(3);
				}
				cursor.close();
			} else {
				state = -1;
			}
		} catch (Exception e) {
			Logger.debug(e);
			state = -1;
		} finally {
			chapterStateDb.close();
		}
		// No row, a null cursor or a query error each give -1, which is reported as 0.
		// updateSplitState writes only 1 or 2, so a 0 never comes from it.
		if (state == -1) {
			state = 0;
		}
		return state;
	}

	void setProgress(int value) {
		// Example: 130 is stored and reported as 100; values below 100, negatives included, pass
		// unchanged.
		if (value > 100) {
			value = 100;
		}
		progress = value;
		try {
			// callback is null after onUnbind. Errors thrown by the client are logged and not
			// propagated.
			if (callback != null) {
				callback.onProgress(value);
			}
		} catch (Exception e) {
			Logger.debug(e);
		}
	}

	void updateSplitState(boolean done, int count) {
		chapterStateDb.open(this);
		try {
			// A finished split stores state 1 with its chapter count; otherwise state 2 is stored
			// with a count of 0.
			if (done) {
				chapterStateDb.updateState(absolutePath, chapterName, 1, count);
			} else {
				chapterStateDb.updateState(absolutePath, chapterName, 2, 0);
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			chapterStateDb.close();
		}
		Logger.debug("$$  .... upDateChapterSplitState ....");
	}

	/**
	 * Returns the field itself rather than a copy, so callers see and can change the service's
	 * array.
	 */
	char[] chapterChars() {
		return chapterChars;
	}

	List<SplitChapter> splitResult;

	/** Keeps the chapters found, so the chapter list can show them without splitting again. */
	void saveChapters(List<SplitChapter> chapters) {
		chapterStateDb.open(this);
		try {
			chapterStateDb.saveChapters(absolutePath, chapterName, chapters);
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			chapterStateDb.close();
		}
	}

	void resetProgress() {
		progress = 0;
	}

	void startSplitThread() {
		new SplitThread(this).start();
	}

	void markFinished() {
		finished = true;
	}

	void sendProgressMessage() {
		progressHandler.sendEmptyMessage(0);
	}

	void notifyComplete() {
		try {
			if (callback != null) {
				// requestCode comes from the "request" extra read in onBind.
				callback.onComplete(requestCode);
			}
		} catch (Exception e) {
			Logger.debug(e);
		}
	}

	boolean finished = false;
	int requestCode = 0;
	int progress = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// A splitter still running from an earlier binding is reattached to this instance's
		// resultHandler.
		if (currentSplitter != null) {
			currentSplitter.setHandler(resultHandler);
		}
		String[] list = getResources().getStringArray(R.array.chapter_ch);
		for (int i = 0; i < list.length; i++) {
			chapterChars[i] = list[i].charAt(0);
		}
		// getExtras must be non-null and must contain absolutePath, or the toLowerCase calls below
		// throw.
		absolutePath = intent.getExtras().getString("absolutePath");
		chapterName = intent.getExtras().getString("chapterName");
		String atemp = absolutePath;
		String txtFileName = chapterName;

		// A .txt book is split in place, and .zip and .rar books use /temp/ plus the chapter name.
		// Any other extension leaves tempPath unchanged, which is null on a fresh instance.
		if (atemp.toLowerCase().endsWith(".txt")) {
			tempPath = atemp;
		} else if (atemp.toLowerCase().endsWith(".zip")) {
			tempPath = BookFileUtils.resolvePath("/temp/" + txtFileName);
		} else if (atemp.toLowerCase().endsWith(".rar")) {
			tempPath = BookFileUtils.resolvePath("/temp/" + txtFileName);
		}
		code = intent.getExtras().getInt("code");
		requestCode = intent.getExtras().getInt("request");

		Logger.debug("$$  **** SmartSplitChapter onBind ****");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info("$$  **** SmartSplitChapter onCreate ****");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info("$$  ---- SmartSplitChapter onDestroy ----");
		// Any tracked split is cancelled when the service is destroyed.
		stopSplit();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Logger.info("$$ .... SmartSplitChapter onRebind ....");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.info("$$  **** SmartSplitChapter onstart ****");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Only the handler and callback are detached; the split itself is not cancelled here.
		if (currentSplitter != null) {
			currentSplitter.setHandler(null);
		}
		callback = null;
		Logger.debug("$$  ---- SmartSplitChapter onUnbind ----");
		return super.onUnbind(intent);
	}

}
