package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.chm.CHMIndex2Activity;
import com.nd.android.pandareader.bookread.epub.EpubInfoActivity;
import com.nd.android.pandareader.bookread.ndb.NdbType1Activity;
import com.nd.android.pandareader.bookread.ndz.NDZContents;
import com.nd.android.pandareader.bookread.ndz.NdzHelper;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.common.widget.PagedView.PageChangeListener;
import com.nd.android.pandareader.common.widget.PagedView.PagedView;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.ServiceUrls;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

public class TextViewerActivity extends ViewerActivity {
	/**
	 * Static, so this flag is shared by every instance of the activity.
	 */
	public static boolean autoScrollEnabled = true;

	com.nd.android.pandareader.setting.SettingManager settings;
	com.nd.android.pandareader.common.PageTurnController autoScroller;

	PagedView pagedView;

	ProgressController chapterLoader;

	// parsing and drawing text
	TextDraw textDraw = null;

	private static final int END_SLIDE_DURATION = 200;
	
	private static final int END_RECOMMEND_HEIGHT = 110;

	StatePanelView statePanel = null;

	volatile boolean autoScroll = false;
	boolean chapterLoading = false;

	private Book book = null;

	boolean listenScreen = false;

	com.nd.android.pandareader.autoread.AutoReadController autoReader = null;

	View endRecommendView = null;

	boolean autoPlaying = false;

	com.nd.android.pandareader.autoread.ReadListener pageListener2 = new ReadListenerImpl(this);

	private PageChangeListener pageListener = new PageListenerImpl(this);

	/**
	 * Opens the contents screen that matches the type of the open file.
	 */
	private void openContents() {
		if (isFileType(".txt")) {
			// When reached from the file browser or a chapter screen, finishing is enough to go
			// back to it; otherwise a new FileBrowser is opened on the book's folder.
			if (launchFrom != null && launchFrom.equals("filebrowser")) {
				finish();
			} else if (launchFrom != null && launchFrom.endsWith("chapteractivity")) {
				finish();
			} else {
				// filePath must contain a '/' (char code 47), or substring throws;
				// "/sdcard/books/a.txt" gives the folder "/sdcard/books".
				String folder = filePath.substring(0, filePath.lastIndexOf(47));
				Intent intent = new Intent(this, FileBrowser.class);
				Bundle bundle = new Bundle();
				bundle.putString("Path", folder);
				intent.putExtras(bundle);
				String bookId = parseBookId(getIntent().getStringExtra("key_primeval_url"));
				intent.putExtra("filepath", filePath);
				intent.putExtra("markBookId", bookId);
				intent.putExtra("chapterIndex", chapterIndex);
				intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
				intent.putExtra("chapterName", chapterName);
				// Page mode 0 reports the page location and offset; any other mode reports the
				// scroll values. Every branch sends this same pair.
				intent.putExtra("read_location", settings.getPageMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
				intent.putExtra("percent", statePanel.getPercent());
				intent.putExtra("_index", settings.getPageMode() == 0 ? textDraw.getPageOffset() : textDraw.getScrollOffset());
				startActivity(intent);
				finish();
			}
		} else if (isFileType(".zip")) {
			finish();
		} else if (isFileType(".ndz")) {
			// NDZ contents are reset before the contents screen opens.
			NDZContents.reset();
			Bundle bundle = new Bundle();
			String bookId = parseBookId(getIntent().getStringExtra("key_primeval_url"));
			bundle.putString("filepath", filePath);
			bundle.putString("markBookId", bookId);
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			bundle.putString("chapterName", chapterName);
			bundle.putLong("read_location", settings.getPageMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			bundle.putFloat("percent", statePanel.getPercent());
			bundle.putInt("_index", settings.getPageMode() == 0 ? textDraw.getPageOffset() : textDraw.getScrollOffset());
			NdzHelper.openContents(this, filePath);
		} else if (isFileType(".ndb")) {
			Bundle bundle = new Bundle();
			// Here only mode 1 selects scroll values, so a mode other than 0 or 1 puts page values
			// in this bundle but scroll values in "read_location".
			if (settings.getPageMode() == 1) {
				bundle.putLong("totalOffset", textDraw.getScrollLocation());
				bundle.putInt("offset", textDraw.getScrollOffset());
			} else {
				bundle.putLong("totalOffset", textDraw.getPageLocation());
				bundle.putInt("offset", textDraw.getPageOffset());
			}
			Intent intent = new Intent(this, NdbType1Activity.class);
			intent.putExtra("ndbtype1filepath", filePath);
			intent.putExtras(bundle);
			String bookId = parseBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", bookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getPageMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			intent.putExtra("percent", statePanel.getPercent());
			intent.putExtra("_index", settings.getPageMode() == 0 ? textDraw.getPageOffset() : textDraw.getScrollOffset());
			startActivity(intent);
		} else if (isFileType(".umd")) {
			Bundle bundle = new Bundle();
			if (settings.getPageMode() == 1) {
				bundle.putLong("totalOffset", textDraw.getScrollLocation());
				bundle.putInt("offset", textDraw.getScrollOffset());
			} else {
				bundle.putLong("totalOffset", textDraw.getPageLocation());
				bundle.putInt("offset", textDraw.getPageOffset());
			}
			Intent intent = new Intent(this, UMDContents.class);
			intent.putExtra("absolutePath", filePath);
			intent.putExtras(bundle);
			String bookId = parseBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", bookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getPageMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			intent.putExtra("percent", statePanel.getPercent());
			intent.putExtra("_index", settings.getPageMode() == 0 ? textDraw.getPageOffset() : textDraw.getScrollOffset());
			startActivity(intent);
		} else if (isFileType(".chm")) {
			Intent intent = new Intent(getBaseContext(), CHMIndex2Activity.class);
			intent.putExtra("absolutePath", filePath);
			intent.putExtra("chapter_index", chapterPosition);
			intent.putExtra("key_end_content_list", 0);
			String bookId = parseBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", bookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getPageMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			intent.putExtra("percent", statePanel.getPercent());
			intent.putExtra("_index", settings.getPageMode() == 0 ? textDraw.getPageOffset() : textDraw.getScrollOffset());
			// Request code 10000 tells this result apart from the EPUB one (10010).
			startActivityForResult(intent, 10000);
		} else if (isFileType(".epub")) {
			Intent intent = new Intent(this, EpubInfoActivity.class);
			intent.putExtra("absolutePath", filePath);
			intent.putExtra("chapter_index", chapterPosition);
			intent.putExtra("code_request_info_content", 1);
			intent.putExtra("key_end_content_list", 0);
			String bookId = parseBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", bookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getPageMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			intent.putExtra("percent", statePanel.getPercent());
			intent.putExtra("_index", settings.getPageMode() == 0 ? textDraw.getPageOffset() : textDraw.getScrollOffset());
			startActivityForResult(intent, 10010);
		}
	}

	/**
	 * Opens the comments of a chapter, or the login screen when no user is
	 * logged in.
	 */
	final void openComment(String bookName, String chapterName) {
		// The book built here replaces any earlier one and is kept whether or not a user is logged
		// in.
		book = new Book();
		book.setName(bookName);
		book.setChapterName(chapterName);
		if (SessionManager.hasUser()) {
			Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
			intent.putExtra("code_visit_url",
					ServiceUrls.fetchComment(bookName, chapterName));
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("request", "comment");
			// Request code 2 with "request" = "comment" marks this login as started from the
			// comment action.
			startActivityForResult(intent, 2);
		}
	}

	private void stopAutoTurn(boolean forceClose) {
		// autoScroll is volatile and is cleared even when no autoScroller exists.
		autoScroll = false;
		if (autoScroller != null) {
			autoScroller.stop(forceClose);
		}
	}

	private void startAutoRead(boolean play) {
		// check whether music is playing
		AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The music check is skipped when a page holds 1 or 2 lines, or when the intent sets
		// "key_auto_playbook" to anything but 0.
		if (audioMgr.isMusicActive()
				&& getLinesPerPage() != 1
				&& getLinesPerPage() != 2
				&& getIntent().getIntExtra("key_auto_playbook", 0) == 0) {
			try {
				// Wait 200 ms and check again, so a short burst of sound does not block auto read.
				// An interrupt is only logged; the second check still runs.
				Thread.sleep(200);
			} catch (InterruptedException ex) {
				Logger.e(ex);
                autoPlaying = false;
			}
			// 再次检测（减少误判）
			if (audioMgr.isMusicActive()) {
				showDialog(457);
                autoPlaying = false;
				return;
			}
		}

		// switch to orientation mode 0 first
		if (settings.getOrientationMode() != 0) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				settings.setOrientationMode(0);
				setScreen(0);
			} else {
				// Records that auto read was stopped for a pending screen change.
				listenScreen = true;
				setScreen(0);
                autoPlaying = false;
				return;
			}
		}

		// start auto read
		if ((textDraw == null) || (!textDraw.isRunning())) {
			// In page mode with text that is not yet paged, the current offset is written back,
			// cut to int.
			if ((settings.getPageMode() == 0) && !textDraw.isPaged()) {
				textDraw.setOffset((int) textDraw.getOffset());
			}
			// create the auto reader on first use
			if (autoReader == null) {
				autoReader = new com.nd.android.pandareader.autoread.AutoReadController(this, this.textDraw, this.pageListener2);
                autoReader.start();
				if (this.chapterLoader != null) {
					this.chapterLoader.setScrollSpeed(com.nd.android.pandareader.setting.SettingManager.getInstance().getScrollSpeed());
				}
			}
            // autoPlaying is cleared on every path through this method, including the early
            // returns.
            autoPlaying = false;
			this.autoReader.play(play, false);
		} else {
			// Text that is already running is not restarted; only the listener is switched to auto
			// read.
			pageListener2.setAutoRead(true);
		}
	}

	private void showEndRecommend(final int preLastPos) {
		// Any auto reader is reset before the end screen is shown.
		if (this.autoReader != null) {
			this.autoReader.reset();
		}

		// -1 means no saved position: the first inflation starts at page 0, and later calls keep
		// the current page.
		int pageInit = preLastPos != -1 ? preLastPos : 0;
		// The stub is inflated and its listeners are bound only on the first call; later calls
		// reuse the same view.
		if (endRecommendView == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.stub_endRecommend);
			stub.setVisibility(View.VISIBLE);
			endRecommendView = findViewById(R.id.layout_endRecommend);

			endRecommendView.setOnTouchListener(new EndRecommendTouchListener(
					this));

			/*
			 * 推荐内容
			 */
			endRecommendView.findViewById(R.id.endRecommend_main)
					.setOnTouchListener(new EndRecommendMainTouchListener(this));

			endRecommendView.findViewById(R.id.endRecommend_main)
					.setOnClickListener(new EndRecommendMainClickListener(this));

			/*
			 * 推荐底栏处理
			 */
			findViewById(R.id.btn_toBookShelf).setOnClickListener(
					new ToBookShelfClickListener(this));
			findViewById(R.id.btn_toBookShop).setOnClickListener(
					new ToBookShopClickListener(this));

			/*
			 * 推荐内容滚动条
			 */
			this.pagedView = (PagedView) findViewById(R.id.paged_view);
			this.pagedView.setPageListener(this.pageListener);
			// With downloads disabled, the first inflation opens on page 1 instead.
			if (!DownloadManager.isEnabled()) {
				pageInit = 1;
			}
			this.pagedView.setAdapter(new PagedViewAdapter(this), pageInit);

			/*
			 * 推荐图书TAB按键处理
			 */
			endRecommendView.findViewById(R.id.btn_tab_recommend)
					.setOnClickListener(new TabRecommendClickListener(this));

			endRecommendView.findViewById(R.id.btn_tab_unfinish)
					.setOnClickListener(new TabUnfinishClickListener(this));
		}

		((LinearLayout) endRecommendView.findViewById(R.id.recommend_content))
				.getLayoutParams().height = AppUtils.dp(END_RECOMMEND_HEIGHT);

		endRecommendView.findViewById(R.id.bottom).setVisibility(View.GONE);

		// 推荐内容部分
		if (preLastPos == -1) {
			// Setting the page it is already on still runs the page setup and updates the tabs.
			this.pagedView.setCurrentPage(this.pagedView.getCurrentPage());
			updateEndTabs(this.pagedView.getCurrentPage());
		} else {
			this.pagedView.setCurrentPage(pageInit);
			updateEndTabs(pageInit);
		}

		if (this.chapterLoader != null) {
			this.chapterLoader.refresh();
		}

		// 显示动画
		endRecommendView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.show_anim);
		animation.setDuration(END_SLIDE_DURATION);
		endRecommendView.startAnimation(animation);
	}

}
