package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;

import nd.android.support.v4.view.ViewPager;

/**
 * Builds the shelf once its screen exists (message 0, sent by onCreate): the first scan of the
 * storage on a new install, the shelf's list, the pager and its dots, the buttons, the drag helper
 * and search, then list or grid as last left. Message 9999 runs the start work that needs the
 * activity stack ready (the signed-in user's follow-up); it waits for ShelfReadyCallback otherwise.
 */
final class MainHandler extends Handler {
	private final BookShelfActivity activity;

	MainHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			initialize();
			break;
		case 9999:
			if (ActivityStack.isReady()) {
				removeMessages(9999);
				BookShelfActivity.checkLogin(activity);
			}
			break;
		default:
			break;
		}
	}

	private void initialize() {
		final BookShelfActivity a = activity;
		if (a.isFinishing() || a.pageAdapter != null) {
			return;
		}
		a.calculateLayoutSize();
		BookShelfActivity.initFileFilter(a);
		if (BookShelfManager.needsFirstScan()) {
			// Books already on the storage at the first start are not new.
			BookShelfManager.scanFolders(1);
		}

		a.shelfPager = (ViewPager) a.findViewById(R.id.shelf_viewflow);
		a.listContainer = a.findViewById(R.id.shelf_list_container);
		a.loadFiles();
		a.refreshNewBookCounts();
		a.pageAdapter = new BookShelfPagerAdapter(a);
		a.shelfPager.setAdapter(a.pageAdapter);

		BookShelfActivity.initIndicator(a);
		BookShelfActivity.initSyncButton(a);
		BookShelfActivity.initUpLevelButton(a);
		a.findViewById(R.id.shelf_complete_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (a.isEditMode) {
					a.exitEditMode();
				} else if (!a.isListMode) {
					BookShelfActivity.enterEditMode(a);
				}
			}
		});
		a.findViewById(R.id.text_shelf_sort).setOnClickListener(a.sortClickListener);

		a.lockScreenGuard = new BookShelfDragHelper(a.shelfPager);
		a.lockScreenGuard.setContainer((ViewGroup) a.findViewById(R.id.layout_drag));
		a.lockScreenGuard.setShelf(a.shelfListener);
		a.searchPanelController = new SearchPanelController(a);
		SessionManager.setShelfListener(new ShelfSessionListener(a));

		if (a.isListMode) {
			BookShelfActivity.showListMode(a);
		} else {
			BookShelfActivity.showPage(a, a.currentPageIndex);
		}
		a.updateTitle();
		a.updateUpButton();
		a.updateSortPanel();
		BookShelfActivity.updateEmptyGuide(a);
		ReloadListener.attach(a);
		if (a.getParent() instanceof Pandareader) {
			BookShelfActivity.notifyParent(a);
		}
		BookShelfActivity.initZoneSession(a);
		BookShelfActivity.isStarted = true;
	}
}
