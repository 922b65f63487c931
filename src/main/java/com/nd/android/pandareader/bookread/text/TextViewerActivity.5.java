package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.ndb.chapter.loader.ChapterLoader;
import com.nd.android.pandareader.bookread.text.readfile.ChapterIdentify;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.common.PageTurnController;
import com.nd.android.pandareader.common.ThemeResources;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareaderlib.encoding.ReaderSession;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

public class TextViewerActivity extends ViewerActivity {

	/**
	 * Static, so this Bundle is shared by all instances of the activity.
	 */
	public static Bundle savedState = null;
	public static boolean autoScrollEnabled = true;

	Resources resources;
	SettingManager settings;

	TextDraw textDraw = null;
	StatePanelView statePanel = null;
	PageTurnController autoScroller;

	TextView forwardButton;
	TextView backwardButton;
	/**
	 * volatile, so a write from one thread is seen by reads on other threads.
	 */
	volatile boolean autoScroll = false;
	public boolean autoScrolling;
	View brightnessView = null;
	View bottomMenu = null;
	View chapterPanel = null;

	File bookFile = null;
	String bookPath = null; // 文件名

	boolean chapterLoading = false;
	int maxScrollState = 3;// 最大滚屏调节档位

	int baseScrollTime = 30;// 基本滚动时间延迟

	boolean isFirstDraw = false;

	Handler chapterHandler2 = new TextViewerHandler(this);

	/**
	 * 显示上一篇/下一篇跳转面板，direction 为 1 时表示下一篇
	 */
	static void showJumpPanel(TextViewerActivity activity, int direction) {
		// Every failure in building the panel is only logged, so a throw part way through leaves
		// the panel partly filled and chapterLoading possibly still true.
		try {
			boolean loadAdjacentChapter = false;
			if (activity.bottomMenu.getVisibility() == View.VISIBLE) {
				activity.hideBottomMenu(true);
			}
			if (activity.brightnessView.getVisibility() == View.VISIBLE) {
				activity.hideBrightnessView();
			}
			// No panel is shown while the chapter panel is open or a chapter load is running;
			// chapterLoading acts as a guard against a second jump.
			if (activity.chapterPanel.getVisibility() != View.VISIBLE && !activity.chapterLoading) {
				// When auto scroll runs forward, reaching the end stops it and turns the page
				// instead of showing the end panel.
				if (activity.autoScroll && direction == 1) {
					activity.setAutoScroll(false);
					activity.turnPage(true, false, 0, true);
				} else {
					// Set before any branch so repeated calls are ignored until it is cleared.
					activity.chapterLoading = true;
					if (activity.isChapterMode) {
						Intent intent = activity.getIntent();
						if (direction == 1) {
							String nextChapter = intent.getStringExtra("next_chapter");
							if (StringUtils.isEmpty(nextChapter)) {
								// A missing isLast extra defaults to true, so the book counts as
								// ended and the none label is shown.
								if (intent.getBooleanExtra("isLast", true)) {
									nextChapter = activity.getString(R.string.common_label_none);
								} else {
									// isFirstDraw is reused here as the load direction: true loads
									// chapterIndex + 1, false loads chapterIndex - 1 (see the
									// loader setup below).
									activity.isFirstDraw = true;
									// A single space stands in as the title while the adjacent
									// chapter loads.
									nextChapter = " ";
									loadAdjacentChapter = true;
								}
							}
							((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(nextChapter);
							if (activity.hideEndJumpLabel) {
								((TextView) activity.findViewById(R.id.jumplabel_end)).setVisibility(View.GONE);
							} else {
								((TextView) activity.findViewById(R.id.jumplabel_end)).setVisibility(View.VISIBLE);
							}
							activity.showJumpEnd();
						} else {
							String previousChapter = intent.getStringExtra("previous_chapter");
							if (StringUtils.isEmpty(previousChapter)) {
								// A missing chapter_index defaults to 0, which counts as the first
								// chapter, so there is no previous one.
								if (intent.getIntExtra("chapter_index", 0) == 0) {
									previousChapter = activity.getString(R.string.common_label_none);
								} else {
									// Must be false so the loader below steps back one chapter.
									activity.isFirstDraw = false;
									previousChapter = " ";
									loadAdjacentChapter = true;
								}
							}
							((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(previousChapter);
							activity.showJumpHead();
							activity.refreshJumpHead();
						}
						if (loadAdjacentChapter) {
							int chapterIndex = activity.getIntent().getIntExtra("chapter_index", 0);
							ChapterLoader loader = new NextChapterLoader(activity);
							// The intent's chapter_index is the base here, not the field
							// chapterIndex. For example, 7 loads 8 going forward and 6 going back.
							if (activity.isFirstDraw) {
								chapterIndex++;
								loader.setChapterIndex(chapterIndex);
							} else {
								chapterIndex--;
								loader.setChapterIndex(chapterIndex);
							}
							loader.setBookId(activity.bookId);
							loader.setPrimevalUrl(activity.getIntent().getStringExtra("key_primeval_url"));
							loader.load(activity.loadHandler, 0);
						}
					} else if (!activity.hasExtension(".zip") && !activity.hasExtension(".rar")) {
						if (direction == 1) {
							if (!activity.isOnlineBook() || activity.chapterList != null
									&& activity.chapterIndex >= activity.chapterList.getTotalCount() - 1) {
								activity.statePanel.setProgress(1.0F);
							}
							activity.statePanel.invalidate();
							LogUtil.info("show Jump_end");
							if (!activity.hasExtension(".txt") && (activity.hasExtension(".ndb") || activity.hasExtension(".ndz"))) {
								activity.findViewById(R.id.di_end2).setVisibility(View.GONE);
							} else {
								activity.findViewById(R.id.di_end2).setVisibility(View.VISIBLE);
							}
							if (activity.fromActivity != null && activity.fromActivity.equals("RARBrowser")) {
								activity.findViewById(R.id.jumpgoal_end).setVisibility(View.GONE);
								((TextView) activity.findViewById(R.id.jumplabel_end)).setTextSize(20.0F);
								((TextView) activity.findViewById(R.id.jumplabel_end))
										.setText(activity.resources.getString(R.string.next_article));
								((TextView) activity.findViewById(R.id.jumpother_end))
										.setText(activity.resources.getString(R.string.common_button_return));
							} else if (activity.isOnlineBook()
									&& activity.getIntent().getExtras().getString("key_primeval_url") != null
									&& (activity.getIntent().getExtras().getString("key_primeval_url")
											.contains("ndaction:readonline") || activity.getIntent().getExtras()
											.getString("key_primeval_url").contains("ndaction:listenonline"))) {
								String nextName = getChapterName(activity.bookKey, activity.chapterIndex + 1);
								if (nextName != null && !nextName.equals("")) {
									((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(nextName);
								} else if (activity.hasChapterList()) {
									// Chapter names are paged 20 to a page, and page numbers start
									// at 1. For example, next index 45 gives page 45 / 20 + 1 = 3
									// and position 45 % 20 = 5.
									int pageNumber = (activity.chapterIndex + 1) / 20 + 1;
									if (activity.chapterList != null) {
										if (activity.chapterList.getPageIndex() != pageNumber) {
											// The list is reloaded only when the loaded page is
											// not the one holding the next chapter.
											activity.loadChapterList(-2, Boolean.valueOf(false), true, activity.isLoadAsync());
										}
									} else {
										activity.loadChapterList(-2, Boolean.valueOf(false), true, activity.isLoadAsync());
									}
									if (activity.chapterIndex + 1 > activity.chapterList.getTotalCount() - 1) {
										((TextView) activity.findViewById(R.id.jumpgoal_end))
												.setText(R.string.common_label_none);
									} else if (activity.chapterNames != null && !activity.chapterNames.isEmpty()) {
										int positionInPage = (activity.chapterIndex + 1) % 20;
										if (positionInPage <= activity.chapterNames.size() - 1) {
											((TextView) activity.findViewById(R.id.jumpgoal_end))
													.setText((CharSequence) activity.chapterNames.get(positionInPage));
										} else {
											((TextView) activity.findViewById(R.id.jumpgoal_end))
													.setText(R.string.common_label_none);
										}
									} else {
										((TextView) activity.findViewById(R.id.jumpgoal_end)).setText("");
									}
								} else {
									((TextView) activity.findViewById(R.id.jumpgoal_end)).setText("");
								}
								((TextView) activity.findViewById(R.id.jumplabel_end)).setTextSize(20.0F);
								((TextView) activity.findViewById(R.id.jumplabel_end))
										.setText(activity.resources.getString(R.string.next_article));
								((TextView) activity.findViewById(R.id.jumpother_end))
										.setText(activity.resources.getString(R.string.common_button_return));
							} else {
								activity.findViewById(R.id.jumplabel_end).setVisibility(View.VISIBLE);
								// The next file becomes bookFile now, so confirming the panel
								// opens it.
								activity.bookFile = activity.nextFile;
								((TextView) activity.findViewById(R.id.jumpother_end))
										.setText(activity.resources.getString(R.string.common_button_return));
								((TextView) activity.findViewById(R.id.jumplabel_end))
										.setText(activity.resources.getString(R.string.next_article));
								if (activity.getIntent().getStringExtra("nextName") != null) {
									((TextView) activity.findViewById(R.id.jumpgoal_end))
											.setText(activity.getIntent().getStringExtra("nextName"));
								} else if (activity.nextFile != null) {
									if (activity.hasExtension(".ndz")) {
										((TextView) activity.findViewById(R.id.jumpgoal_end))
												.setText(activity.nextFile.getName()
														.substring(0, activity.nextFile.getName().lastIndexOf('.')));
									} else if (activity.hasExtension(".chm")) {
										String chapterTitle = activity.chmBook.getChapter(activity.nextChmIndex).getName();
										((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(chapterTitle);
									} else if (activity.hasExtension(".epub")) {
										int nextIndex = activity.epubBook.getNextChapterIndex(activity.chapterIndex);
										String chapterTitle = activity.epubBook.getChapter(nextIndex).getTitle();
										((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(chapterTitle);
									} else {
										((TextView) activity.findViewById(R.id.jumpgoal_end))
												.setText(activity.nextFile.getName());
									}
								} else {
									((TextView) activity.findViewById(R.id.jumpgoal_end))
											.setText(R.string.common_label_none);
								}
							}
							activity.showJumpEnd();
						} else {
							LogUtil.info("show Jump_pre");
							// The previous file becomes bookFile now, so confirming the panel
							// opens it.
							activity.bookFile = activity.previousFile;
							((TextView) activity.findViewById(R.id.jumpother_head))
									.setText(activity.resources.getString(R.string.common_button_return));
							((TextView) activity.findViewById(R.id.jumplabel_head))
									.setText(activity.resources.getString(R.string.pre_article));
							((TextView) activity.findViewById(R.id.jumplabel_head)).setTextSize(20.0F);
							if (activity.getIntent().getStringExtra("preName") != null) {
								((TextView) activity.findViewById(R.id.jumpgoal_head))
										.setText(activity.getIntent().getStringExtra("preName"));
							} else if (activity.previousFile != null) {
								if (activity.hasExtension(".ndz")) {
									((TextView) activity.findViewById(R.id.jumpgoal_head))
											.setText(activity.previousFile.getName()
													.substring(0, activity.previousFile.getName().lastIndexOf('.')));
								} else if (activity.hasExtension(".chm")) {
									String chapterTitle = activity.chmBook.getChapter(activity.previousChmIndex).getName();
									((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(chapterTitle);
								} else if (activity.hasExtension(".epub")) {
									int previousIndex = activity.epubBook.getPreviousChapterIndex(activity.chapterIndex);
									String chapterTitle = activity.epubBook.getChapter(previousIndex).getTitle();
									((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(chapterTitle);
								} else {
									((TextView) activity.findViewById(R.id.jumpgoal_head))
											.setText(activity.previousFile.getName());
								}
							} else {
								((TextView) activity.findViewById(R.id.jumpgoal_head))
										.setText(R.string.common_label_none);
							}
							if (activity.isOnlineBook() && activity.getIntent().getExtras().getString("key_primeval_url") != null
									&& (activity.getIntent().getExtras().getString("key_primeval_url")
											.contains("ndaction:readonline") || activity.getIntent().getExtras()
											.getString("key_primeval_url").contains("ndaction:listenonline"))) {
								String previousName = getChapterName(activity.bookKey, activity.chapterIndex - 1);
								if (previousName != null && !previousName.equals("")) {
									((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(previousName);
								} else if (activity.hasChapterList()) {
									// Index 0 has no previous chapter, so no list page is
									// requested.
									if (activity.chapterIndex - 1 < 0) {
										((TextView) activity.findViewById(R.id.jumpgoal_head))
												.setText(R.string.common_label_none);
									} else {
										// Same 20-per-page split as the forward case. For example,
										// previous index 19 gives page 1, position 19.
										int pageNumber = (activity.chapterIndex - 1) / 20 + 1;
										if (activity.chapterList != null) {
											if (activity.chapterList.getPageIndex() != pageNumber) {
												activity.loadChapterList(-1, Boolean.valueOf(false), true, activity.isLoadAsync());
											}
										} else {
											activity.loadChapterList(-1, Boolean.valueOf(false), true, activity.isLoadAsync());
										}
										if (activity.chapterNames != null && !activity.chapterNames.isEmpty()) {
											int positionInPage = (activity.chapterIndex - 1) % 20;
											if (positionInPage <= activity.chapterNames.size() - 1) {
												((TextView) activity.findViewById(R.id.jumpgoal_head))
														.setText((CharSequence) activity.chapterNames.get(positionInPage));
											} else {
												((TextView) activity.findViewById(R.id.jumpgoal_head))
														.setText(R.string.common_label_none);
											}
										} else {
											((TextView) activity.findViewById(R.id.jumpgoal_head)).setText("");
										}
									}
								} else {
									((TextView) activity.findViewById(R.id.jumpgoal_head)).setText("");
								}
							}
							if (activity.fromActivity != null && activity.fromActivity.equals("RARBrowser")) {
								((TextView) activity.findViewById(R.id.jumpgoal_head)).setVisibility(View.GONE);
							}
							activity.showJumpHead();
							activity.refreshJumpHead();
						}
					} else if (direction == 1) {
						activity.statePanel.setProgress(1.0F);
						activity.statePanel.invalidate();
						// Inside an archive, the next entry is named only when one exists;
						// otherwise bookPath is null and the none label shows.
						if (activity.archiveIndex + 1 < activity.archiveEntries.size()) {
							String entryPath = (String) activity.archiveEntries.get(activity.archiveIndex + 1);
							// Keeps the part after the last backslash, or else after the last
							// slash. "dir/a.txt" gives "a.txt", and a path with no separator stays
							// whole because lastIndexOf returns -1.
							if (entryPath.contains("\\")) {
								activity.bookPath = entryPath.substring(entryPath.lastIndexOf("\\") + 1);
							} else {
								activity.bookPath = entryPath.substring(entryPath.lastIndexOf("/") + 1);
							}
						} else {
							activity.bookPath = null;
						}
						((TextView) activity.findViewById(R.id.jumpother_end))
								.setText(activity.resources.getString(R.string.back_to_lib));
						((TextView) activity.findViewById(R.id.jumplabel_end))
								.setText(activity.resources.getString(R.string.next_article));
						if (activity.bookPath != null) {
							((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(activity.bookPath);
						} else {
							((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
						}
						activity.showJumpEnd();
					} else {
						// The first entry (index 0 or less) has no previous entry.
						if (activity.archiveIndex <= 0) {
							activity.bookPath = null;
						} else {
							String entryPath = (String) activity.archiveEntries.get(activity.archiveIndex - 1);
							if (entryPath.contains("\\")) {
								activity.bookPath = entryPath.substring(entryPath.lastIndexOf("\\") + 1);
							} else {
								activity.bookPath = entryPath.substring(entryPath.lastIndexOf("/") + 1);
							}
						}
						((TextView) activity.findViewById(R.id.jumpother_head))
								.setText(activity.resources.getString(R.string.back_to_lib));
						((TextView) activity.findViewById(R.id.jumplabel_head))
								.setText(activity.resources.getString(R.string.pre_article));
						if (activity.bookPath != null) {
							((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(activity.bookPath);
						} else {
							((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
						}
						activity.showJumpHead();
						activity.refreshJumpHead();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/**
	 * Tab 0 highlights recommend and tab 1 highlights unfinish. Any other index leaves both
	 * buttons unchanged. Only the selected tab gets the themed background.
	 */
	@SuppressWarnings("deprecation")
	final void updateEndTabs(int nTabIndex) {

		boolean bThemeDefault = SettingManager.getInstance().isThemeDefault();

		Button btnRecommend = (Button) this.findViewById(R.id.btn_tab_recommend);
		Button btnUnfinish = (Button) this.findViewById(R.id.btn_tab_unfinish);

		switch (nTabIndex) {

		case 0:

			btnRecommend.setBackgroundResource(ThemeResources.getResourceId("drawable",
					"text_endrecommend_tab_sel",
					R.drawable.text_endrecommend_tab_sel, bThemeDefault));
			btnUnfinish.setBackgroundDrawable(null);
			btnRecommend.setSelected(true);
			btnUnfinish.setSelected(false);

			break;

		case 1:

			btnUnfinish.setBackgroundResource(ThemeResources.getResourceId("drawable",
					"text_endrecommend_tab_sel",
					R.drawable.text_endrecommend_tab_sel, bThemeDefault));
			btnRecommend.setBackgroundDrawable(null);
			btnRecommend.setSelected(false);
			btnUnfinish.setSelected(true);

			break;

		default:

			break;

		}

	}

	static void applyRefreshView(TextViewerActivity activity, boolean refresh) {
		activity.refreshView(refresh);
	}

	static void emptyCallback() {}

	/**
	 * 根据当前翻页状态更新前进/后退按钮
	 */
	static void updateTurnButtons(TextViewerActivity activity) {
		// Does nothing until textDraw and its navigation state exist. Missing buttons are skipped.
		if (activity.textDraw != null && activity.textDraw.getNavigationState() != null) {
			NavigationState state = activity.textDraw.getNavigationState();
			if (activity.forwardButton != null) {
				boolean canGoForward = state.canGoForward();
				activity.forwardButton.setEnabled(canGoForward);
				// Selected is the inverse of enabled, so a button that cannot move shows its
				// selected look.
				activity.forwardButton.setSelected(!canGoForward);
			}
			if (activity.backwardButton != null) {
				boolean canGoBack = state.canGoBack();
				activity.backwardButton.setEnabled(canGoBack);
				activity.backwardButton.setSelected(!canGoBack);
			}
		}
	}

	static void closeMenu(TextViewerActivity activity, boolean animate) {
		activity.showMenu(false, animate);
	}

	/**
	 * 根据速度百分比计算滚屏档位（[0]）和滚动时间（[1]）
	 */
	static int[] computeScrollParams(TextViewerActivity activity, int speedPercent) {
		int baseTime = activity.baseScrollTime;
		int maxState = activity.maxScrollState;
		int[] params = new int[2];
		params[0] = 1;
		// Maps speed to a scroll state from 1 to maxScrollState. With maxScrollState 3: speed 0
		// gives 3, speed 50 gives rint(0.5 * 2 + 1) = 2, and speed 100 gives 1.
		params[0] = (int) (speedPercent == 100 ? 1.0 : Math.rint((100 - speedPercent) * 0.01 * (maxState - 1) + 1.0));
		// Caps the state at maxScrollState, since a speed below 0 would push it higher.
		params[0] = Math.min(params[0], maxState);
		// Time grows with speed from the base of 30. Speed 0 gives 30, 50 gives 45, and 100 gives
		// 60.
		params[1] = (int) (baseTime * (1.0 + speedPercent * 0.01));
		LogUtil.error("scroll time " + params[1] + " scroll pilex state[0] " + params[0]);
		return params;
	}

	static void stopAutoScroll(TextViewerActivity activity) {
		// Only acts when the autoScroll flag is already off and a scroller exists.
		if (activity.autoScroller != null && !activity.autoScroll) {
			activity.autoScrolling = false;
			activity.autoScroller.setActive(false);
			// Records false in the shared saved state so a restored activity does not resume
			// scrolling.
			if (savedState != null) {
				savedState.putBoolean("key_auto_scroll", false);
			}
		}
	}

	/**
	 * 启动智能章节
	 */
	final void openChapterIdentify() {
		String filePath = null;
		// For HTML books the current file comes from textDraw, since it can differ from
		// bookFilePath.
		if (matchesFileType(R.array.fileEndingHTML)) {
			filePath = textDraw.getCurrentFilePath();
		} else {
			filePath = bookFilePath;
		}
		Intent intent = new Intent(this, ChapterIdentify.class);
		Bundle bundle = new Bundle();
		bundle.putString("absolutePath", filePath);

		if (chapterName != null) {
			bundle.putString("chapterName", chapterName);
		}
		// Sends the encoding code known for this path so the identifier reads the file the same
		// way.
		bundle.putInt("code", ReaderSession.getEncodingCode(filePath));

		intent.putExtras(bundle);
		
		String primevalUrl = getIntent().getStringExtra("key_primeval_url");
		String markBookId = getMarkBookId(primevalUrl);
		intent.putExtra("filepath", bookFilePath);
		intent.putExtra("markBookId", markBookId);

		intent.putExtra("chapterIndex", chapterIndex);
		intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));

		intent.putExtra("chapterName", chapterName);
		// Read mode 0 sends the page location and index; any other mode sends line values.
		// read_location and _index must use the same mode.
		intent.putExtra("read_location", settings.getReadMode() == 0 ? textDraw.getPageLocation() : textDraw.getLineLocation());
		intent.putExtra("percent", statePanel.getProgress());
		intent.putExtra("_index", settings.getReadMode() == 0 ? textDraw.getPageIndex() : textDraw.getLineIndex());

		// The result comes back under request code 989, so the result handler has to match it.
		startActivityForResult(intent, 989);
	}

}
