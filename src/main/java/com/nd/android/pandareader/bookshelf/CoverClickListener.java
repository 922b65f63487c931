package com.nd.android.pandareader.bookshelf;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.bookread.info.BookInfo;
import com.nd.android.pandareader.bookread.info.BookInfoLoader;
import com.nd.android.pandareader.bookread.pdf.view.PdfViewActivity;
import com.nd.android.pandareader.bookshelf.synopsis.BookSynopsisHelper;
import com.nd.android.pandareader.bookshelf.synopsis.SynopsisActivity;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;

import java.io.File;

/**
 * A tap on a shelf cover: a download is paused or resumed, a folder opens, a book opens in its
 * reader (an unread bundled book first shows its synopsis, request 124). In edit mode the tap
 * edits the item instead.
 */
final class CoverClickListener implements View.OnClickListener {
	private final BookShelfActivity activity;

	CoverClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Object tag = view.getTag();
		if (!(tag instanceof BookShelfItemTag)) {
			return;
		}
		BookShelfItemTag item = (BookShelfItemTag) tag;
		if (activity.isEditMode) {
			ShelfControllerListener.editItem(activity, (View) view.getParent()); // the item (shelf_book_view), as a drag passes it
		} else if (!TextUtils.isEmpty(item.getKey())) {
			BookShelfActivity.toggleDownload(activity, item.getKey());
		} else if (item.getFile().isDirectory()) {
			BookShelfActivity.openFolder(activity, item.getIndex());
		} else {
			openBook(activity, item.getFile());
		}
	}

	/** Opens a shelf book, clearing its "new" mark; a link to an online book (.ndl) opens that book. */
	static void openBook(BookShelfActivity activity, File file) {
		String path = file.getAbsolutePath();
		if (BookSynopsisHelper.isDefaultBookUnread(file)) {
			Intent intent = new Intent(activity.hostActivity, SynopsisActivity.class);
			intent.putExtra("internal_bookpath", path);
			activity.startActivityForResult(intent, 124);
			return;
		}
		if (BookShelfActivity.canOpenBook(activity, path)) {
			BookShelfManager.clearFileState(file);
			BookInfo link = BookInfoLoader.isSupported(path) ? BookInfoLoader.load(path) : null;
			if (link != null) {
				NdActionRouter.forActivity(activity.hostActivity).handleUrlWithType(link.getUrl(), 0);
			} else if (path.toLowerCase().endsWith(".pdf")) {
				PdfViewActivity.open(activity.hostActivity, path, 0);
			} else {
				FileBrowser.openFile(activity.hostActivity, path);
			}
		}
	}
}
