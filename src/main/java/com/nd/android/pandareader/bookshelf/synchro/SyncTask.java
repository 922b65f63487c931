/*
 * Runs one shelf sync from start to end: run marks it started, sync collects the shelf's books,
 * posts them, turns the reply into ScanItem changes and applies them, and run reports the outcome
 * to SyncStarter. Progress is set to 30, 70 and 100, and a stop request is checked after
 * collecting and again after the reply, ending the run as failed.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookshelf.BookShelfListener;
import com.nd.android.pandareader.bookshelf.BookShelfManager;
import com.nd.android.pandareader.bookshelf.ItemState;
import com.nd.android.pandareader.bookshelf.ScanItem;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * One cloud shelf sync. The shelf's books are posted to SyncStarter.getSyncUrl() (with the session,
 * CommonUtils.buildUrl), one line each: path relative to the shelf folder, online book id, state
 * (NEW or NONE) and the time the book came to the shelf, tab-separated. The reply, in the
 * resultState envelope (10000 = done), lists under data/item the changes for this device (path,
 * bookId, state, action: 1 forget the record); they are applied to the shelf's records.
 */
final class SyncTask implements Runnable {
	static final int RESULT_OK = 10000;

	@Override
	public final void run() {
		SyncStarter.onStarted();
		boolean ok = false;
		try {
			ok = sync();
		} catch (Exception e) {
			Logger.error(e);
		}
		// Reached also when sync throws an Exception, so the state leaves running; ok then stays
		// false and the run counts as failed.
		SyncStarter.onFinished(ok);
	}

	private boolean sync() throws UnsupportedEncodingException {
		List local = new ArrayList();
		String root = BookFileUtils.getRootPath();
		collect(new File(root), root, local);
		SyncStarter.setProgress(30);
		if (SyncStarter.isStopRequested()) {
			return false;
		}

		StringBuilder body = new StringBuilder();
		for (int i = 0; i < local.size(); i++) {
			String[] line = (String[]) local.get(i);
			body.append(line[0]).append('\t').append(line[1]).append('\t').append(line[2]).append('\t')
					.append(line[3]).append('\n');
		}
		DownloadManager manager = DownloadManager.getInstance(DownloadType.post);
		// An empty shelf posts an empty body.
		manager.setPostData(body.toString().getBytes("UTF-8"));
		Document reply = manager.getDocument(CommonUtils.buildUrl(SyncStarter.getSyncUrl()));
		SyncStarter.setProgress(70);
		// A null document or a stop request fails the run before any change is applied.
		if (reply == null || SyncStarter.isStopRequested()) {
			return false;
		}
		Element root2 = reply.getDocumentElement();
		String code = XmlUtils.getText(root2, "resultState/code");
		// A missing code gives null, which never equals "10000"; whitespace around the code is
		// trimmed first.
		if (!String.valueOf(RESULT_OK).equals(code == null ? null : code.trim())) {
			return false;
		}
		ArrayList changes = new ArrayList();
		List items = XmlUtils.getElements(root2, "data/item");
		// A null items list is taken as no changes.
		for (int i = 0; items != null && i < items.size(); i++) {
			Element item = (Element) items.get(i);
			String path = XmlUtils.getText(item, "path");
			if (TextUtils.isEmpty(path)) {
				continue;
			}
			// Only the exact text "NEW" gives ItemState.NEW, and only action "1" deletes; anything
			// else, a missing value included, gives NONE and an update.
			ItemState state = "NEW".equals(XmlUtils.getText(item, "state")) ? ItemState.NEW : ItemState.NONE;
			int action = "1".equals(XmlUtils.getText(item, "action")) ? ScanItem.ACTION_DELETE : ScanItem.ACTION_UPDATE;
			changes.add(new ScanItem(path, XmlUtils.getText(item, "bookId"), state, action));
		}
		BookShelfManager.applyChanges(changes, new BookShelfListener(ApplicationInit.appContext));
		SyncStarter.setProgress(100);
		return true;
	}

	/** The shelf's books below folder: relative path, book id, state and time. */
	private static void collect(File folder, String root, List out) {
		// listFiles returns null for a folder it cannot read, and then this folder adds nothing.
		File[] files = folder.listFiles(BookShelfManager.getDisplayFilter());
		if (files == null) {
			return;
		}
		FavoriteDao dao = new FavoriteDao();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				collect(files[i], root, out);
				continue;
			}
			String path = files[i].getAbsolutePath();
			// Stays empty when no record or id is found, or when the lookup throws.
			String bookId = "";
			try {
				dao.open();
				FavoriteRecord record = dao.findByPath(path);
				if (record != null && record.getBookId() != null) {
					bookId = record.getBookId();
				}
			} catch (Exception e) {
				Logger.debug(e);
			} finally {
				// Opened and closed once per book, and closed even when the lookup fails.
				dao.close();
			}
			String state = BookShelfManager.checkAndScan(path, false) ? "NEW" : "NONE";
			long time = BookShelfManager.getTimestamp(files[i]);
			// The path is cut after the root's length, so root "/r" and file "/r/a/b.txt" give
			// "/a/b.txt".
			out.add(new String[] { path.substring(root.length()), bookId, state, String.valueOf(time) });
		}
	}
}
