package com.nd.android.pandareader.shakeshare;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of a shake-share list off the UI thread. Lists come from the file service with
 * action=list and type mine (my shares), received (books I got) or other (others' shares); the
 * reply's data/item elements are the books. A cancelled task delivers nothing.
 */
abstract class ShareLoadTask extends Thread {
	/** Books on one page of a list. */
	static final int PAGE_SIZE = 10;

	final ShakeShareActivity activity;
	private volatile boolean cancelled = false;

	ShareLoadTask(ShakeShareActivity activity) {
		this.activity = activity;
	}

	final void cancel() {
		cancelled = true;
	}

	final boolean isCancelled() {
		return cancelled;
	}

	/** The books of page page of a list type, or null when the request fails. */
	static List loadPage(String type, int page) {
		String url = ShakeShareActivity.buildFileServiceUrl(PAGE_SIZE) + "&action=list&type=" + type + "&page=" + page;
		return parseBooks(DownloadManager.getInstance(DownloadType.get).getDocument(url));
	}

	/** The data/item books of a reply whose resultState/code is 0, else null. */
	static List parseBooks(Document document) {
		if (document == null) {
			return null;
		}
		Element root = document.getDocumentElement();
		if (!"0".equals(XmlUtils.getText(root, "resultState/code"))) {
			return null;
		}
		ArrayList books = new ArrayList();
		Element data = XmlUtils.getElement(root, "data");
		if (data != null) {
			List items = XmlUtils.getElements(data, "item");
			for (int i = 0; items != null && i < items.size(); i++) {
				books.add(ShareInBook.fromElement((Element) items.get(i)));
			}
		}
		return books;
	}

	/**
	 * Puts a loaded page into target (after what is there when append) and shows it with adapter
	 * in list; the footer tells whether more pages follow. Returns false when the page failed.
	 */
	static boolean showPage(ShakeShareActivity activity, List page, boolean append, List target,
			ShareOutAdapter adapter, PullToRefreshListView list, LinearLayout footer) {
		activity.hideWaiting();
		if (list != null) {
			list.onRefreshComplete();
		}
		if (page == null) {
			if (footer != null) {
				footer.findViewById(R.id.progressBar).setVisibility(View.GONE);
				((TextView) footer.findViewById(R.id.tv_status)).setText(R.string.shakeshare_fail);
			}
			if (target.isEmpty()) {
				ShakeShareActivity.showErrorPage(activity);
			}
			return false;
		}
		if (!append) {
			target.clear();
		}
		target.addAll(page);
		if (footer != null) {
			footer.findViewById(R.id.progressBar).setVisibility(page.size() < PAGE_SIZE ? View.GONE : View.VISIBLE);
			((TextView) footer.findViewById(R.id.tv_status)).setText(page.size() < PAGE_SIZE
					? R.string.shakeshare_no_more : R.string.shakeshare_loading);
		}
		if (adapter != null && list != null) {
			adapter.setItems(target);
			ListView listView = list.getRefreshableView();
			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
		return true;
	}
}
