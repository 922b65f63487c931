/*
 * Drives a download progress badge taken from the host activity's layout and a dialog of download,
 * delete and stop buttons for one book. initViews must run before show; until then show only
 * records the URL. setDownloadState and setProgressInfo supply the counts and key that show reads
 * when choosing which buttons to display. Badge and button clicks go to MenuClickListener, which
 * calls the DeleteCallback, DownloadCallback or StopCallback set here. updateProgress,
 * resetProgress and showComplete post messages to MenuHandler, so the badge changes on the thread
 * that created the menu.
 */
package com.nd.android.pandareader.zone.chapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.widget.dialog.AppDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.zone.novelzone.ChapterCatalog;
import com.nd.android.pandareader_rmjdmm.R;

public final class DownloadMenu {
	
	/** dialog */
	private AppDialog menuDialog;

	/** context */
	Activity activity;
	

	/** 主容器 */
	private View menuView;
	
	/** 主容器 */
	private View contentPanel;

	/** 批量下载容器 */
	private View downloadPanel;
	
	/** 刷新 */
	private Button refreshButton;

	/** 下载免费章节 */
	private Button freeButton;
	
	/** 下载20章 */
	private Button download20Button;
	
	/** 下载剩余章节 */
	private Button residualButton;
	
	/** 清缓存 */
	private Button deleteAllButton;
	
	/** 清全部缓存 */
	private Button deleteDownloadAllButton;
	
	/** 停止当前下载 */
	private Button stopCurrentButton;
	
	/** 停止全部下载 */
	private Button stopAllButton;
	
	/** 进度栏 */
	TextView progressView;

	/** 相关chapter网址 */
	String selectedUrl;

	/** 完成count*/
	private int doneCount;
	
	/** 总数Count */
	private int totalCount;

	/**
	 * Record count copied from the catalog in setDownloadState.
	 */
	private int downloadedCount;

	/**
	 * Page count copied from the catalog in setDownloadState; show compares it with downloadState
	 * to decide whether refresh appears.
	 */
	private int totalChapters;
	
	/** 状态 */
	private int downloadState;
	
	private String bookId;
	/**
	 * 章节GID
	 */
	private String chapterKey;
	/**
	 * Set by setProgressInfo and passed, with bookId and chapterKey, to
	 * BatchDownloadManager.hasDownloadedFiles; null until that call.
	 */
	private String key;
	private ChapterCatalog bookInfo;
	
	/**
	 * Package-private so MenuClickListener can reach them; when one is null its buttons only
	 * dismiss the dialog.
	 */
	DeleteCallback deleteCallback;
	DownloadCallback downloadCallback;
	StopCallback stopCallback;

	/** 监听器 */
	private View.OnClickListener clickListener = new MenuClickListener(this);
	/**
	 * A Handler built without a Looper argument binds to the Looper of the thread constructing
	 * this menu, so the menu has to be created on a Looper thread such as the UI thread.
	 */
	private Handler handler = new MenuHandler(this);
	/**
	 * 
	 * @param activity
	 * @param bookInfo 
	 * @param bookId 
	 * @param chapterKey 
	 */
	public DownloadMenu(Activity activity, ChapterCatalog bookInfo, String bookId, String chapterKey) {
		this.activity = activity;
		this.bookInfo = bookInfo;
		this.bookId = bookId;
		this.chapterKey = chapterKey;
	}

	/**
	 * 获取进度提示文本信息
	 * @param progress
	 */
	static String getProgressText(int progress) {
		// Clamps to 0..100 before formatting, so -5 shows as 0 and 130 as 100.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > 100) {
			progress = 100;
		}
		
		return 	ApplicationInit.appContext.getString(R.string.batch_download_progress, progress);
	}
	
	/**
	 * 获取进度的背景
	 * @param progress
	 */
	static int getProgressDrawable(int progress) {
		int res = R.drawable.download_waitting_0;
		// Buckets progress in steps of 12.5, truncated toward zero: 40 gives 3.2, so frame 3; 99
		// gives frame 7; 100 gives frame 8. A quotient outside 0..8, such as from 113 or -13,
		// keeps the initial download_waitting_0 rather than a big frame.
		int times = (int)(progress / 12.5);
		switch (times) {
			case 0:
				res = R.drawable.download_big_waitting_0;
				break;
			case 1:
				res = R.drawable.download_big_waitting_1;
				break;
			case 2:
				res = R.drawable.download_big_waitting_2;
				break;
			case 3:
				res = R.drawable.download_big_waitting_3;
				break;
			case 4:
				res = R.drawable.download_big_waitting_4;
				break;
			case 5:
				res = R.drawable.download_big_waitting_5;
				break;
			case 6:
				res = R.drawable.download_big_waitting_6;
				break;
			case 7:
				res = R.drawable.download_big_waitting_7;
				break;
			case 8:
				res = R.drawable.download_big_waitting_8;
				break;	
		}
		return res;
	}

	
	/**
	 * 隐藏
	 */
	final void dismissMenu() {
		// Dismisses only a dialog that exists and is showing; otherwise nothing happens.
		if (menuDialog != null && menuDialog.isShowing()) {
			menuDialog.dismiss();
		}
	}

	/**
	 * 初始化
	 */
	public final void initViews() {
		boolean isTaskRunning = BatchDownloadManager.isTaskRunning();
		
		// The badge comes from the activity's own layout, not the dialog, so the activity needs a
		// view with id right_view or the next line fails on null.
		progressView = (TextView) activity.findViewById(R.id.right_view);
		progressView.setTextColor(activity.getResources().getColor(R.color.common_black));
		progressView.setTextSize(10);
		int progress = BatchDownloadManager.getTotal();
		// While a task runs the badge shows the percentage and matching frame; otherwise it is
		// blank on the shelf menu background.
		progressView.setText(isTaskRunning ? getProgressText(progress) : "");
		progressView.setBackgroundResource(isTaskRunning ? getProgressDrawable(progress) : R.drawable.shelf_menu_selector);
		progressView.setOnClickListener(clickListener);

		// The dialog content is inflated once here and reused by every later show.
		menuView = View.inflate(activity, R.layout.dialog_menu_readonline, null);
		contentPanel = menuView.findViewById(R.id.panel_content_menu);
		downloadPanel = menuView.findViewById(R.id.panel_download_menu);
		
		refreshButton = (Button) menuView.findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(clickListener);

		freeButton = (Button) menuView.findViewById(R.id.btn_downloat_free);
		freeButton.setOnClickListener(clickListener);

		download20Button = (Button) menuView.findViewById(R.id.btn_download_20);
		download20Button.setOnClickListener(clickListener);

		residualButton = (Button) menuView.findViewById(R.id.btn_download_residual);
		residualButton.setOnClickListener(clickListener);

		deleteAllButton = (Button) menuView.findViewById(R.id.btn_delete_all);
		deleteAllButton.setOnClickListener(clickListener);
		
		stopCurrentButton = (Button) menuView.findViewById(R.id.btn_stop_current);
		stopCurrentButton.setOnClickListener(clickListener);
		
		stopAllButton = (Button) menuView.findViewById(R.id.btn_stop_all);
		stopAllButton.setOnClickListener(clickListener);
		
		deleteDownloadAllButton = (Button) menuView.findViewById(R.id.btn_delete_download_all);
		deleteDownloadAllButton.setOnClickListener(clickListener);
		
		// Also forces the badge visible.
		refreshProgress();
	}
	
	/**
	 * 设置下载状态
	 * @param state
	 */
	public final void setDownloadState(int state) {
		downloadState = state;
		
		// With a null catalog the previous counts stay, 0 on a fresh menu.
		if (bookInfo != null) {
			downloadedCount = bookInfo.getRecordNum();
			totalChapters = bookInfo.getPageNum();
		}
	}
	
	/**
	 * 设置删除回调
	 * @param callback
	 */
	public final void setDeleteCallback(DeleteCallback callback) {
		deleteCallback = callback;
	}
	
	/**
	 * 设置开始下载回调
	 * @param callback
	 */
	public final void setDownloadCallback(DownloadCallback callback) {
		downloadCallback = callback;
	}
	
	/**
	 * 设置停止下载回调
	 * @param callback
	 */
	public final void setStopCallback(StopCallback callback) {
		stopCallback = callback;
	}
	
	/**
	 * @param url 相关chapter网址
	 */
	public final void show(String url) {
		selectedUrl = url;
		// Before initViews menuView is null and only selectedUrl is stored; the dialog is built on
		// the first show and reused afterwards.
		if (menuView != null) {
			if (menuDialog == null) {
				menuDialog = new DialogBuilder(activity)
						.setTitle(R.string.button_menu) // 设置标题
						.setView(menuView) // 设置内容视图
						.setNegativeButton(R.string.cancel, new CancelClickListener(this)) // 设置取消按钮
						.create();
			}
			
			menuDialog.show();
			
			boolean isRunning = BatchDownloadManager.isTaskRunning();
			
			// Both clear-cache buttons appear only when this book already has downloaded files.
			boolean hasDownloadedFiles = BatchDownloadManager.hasDownloadedFiles(bookId, chapterKey, key);
			deleteAllButton.setVisibility(hasDownloadedFiles ? View.VISIBLE : View.GONE);
			deleteDownloadAllButton.setVisibility(hasDownloadedFiles ? View.VISIBLE : View.GONE);
			// Refresh shows only when downloadState equals totalChapters; both start at 0, so with
			// no catalog a state of 0 shows it.
			refreshButton.setVisibility(downloadState == totalChapters ? View.VISIBLE : View.GONE);
			// Stop-current needs a chapter URL; the badge opens the menu with null, so it is
			// hidden in that case.
			stopCurrentButton.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
			
			// A running batch swaps the content panel for the download panel.
			contentPanel.setVisibility(isRunning ? View.GONE : View.VISIBLE);
			downloadPanel.setVisibility(isRunning ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置新的进度条信息
	 * @param key
	 * @param pageNum
	 * @param recordNum
	 */
	public final void setProgressInfo(String key, int pageNum, int recordNum) {
		// Only stores the values; the key takes effect at the next show.
		totalCount = pageNum;
		doneCount = recordNum;
		this.key = key;
	}
	
	/**
	 * 设置可见性
	 * @param visibility
	 */
	public final void setVisible(boolean visibility) {
		if (progressView != null) {
			// true makes the badge VISIBLE, false hides it. refreshProgress also makes it visible.
			progressView.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}
	
	public final void hideMenu() {
		dismissMenu();
	}
	
	/**
	 * 更新进度
	 * @param progress
	 */
	public final void updateProgress(int progress) {
		// Message 1400 carries the progress in arg1, so this can be called from the download
		// thread while MenuHandler applies it on the handler's thread.
		Message msg = handler.obtainMessage(1400, progress, 0);
		handler.sendMessage(msg);
	}
	
	/**
	 * 刷新进度信息
	 */
	public final void refreshProgress() {
		// Touches the views directly, so unlike the message-based methods it belongs on the thread
		// that owns them.
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
			boolean isRuning = BatchDownloadManager.isTaskRunning();
			int progress = BatchDownloadManager.getTotal();
			progressView.setText(isRuning ? getProgressText(progress) : "");
			progressView.setBackgroundResource(isRuning ? getProgressDrawable(progress) : R.drawable.shelf_menu_selector);
		}
	}
	
	/**
	 * 按当前总进度刷新显示
	 */
	public final void resetProgress() {
		// Message 1200 redraws the badge from BatchDownloadManager's total, not from any argument.
		handler.sendEmptyMessage(1200);
	}
	
	/**
	 * 完成下载提示
	 */
	public final void showComplete() {
		// Message 1300 blanks the badge text and restores the shelf menu background.
		handler.sendEmptyMessage(1300);
	}

}
