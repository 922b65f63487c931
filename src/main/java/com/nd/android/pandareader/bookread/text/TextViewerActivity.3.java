package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.NdbType1Activity;
import com.nd.android.pandareader.bookread.ndb.touch.TouchHelper;
import com.nd.android.pandareader.bookread.text.textpanel.PendingTurn;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.common.FullScreenHelper;
import com.nd.android.pandareader.common.PaddingUtil;
import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;
import com.nd.android.pandareader.payment.PurchaseHintActivity;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.util.UrlUtil;
import com.nd.android.pandareader.zone.ndbzone.NdbType1OnlineActivity;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.NdDataHelper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextViewerActivity extends ViewerActivity {
	public static Bundle savedState = null;
	public static boolean autoScrollEnabled = true;
	boolean isLoading;
	View bottomMenu = null;
	private Animation hideAnimation = null;
	public boolean autoScrolling;
	private float lastPinchDistance;
	private FrameLayout contentFrame;
	SettingManager settings;
	private TextView textSizeLabel;
	private float pinchDistance;
	FullScreenHelper commonConfig;
	CustomDrawer drawer;
	AppraiseDialog appraiseDialog;
	ChapterService chapterService;
	PopupWindow catalogPopup;
	LeftLockedGallery topGallery;
	View galleryPanel;
	LeftLockedGallery panelGallery;
	TextDraw textDraw = null;
	StatePanelView statePanel = null;
	volatile boolean autoScroll = false;
	View brightnessView = null;
	View chapterPanel = null;
	boolean busy = false;
	boolean dialogShowing = false;
	int noteButtonHeight = -1;
	int touchMode = 0;
	private float fontScale = -1.0F;
	private int fontSizeIndex = 0;
	ArrayList topGalleryItems = null;
	TopGalleryAdapter topGalleryAdapter = null;
	ArrayList panelGalleryItems = null;
	PanelGalleryAdapter panelGalleryAdapter = null;
	View endRecommendView = null;
	PendingTurn pageView = null;
	boolean needRefresh = false;
	ServiceConnection serviceConnection = new ReadServiceConnection(this);
	int scrollInterval = 30;
	public Handler handler = new ViewerHandler(this);

	/**
	 * Moves the reader to the next chapter or entry by source: online chapter, online-read URL,
	 * RAR entry, NDB/UMD chapter, or a following file. A PendingTurn left by an earlier deferred
	 * call overrides autoExit, hideSys_ and state, so flags stashed when the animation began are
	 * the ones applied.
	 */
	private void advanceChapter(boolean autoExit, boolean hideSys_, int state, boolean transition) {
		messageHandler.sendEmptyMessage(9999);
		if (autoScroll) {
			stopAutoTurn(false);
		}
		awaitPageRender();
		// Read after auto-turn is stopped and awaitPageRender returns, so the flags reflect the
		// turn that just finished.
		if (pageView != null) {
			autoExit = pageView.isAutoExit();
			hideSys_ = pageView.isHideSys();
			state = pageView.getState();
		}

		if (isOnlineChapter) {
			if (needPurchase) {
				startActivityForResult(new Intent(this, PurchaseHintActivity.class).putExtra("code_from", "TextViewerActivity")
						.putExtra("code_des", paymentDescription)
						.putExtra("code_payment_entity", paymentEntity)
						.putExtra("code_destine_relative_directory", destineDirectory)
						, 10020);
			} else {
				boolean isLast = getIntent().getBooleanExtra("isLast", true);
				if (isLast) {
					showEndRecommend(-1);
				} else {
					Intent intent = new Intent(getIntent());
					intent.putExtra("key_auto_scroll", autoExit);
					intent.putExtra("key_auto_playbook", state);
					intent.putExtra("key_jump_state", -2);
					NdbType1OnlineActivity.openChapter(this, intent, 2, -2);
				}
			}
		} else if (isFromNet() && getIntent().getExtras().getString("key_primeval_url") != null && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline")
				|| getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
			loadChapter(autoExit, state, transition);
		} else if (fromActivity != null && fromActivity.equals("RARBrowser")) {
			if (archiveIndex == archiveEntries.size() - 1) {
				showEndRecommend(-1);
			} else {
				// With turn animation on and a transition requested, the move is deferred: the
				// flags go into a PendingTurn and only the animation starts, so archiveIndex is
				// not advanced on this pass.
				if (!shouldUseTextViewer(state) && textDraw != null && textDraw.isTurnAnimationEnabled() && transition) {
					pageView = new PendingTurn(null);
					pageView.setState(state);
					pageView.setAutoExit(autoExit);
					pageView.setHideSys(hideSys_);
					textDraw.startTurnAnimation(2);
				} else {
					archiveIndex++;
					if (archiveChapterIndexes != null) {
						// archiveChapterIndexes runs parallel to archiveEntries and holds numbers
						// as strings; a non-numeric entry makes parseInt throw.
						chapterIndex = Integer.parseInt((String) archiveChapterIndexes.get(archiveIndex));
					}
					entryName = (String) archiveEntries.get(archiveIndex);
					openArchiveEntry(autoExit, transition ? -2 : 0, state);
					// When the next entry is not shown in this viewer, this activity finishes and
					// the slide-in transition plays.
					if (!shouldUseTextViewer(state)) {
						finish();
						applyTransition(R.anim.in_from_right);
					}

				}
			}
		} else if (isFileType(".ndb") || isFileType(".umd")) {
			int offset;
			// Read mode 1 takes the scroll position, any other mode the page start; e.g. location
			// 2000 plus offset 35 gives 2035.
			if (settings.getReadMode() == 1) {
				offset = (int) (textDraw.getScrollLocation() + textDraw.getScrollOffset());
			} else {
				offset = (int) (textDraw.getPageStartLocation() + textDraw.getPageStartOffset());
			}

			int chapterIndex;
			if (isFileType(".umd")) {
				chapterIndex = UMDContents.findChapter(offset, 2);
			} else {
				// NDB chapter data is loaded on demand before the lookup.
				if (!NdbType1Activity.isLoaded(filePath)) {
					NdbType1Activity.load(filePath);
				}
				chapterIndex = NdbType1Activity.findChapter(offset, 2);
			}

			// -1 means no chapter follows this offset.
			if (chapterIndex == -1) {
				// read end
				showEndRecommend(-1);
			} else {
				showWaiting(false, 0);
				if (textDraw != null) {
					textDraw.setChapterSwitching(true);
				}
				textDraw.jumpToChapter(chapterIndex, 0, true, false);
				refreshPages();
			}
		} else {
			com.nd.android.pandareader.common.stat.StatHelper.onEvent(31);
			String uri = getIntent().getStringExtra("key_primeval_url");
			// Prefix match after lower-casing, so mixed-case scheme names also count.
			if (uri != null && (uri.toLowerCase().startsWith("ndaction:readonline") || uri.toLowerCase().startsWith("ndaction:listenonline"))) {
				loadChapter(autoExit, state, transition);
			} else if (!shouldUseTextViewer(state) && isPageAnimationEnabled() && textDraw != null && textDraw.isTurnAnimationEnabled() && transition) {
				pageView = new PendingTurn(null);
				pageView.setState(state);
				pageView.setAutoExit(autoExit);
				pageView.setHideSys(hideSys_);
				textDraw.startTurnAnimation(2);
			} else {
				unbindChapterService();
				unbindChapterService();
				if(chapterService != null){
					try {
						chapterService.stop();
					} catch (Exception e) {
						Logger.warn(e);
					}
				}
				// On failure the current page is restored and no transition plays.
				if (!loadNextChapter(autoExit, state)){				
					textDraw.restorePage();	
				} else {
					applyTransition(R.anim.in_from_right);
				}
			}
		}
	}

	/**
	 * Empty or missing path and chapter name in the bundle match anything; the chapter index must
	 * match exactly, and a missing one reads as -100.
	 */
	private boolean matchesSavedState(Bundle bundle) {
		boolean flag = false;
		if (bundle != null) {
			String statePath = bundle.getString("statePath");
			int stateChapterIndex = bundle.getInt("stateChapterIndex", -100);
			String stateChapterName = bundle.getString("stateChapterName");
			if ((TextUtils.isEmpty(statePath) || statePath.equals(getIntent().getStringExtra("absolutePath"))) && (TextUtils.isEmpty(stateChapterName) || stateChapterName.equals(chapterName)) && stateChapterIndex == chapterIndex) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * True only for a second finger going down inside the inner screen area, or any other action
	 * with exactly two pointers, and only while nothing else owns the touch (auto-scroll, page
	 * turn, selection, fling, waiting, panels, brightness view).
	 */
	private synchronized boolean isPinchGesture(MotionEvent event) {
		boolean result = true;
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (autoScroll || autoScrolling) {
			return false;
		}

		if (textDraw.isPageTurning() || textDraw.isSelectingText() || textDraw.isFlinging()) {
			return false;
		}

		if (isWaiting()) {
			return false;
		}

		if (busy || chapterPanel != null && chapterPanel.getVisibility() != View.GONE) {
			return false;
		}

		if (brightnessView != null && brightnessView.getVisibility() == View.VISIBLE) {
			return false;
		}

		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// Pages of one or two lines, note editing and the end recommendation all rule out
			// pinching.
			if (getLinesPerPage() == 1 || getLinesPerPage() == 2 || textDraw.isNoteEditing() || (endRecommendView != null && endRecommendView.getVisibility() == View.VISIBLE)) {
				return false;
			}

			// ignore pinches that start near the screen edges
			Display display = getWindowManager().getDefaultDisplay();
			// Both fingers must lie between a tenth and seven eighths of each dimension; e.g.
			// width 720 allows x from 72 to 630 (integer division).
			if (event.getX(0) < display.getWidth() / 10 || event.getX(0) > display.getWidth() * 7 / 8 || event.getX(1) < display.getWidth() / 10 || event.getX(1) > display.getWidth() * 7
					/ 8 || event.getY(0) < display.getHeight() / 10 || event.getY(0) > display.getHeight() * 7 / 8 || event.getY(1) < display.getHeight() / 10
					|| event.getY(1) > display.getHeight() * 7 / 8) {
				return false;
			}
		} else {
			if (event.getPointerCount() == 2) {
				return result;
			}
			return false;
		}

		return result;
	}

	static void markLoading(TextViewerActivity activity) {
		activity.isLoading = true;
	}

	/**
	 * Touch is locked before the dialog opens. Book id comes from the field, else from the URL;
	 * resType is 5 or 8 by URL text, else -1.
	 */
	static void showAppraiseDialog(TextViewerActivity activity) {
		int index = 0;
		int count = 5;
		activity.textDraw.setTouchLocked(true);
		String url = decodeUrl(activity.getIntent().getStringExtra("key_primeval_url"));
		String bookId = activity.bookId;
		if (TextUtils.isEmpty(bookId)) {
			bookId = parseBookId(url);
		}
		String bookName = UrlUtil.getBookName(url);
		int resType = -1;
		if (url != null && !url.equals("")) {
			String lowerUrl = url.toLowerCase();
			if (lowerUrl.contains("restype=5")) {
				resType = 5;
			} else if (lowerUrl.contains("restype=8")) {
				resType = 8;
			}
		}
		activity.appraiseDialog = new AppraiseDialog(activity);
		if (!TextUtils.isEmpty(bookId)) {
			activity.appraiseDialog.setBookId(bookId);
			activity.appraiseDialog.setBookName(bookName);
			activity.appraiseDialog.setResType(resType);
		} else {
			// Without a book id, stored appraisal info is used; failing that, a summary of the
			// first chapter titles plus the page text is sent.
			AppraisedInfo appraisedInfo = NdDataHelper.getAppraisedInfo(activity.filePath);
			if (appraisedInfo != null) {
				activity.appraiseDialog.setBookId(appraisedInfo.bookId);
				activity.appraiseDialog.setBookName(appraisedInfo.bookName);
				activity.appraiseDialog.setResType(appraisedInfo.resType);
			} else {
				activity.appraiseDialog.setFilePath(activity.filePath);
				// summary made of the first chapter titles (at most five)
				String summary = "";
				if (activity.isFileType(".txt")) {
					summary = activity.getTxtSummary();
				} else if (activity.isFileType(".ndb")) {
					com.nd.android.pandareaderlib.parser.ndb.data.ChapterList chapters = com.nd.android.pandareaderlib.parser.ndb.NdbParser
							.open(activity.filePath).getBook().getChapters();
					int size = chapters.size();
					// count becomes min(size, 5); each title is followed by CR LF.
					if (size <= 5) {
						count = size;
					}
					summary = "";
					for (; index < count; index++) {
						summary = new StringBuilder(String.valueOf(summary)).append(chapters.get(index).toString()).append('\r')
								.append('\n').toString();
					}
				} else if (activity.isFileType(".umd")) {
					com.nd.android.pandareaderlib.parser.umd.UmdParser umdParser = new com.nd.android.pandareaderlib.parser.umd.UmdParser();
					// An open failure is only logged; chapters are still read afterwards.
					try {
						umdParser.open(activity.filePath);
					} catch (IOException e) {
						Logger.error(e);
					}
					com.nd.android.pandareaderlib.parser.umd.UmdChapterList chapters = umdParser.getChapters();
					int chapterCount = umdParser.getChapterCount();
					if (chapterCount <= 5) {
						count = chapterCount;
					}
					summary = "";
					for (; index < count; index++) {
						String line = new StringBuilder(String.valueOf(summary))
								.append(((com.nd.android.pandareaderlib.parser.umd.UmdChapter) chapters.get(index)).toString()).toString();
						summary = new StringBuilder(String.valueOf(line)).append('\r').append('\n').toString();
					}
				} else if (activity.isFileType(".ndz")) {
					List chaptersList = activity.getIntent().getStringArrayListExtra("chaptersList");
					if (chaptersList == null || chaptersList.size() == 0) {
						// An empty or absent list returns before the dialog is shown.
						return;
					}
					int size = chaptersList.size();
					if (size <= 5) {
						count = size;
					}
					for (; index < count; index++) {
						String entry = (String) chaptersList.get(index);
						// Four characters are cut from each end, so every entry needs at least
						// eight characters or substring throws.
						String line = new StringBuilder(String.valueOf(summary)).append(entry.substring(4, entry.length() - 4))
								.toString();
						summary = new StringBuilder(String.valueOf(line)).append('\r').append('\n').toString();
					}
				}
				activity.appraiseDialog.setSummary(summary);
				activity.appraiseDialog.setPageText(activity.textDraw.getPageText());
			}
		}
		activity.appraiseDialog.show();
		com.nd.android.pandareader.common.guide.GuideManager.show(activity, com.nd.android.pandareader.common.guide.GuideType.l2r);
		activity.onDialogShown();
	}

	static void showTopGallery(TextViewerActivity activity) {
		if (activity.topGalleryItems != null && activity.topGalleryItems.size() > 0) {
			if (activity.topGalleryAdapter == null) {
				activity.topGalleryAdapter = new TopGalleryAdapter(activity);
			}
			activity.topGalleryAdapter.setItems(activity.topGalleryItems);
			activity.topGallery.setGalleryAdapter(activity.topGalleryAdapter);
			activity.topGallery.setVisibility(View.VISIBLE);
			activity.topGallery.setFadingEdgeLength(0);
			activity.topGallery.setItemClickListener(new TopGalleryClickListener(activity));
			activity.topGallery.setItemSelectedListener(new TopGallerySelectedListener(activity));
		}
	}

	static void showPanelGallery(TextViewerActivity activity) {
		if (activity.panelGalleryItems != null && activity.panelGalleryItems.size() > 0) {
			if (activity.panelGalleryAdapter == null) {
				activity.panelGalleryAdapter = new PanelGalleryAdapter(activity);
			}
			activity.panelGalleryAdapter.setItems(activity.panelGalleryItems);
			activity.panelGallery = (LeftLockedGallery) activity.galleryPanel.findViewById(R.id.gallery);
			activity.panelGallery.setGalleryAdapter(activity.panelGalleryAdapter);
			activity.panelGallery.setVisibility(View.VISIBLE);
			activity.panelGallery.setFadingEdgeLength(0);
			activity.panelGallery.setItemClickListener(new PanelGalleryClickListener(activity));
			activity.panelGallery.setItemSelectedListener(new PanelGallerySelectedListener(activity));
		}
	}

	static void clearAppraiseDialog(TextViewerActivity activity) {
		activity.appraiseDialog = null;
	}

	/**
	 * name stays null unless the file type matches one of the branches, and lastIndexOf then
	 * throws.
	 */
	static String getBookTitle(TextViewerActivity activity) {
		String name = null;
		if (activity.isFileType(".txt")) {
			String primevalUrl = activity.getIntent().getStringExtra("key_primeval_url");
			if (primevalUrl != null && !primevalUrl.equals("")) {
				name = UrlUtil.getBookName(primevalUrl);
			} else {
				name = activity.filePath.substring(activity.fileName.lastIndexOf(47) + 1);
			}
		} else if (activity.isFileTypeIn(R.array.fileEndingHTML) || activity.isFileType(".ndb")
				|| activity.isFileType(".umd") || activity.isFileType(".ndz") || activity.isFileType(".chm") || activity.isFileType(".epub")
				|| activity.isFileType(".zip") || activity.isFileType(".rar")) {
			name = activity.filePath.substring(activity.filePath.lastIndexOf(47) + 1);
		}
		// The name is cut before the last occurrence of that character, or kept whole if absent,
		// then wrapped in the two bracket characters.
		int lastIndexOf = name.lastIndexOf(46);
		return "\u300a" + (lastIndexOf != -1 ? name.substring(0, lastIndexOf) : name) + "\u300b";
	}

	static int getNoteButtonHeight(TextViewerActivity activity) {
		// -1 marks the height as not yet computed; later calls return the cached value.
		if (activity.noteButtonHeight == -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the image bounds are decoded, no bitmap is allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(activity.getResources(), R.drawable.note_btn_leftup, options);
			float density = activity.getResources().getDisplayMetrics().density;
			// e.g. outHeight 40 at density 1.5 gives 60.
			activity.noteButtonHeight = new Float(options.outHeight * density).intValue();
		}
		return activity.noteButtonHeight;
	}

	static void saveReadProgress(TextViewerActivity activity) {
		// Any failure while saving is logged and never reaches the caller.
		try {
			long startTime = ApplicationInit.getInstance().getReadStartTime();
			long duration = ApplicationInit.getInstance().getReadDuration();
			ReadPosition position = activity.getReadPosition();
			if (activity.isOnlineChapter) {
				String path = position.path;
				long location = position.location;
				activity.saveOnlineProgress(path, position.percent, position.offset, startTime, duration);
			} else if (position != null) {
				activity.saveProgress(position.path, position.location, position.percent, position.offset, startTime, duration);
			}
		} catch (Exception e) {
			Logger.warn(e);
		}
	}

	private synchronized void handleZoom(MotionEvent event) {
		// Acts only in touch mode 2 on an accepted pinch gesture.
		if (touchMode == 2 && isPinchGesture(event)) {
			float distance = TouchHelper.getDistance(event);
			textDraw.cancelPendingPress();
			if(catalogPopup != null && catalogPopup.isShowing())
				catalogPopup.dismiss();
			
			// Movements of 3 px or less from lastPinchDistance are ignored.
			if (Math.abs(distance - lastPinchDistance) > 3F) {
				// Spreading the fingers by 40 px adds 4 to fontScale; pinching in subtracts.
				float deltaScale = (distance - pinchDistance) / 10;
				pinchDistance = distance;
				fontScale = fontScale + deltaScale;
				int fontSize = clampSize(fontScale);
				int defaultSize = 15 + settings.getTextSizeLevel();
				if (fontSizeIndex != fontSize) {
					fontSizeIndex = fontSize;
					textSizeLabel.setText(getString(R.string.text_size, Integer.toString(fontSizeIndex)));
				}
				// fontScale never drops below 8; at or under it the value is reset to 8 and no
				// matrix is applied.
				if (fontScale > 8) {
					Matrix scaleMatrix = new Matrix();
					// In landscape the content is rotated 90 degrees and shifted by width minus
					// height; read mode 0 omits the left padding.
					if (textDraw.getWidth() > textDraw.getHeight()) {
						scaleMatrix.setRotate(90F, textDraw.getHeight() / 2, textDraw.getHeight() / 2);
						if (settings.getReadMode() != 0) {
							scaleMatrix.postTranslate(textDraw.getWidth() - textDraw.getHeight() + PaddingUtil.scaleOffset(PaddingUtil.getPaddingRect().left) + TextDraw.leftOffset, TextDraw.topOffset);	
						} else {
							scaleMatrix.postTranslate(textDraw.getWidth() - textDraw.getHeight(), TextDraw.topOffset);
						}
					} else {
						if (settings.getReadMode() != 0)
							scaleMatrix.postTranslate(PaddingUtil.scaleOffset(PaddingUtil.getPaddingRect().left), TextDraw.topOffset);
						else
							scaleMatrix.postTranslate(0, TextDraw.topOffset);
					}

					// Scale is fontScale over the base size 15 plus level; e.g. 24 with level 3
					// gives 24/18, about 1.33.
					scaleMatrix.postScale(fontScale / defaultSize, fontScale / defaultSize, textDraw.getWidth() / 2, textDraw.getHeight() / 2);
					textDraw.setScaling(true);
					textDraw.setScaleMatrix(scaleMatrix);
					textDraw.invalidate();
				} else {
					fontScale = 8;
				}
			}			
		}
	}

	static void startWorker(TextViewerActivity activity, String first, String second) {
		new WorkerThread(activity, first, second).start();
	}

	static void saveFavorite(com.nd.android.pandareader.favorite.model.FavoriteEntry entry) {
		com.nd.android.pandareader.favorite.FavoriteDb favoriteDb = new com.nd.android.pandareader.favorite.FavoriteDb();
		favoriteDb.open();
		// The database is closed in every case; save errors are logged and swallowed.
		try {
			favoriteDb.save(entry);
		} catch (Exception e) {
			Logger.error(e);
			return;
		} finally {
			favoriteDb.close();
		}
	}

	private void hideReadPanel(boolean animate) {
		// Click listeners are removed so the hidden panel's buttons stop reacting.
		bottomMenu.clearFocus();
		findViewById(R.id.top_back).setOnClickListener(null);
		findViewById(R.id.txt_content).setOnClickListener(null);
		findViewById(R.id.txt_bookmark).setOnClickListener(null);
		contentFrame.requestLayout();
		bottomMenu.setVisibility(View.INVISIBLE);
		if (textDraw != null) {
			textDraw.setPanelClosed(true);
		}
		if (animate) {
			bottomMenu.startAnimation(hideAnimation);
		}
		if (textDraw != null) {
			textDraw.setPanelShowing(false);
		}
		if (commonConfig != null) {
			if (findViewById(R.id.LinearLayoutListener) != null) {
				findViewById(R.id.LinearLayoutListener).getVisibility();
			}
			// Full-screen state is re-applied from settings once the panel hides.
			commonConfig.apply(settings.isFullScreen(), animate);
		}
		com.nd.android.pandareader.util.popup.PopupManager.getInstance().dismissAll();
		// An open drawer stays visible.
		if (drawer != null && !drawer.isOpen()) {
			drawer.setVisibility(View.GONE);
		}
	}

	private void loadChapterAsync(boolean backgroundLoad, boolean allowCancel, int fromLastChapter, boolean transition) {
		// Does nothing while the waiting state is shown.
		if (isWaiting()) {
			return;
		}
		// The index is advanced before the thread starts, so the thread works on the target
		// chapter while previousChapterIndex keeps the old one.
		previousChapterIndex = chapterIndex;
		chapterIndex++;
		if (textDraw != null) {
			textDraw.setChapterSwitching(true);
		}

		new NextChapterThread(this, allowCancel, fromLastChapter, transition, backgroundLoad).start();
	}

	static void clearDialogShowing(TextViewerActivity activity) {
		activity.dialogShowing = false;
	}

	static void markRefresh(TextViewerActivity activity) {
		activity.needRefresh = true;
	}

	/**
	 * All failures are logged and the reader stays where it is.
	 */
	static void openChapterList(TextViewerActivity activity) {
		try {
			Intent intent = new Intent(activity, ROChapterActivity.class);
			if (activity.bookInfo == null) {
				activity.initBookInfo();
			}
			int sectOffset;
			long location;
			// Page mode uses the page start, scroll mode the scroll position, other modes 0.
			switch (activity.settings.getReadMode()) {
				case 0:
					location = activity.textDraw.getPageStartLocation();
					sectOffset = activity.textDraw.getPageStartOffset();
					break;
				case 1:
					location = activity.textDraw.getScrollLocation();
					sectOffset = activity.textDraw.getScrollOffset();
					break;
				default:
					sectOffset = 0;
					location = 0L;
					break;
			}
			// Payment data is loaded synchronously when not cached; a failed load still opens the
			// list.
			if (com.nd.android.pandareader.payment.PaymentCache.get(activity.bookId) == null) {
				try {
					com.nd.android.pandareader.payment.PaymentLoader.load(activity.bookId, false);
				} catch (Exception e) {
					Logger.error(e);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("chapterIndex", activity.chapterIndex);
			bundle.putLong("location", location);
			bundle.putInt("sectOffset", sectOffset);
			bundle.putString("siteid", activity.siteId);
			bundle.putString("bookid", activity.bookId);
			bundle.putString("chaptersurl", activity.bookInfo.getChaptersUrl());
			bundle.putString("bookname", activity.bookInfo.getBookName());
			bundle.putInt("siteFlag", 1);
			bundle.putString("from", "TextViewer");
			bundle.putString("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
			intent.putExtras(bundle);
			String markBookId = parseBookId(activity.getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", activity.filePath);
			intent.putExtra("markBookId", markBookId);
			intent.putExtra("chapterIndex", activity.chapterIndex);
			intent.putExtra("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", activity.chapterName);
			// The same location and offset also go out as extras under "read_location" and
			// "_index".
			intent.putExtra("read_location", location);
			intent.putExtra("percent", activity.statePanel.getPercent());
			intent.putExtra("_index", sectOffset);
			activity.startActivityForResult(intent, 1236);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
