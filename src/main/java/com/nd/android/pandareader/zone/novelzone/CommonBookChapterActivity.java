package com.nd.android.pandareader.zone.novelzone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.book.BookChapter;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The older chapter list of an online book: the catalogue of the current NovelZoneSession, ten
 * chapters a page with a check box each. A tap downloads and opens one chapter; the menu key
 * shows the bottom bar, whose download button fetches every checked chapter as a .zip.
 */
public class CommonBookChapterActivity extends BaseActivity {
	/** Chapters per catalogue page, as NovelZoneSession pages them. */
	static final int PAGE_SIZE = 10;

	Context context;
	Context viewContext;
	NovelZoneSession session;
	BookChapter[] bookChapters;
	int pageCount;
	int currentPage;
	String bookDir;
	/** Slot on the current page of the chapter being opened, 0-based. */
	int chapterOffset;
	boolean isStopped;
	/** Checked list positions; 0 is the select-all row. */
	final ArrayList<Integer> selectedChapters = new ArrayList<Integer>();

	/** True from a chapter tap until its load result arrives; further taps wait. */
	private boolean chapterLoading;
	private Timer downloadTimer;

	Handler pageHandler = new ChapterDataHandler(this);
	Handler loadResultHandler = new ChapterLoadResultHandler(this);
	Handler downloadEndHandler = new DownloadEndHandler(this);
	Handler bottomHandler = new BottomShowHandler(this);
	CompoundButton.OnCheckedChangeListener selectAllListener = new SelectAllChapterListener(this);
	CompoundButton.OnCheckedChangeListener itemCheckListener = new ChapterCheckListener(this);
	View.OnClickListener menuClickListener = new ChapterMenuClickListener(this);

	/** Row views carry their list position as id; position k shows bookChapters[k - 1]. */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (chapterLoading || session == null)
				return;
			chapterLoading = true;
			chapterOffset = view.getId() - 1;
			showWaiting(0);
			new ChapterOpenThread(CommonBookChapterActivity.this, 1 + (currentPage - 1) * PAGE_SIZE
					+ chapterOffset).start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_book_chapter);
		context = this;
		viewContext = this;
		session = NovelZoneSession.getInstance();
		// The list shows the catalogue of the book being read online; without one there is none.
		if (session == null) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		findViewById(R.id.prev_page).setOnClickListener(new PreviousPageClickListener(this));
		findViewById(R.id.next_page).setOnClickListener(new NextPageClickListener(this));
		findViewById(R.id.chapter_jump).setOnClickListener(new JumpPageClickListener(this));
		findViewById(R.id.chapter_exit).setOnClickListener(new ExitClickListener(this));
		findViewById(R.id.chapter_download).setOnClickListener(menuClickListener);
		findViewById(R.id.chapter_menu_cancel).setOnClickListener(menuClickListener);

		// The session keeps the page last loaded; a session with none starts at page 1.
		showWaiting(0);
		new Thread() {
			public void run() {
				if (session.getChapters() == null)
					session.loadPage(1);
				pageHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStopped = false;
	}

	@Override
	protected void onStop() {
		isStopped = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (downloadTimer != null)
			downloadTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			bottomHandler.sendEmptyMessage(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Shows the loaded page: a fresh adapter over bookChapters, the list made visible. */
	final void refreshList() {
		ListView listView = (ListView) findViewById(R.id.chapterlist);
		listView.setAdapter(new ChapterCheckAdapter(this, bookChapters));
		listView.setVisibility(View.VISIBLE);
	}

	/** After a batch download was started: the checks are cleared and the rows redrawn. */
	final void updateChapterList() {
		selectedChapters.clear();
		refreshList();
	}

	/** A chapter's load result arrived; another chapter may be tapped. */
	static void access$000(CommonBookChapterActivity activity) {
		activity.chapterLoading = false;
	}

	/** Leaving the list: a running chapter download is stopped. */
	static void access$600(CommonBookChapterActivity activity) {
		if (activity.session != null)
			activity.session.cancelDownload();
	}

	/** The bottom bar's buttons, told apart by view id. */
	static void access$700(CommonBookChapterActivity activity, int id) {
		if (id == R.id.chapter_download) {
			activity.findViewById(R.id.bottom).setVisibility(View.GONE);
			activity.showWaiting(0);
			if (activity.downloadTimer == null)
				activity.downloadTimer = new Timer();
			activity.downloadTimer.schedule(new ChapterDownloadTask(activity), 0);
		} else if (id == R.id.chapter_menu_cancel) {
			activity.findViewById(R.id.bottom).setVisibility(View.GONE);
		}
	}
}
