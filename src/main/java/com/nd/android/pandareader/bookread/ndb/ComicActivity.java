/*
 * Shows image-based books (ndb, umd, cbr and cbz archives) one page at a time. It uses three
 * ImageViews: the center view shows the current page, and the left and right views hold
 * neighbouring pages for swipe transitions. loadBook picks a backend by the lowercased file
 * extension, fills the page count and chapter tables, restores the saved page, then passes an
 * OpenBookTask to showWaiting. Pages are decoded into the shared currentImage field and wrapped in
 * a PageInfo, then either posted to pageHandler or applied at once; fitImage then aligns them
 * through the shared touchMatrix. Touch, buttons, keys and menu items all funnel page turns
 * through handleMenuAction, and finish writes reading progress to MagazineStore and FavoriteDao.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.helper.NdbDialogs;
import com.nd.android.pandareader.bookread.ndb.helper.TouchHelper;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.bookread.ndb.view.AdView;
import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareader.browser.compressfile.CompressFile;
import com.nd.android.pandareader.browser.compressfile.ArchiveUtils;
import com.nd.android.pandareader.browser.compare.PinyinNameComparator;
import com.nd.android.pandareader.common.DialogHelperListener;
import com.nd.android.pandareader.common.DialogHelper;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.view.SeekBarHelper;
import com.nd.android.pandareader.favorite.BookMarkAddDiaActivity;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;
import com.nd.android.pandareaderlib.parser.ndb.NdbImageUtils;
import com.nd.android.pandareaderlib.parser.ndb.item.MagazineRecord;
import com.nd.android.pandareaderlib.parser.ndb.item.PageLoader;
import com.nd.android.pandareaderlib.parser.umd.UmdChapter;
import com.nd.android.pandareaderlib.parser.umd.UmdChapterList;
import com.nd.android.pandareaderlib.parser.umd.UmdDocument;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class ComicActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so every instance shares it; onClick (lock) and onResume point its handler at
	 * lockHandler while the accelerometer listener is registered, and onPause or unlock clear it.
	 */
	static HandlerHolder handlerHolder = new HandlerHolder();
	/**
	 * Set in onConfigurationChanged once the orientation setting reads 2; while true, each
	 * configuration change re-shows the lock panel.
	 */
	public static boolean orientationLocked = false;
	public static boolean autoRotate = true;

	private ViewGroup titleLayout;
	private ViewGroup toolbarLayout;

	private String filePath;
	private String title;
	private String[] chapterNames;

	/**
	 * Only the backend that matches the extension is opened; the other two stay null for the life
	 * of the activity.
	 */
	MobileKeyProvider ndbBook;
	UmdDocument umdDocument;
	CompressFile archive = null;
	private MagazineRecord record;

	/**
	 * Total pages; for archives it is the number of image entries, so non-image entries are not
	 * counted.
	 */
	int pageCount;

	/**
	 * First page index of each chapter; currentChapterIndex and showJumpBar read it in ascending
	 * order. Archives get the single entry {0}.
	 */
	int[] chapterOffsets;

	/**
	 * Displayed width divided by intrinsic width, recomputed by fitImage and copied into each new
	 * PageInfo.
	 */
	float scale = 1.0f;
	ImageView leftImage;
	ImageView centerImage;
	ImageView rightImage;
	/**
	 * Set by fitImage when the page's left or right side is in view; a flick released at such an
	 * edge turns the page instead of panning.
	 */
	private boolean atLeftEdge = false;
	private boolean atRightEdge = false;
	/**
	 * NdbFileItem entries sorted by PinyinNameComparator; list position is the page index, and
	 * each item's index is its position in the archive's full entry list.
	 */
	ArrayList imageEntries;
	/**
	 * Armed on touch-down at an edge and consumed on release, so one gesture can trigger at most
	 * one edge flick.
	 */
	private boolean edgeSwipePending = false;

	/**
	 * Zero-based page on screen; swipe handling shifts it briefly by one before goNext or
	 * goPrevious moves it back.
	 */
	int pageIndex;
	/**
	 * Shared output slot: decodePage and loadPage write the decoded page here, and showPage or
	 * showPendingPage read it when the handler message arrives.
	 */
	Drawable currentImage;
	/**
	 * View that loadPage targets; showPendingPage fills it when the posted message is handled.
	 */
	ImageView pendingView;
	/**
	 * Weak reference, so a cached failure toast can be collected once nothing else holds it.
	 */
	WeakReference toastRef;
	private ViewGroup rootView;

	/**
	 * Orientation mode passed to setScreen; onPause turns a value of 2 into 0 or 1 to pin the
	 * current orientation.
	 */
	private int savedOrientation = 0;

	static SensorEventListener sensorListener = new SensorListener();
	View lockPanel = null;

	private ImageButton lockButton = null;
	private ImageButton unlockButton = null;

	private SensorManager sensorManager = null;

	private Sensor sensor = null;
	View jumpBar = null;

	private SeekBar jumpSeekBar = null;
	TextView jumpLabel = null;

	/**
	 * Set by decodePage when getFitScale exceeds 1.0001 and reset by clearImageScaled.
	 */
	boolean imageScaled = false;

	Handler lockHandler = new LockHandler(this);
	Timer lockTimer = null;

	Handler jumpHandler = new JumpHandler(this);
	Handler pageHandler = new PageHandler(this);

	Runnable startupRunnable = new StartupRunnable(this);

	AdView adView;

	private SeekBar.OnSeekBarChangeListener jumpSeekListener = new JumpSeekListener(this);

	/**
	 * Lowercase suffix including the dot, such as ".cbz"; stays empty when the path has no dot,
	 * which matches no backend.
	 */
	protected String extension = "";

	/**
	 * Degrees in steps of 90; rotateImages resets it to 0 on a full turn.
	 */
	private int rotation;

	/**
	 * Null when rotation is 0, otherwise a rotation by the current angle.
	 */
	private Matrix rotationMatrix;

	private DialogHelper dialogHelper;

	private DialogHelperListener dialogCallback = new ComicBarCallback(this);

	/**
	 * Reads the file's bounds without decoding pixels. If either file dimension reaches the screen
	 * size, it returns the larger of screenWidth/bitmapWidth and screenHeight/bitmapHeight,
	 * measured against the decoded (possibly downsampled) bitmap; otherwise it returns 1. Example:
	 * a 480x800 screen, a 1200x1600 file and a 300x400 bitmap give 1.6 and 2.0, so 2.0. A null
	 * bitmap, an empty path, a missing file or an exception gives 1.
	 */
	private static float getFitScale(Bitmap bitmap, String localFilePath){
		float retScale = 1f;
		if (bitmap == null||TextUtils.isEmpty(localFilePath)){
			return 1.0f;
		}
		BufferedInputStream bis = null;
		int imageWid;
		int imageHei;
		try{
			File f = new File(localFilePath);
			if (!f.exists()){
				return 1.0f;
			}
			bis = new BufferedInputStream(new FileInputStream(f));
			BitmapFactory.Options bmpFac = NdbImageUtils.decodeBounds(bis);
			imageWid = bmpFac.outWidth;
			imageHei = bmpFac.outHeight;
			int[] resolution = AppUtils.getScreenSize();
			if (imageWid >= resolution[0] || imageHei >= resolution[1]){
				float scal1 = resolution[0]/(bitmap.getWidth()*1f);
				float scal2 = resolution[1]/(bitmap.getHeight()*1f);
				retScale = scal1 > scal2 ? scal1 : scal2;
			}
		}catch (Throwable e){
			Logger.error(e);
		}finally {
			if (bis != null){
				try{
					bis.close();
				}catch (Exception e){
					Logger.debug(e);
				}
			}
		}
		return retScale;
	}

	/**
	 * Records the image's unrotated intrinsic size in the imageWidth and imageHeight fields and in
	 * pageInfo, so fitImage later maps those bounds through the view matrix. A non-null identity
	 * matrix is rebuilt with the current angle before the transform.
	 */
	private Drawable rotateDrawable(Drawable image, PageInfo pageInfo) {
		if (rotationMatrix != null && rotationMatrix.isIdentity()) {
			rotationMatrix = new Matrix();
			rotationMatrix.postRotate(rotation);
		}
		if (image != null) {
			imageHeight = image.getIntrinsicHeight();
			imageWidth = image.getIntrinsicWidth();
			pageInfo.width = imageWidth;
			pageInfo.height = imageHeight;
		}
		return NdbImageUtils.transform(image, rotationMatrix);
	}

	/**
	 * Reads the book path from the intent data. A null path shows a toast and finishes. Each
	 * backend branch fills chapterNames, chapterOffsets, pageCount and title, and failing to open
	 * a file finishes the activity before any task starts.
	 */
	private void loadBook() {
		Intent mIntent = getIntent();
		Uri path = mIntent.getData();
		filePath = (path == null) ? null : path.getPath();

		if (filePath == null) {
			ToastUtil.show("invalid parameters");
			finish();
		} else {
			int lastDot = filePath.lastIndexOf('.');
			// Example: "/sd/Book.CBZ" yields ".cbz"; a path with no dot keeps the current empty
			// extension.
			extension = (lastDot >= 0) ? filePath.toLowerCase().substring(lastDot) : extension;

			if (hasExtension(".ndb")) {
				ndbBook = MobileKeyProvider.open(filePath);
				if (!ndbBook.isValid()) {
					ToastUtil.show(R.string.can_not_open_ndb);
					finish();
					return;
				} else if (!ndbBook.isAuthorized(this)) {
					NdbDialogs.showMessage(this, getString(R.string.ndb_not_authorized));
					return;
				}

				// The "sectOffset" extra defaults to -1; a negative value is clamped to 0 after
				// the bookmark lookup.
				pageIndex = mIntent.getIntExtra("sectOffset", -1);

				// set magzine record
				try {
					record = MagazineStore.findByKey(this, filePath);

					// With no stored magazine record, one is built with the localized date format,
					// inserted, then read back by the returned id, so the record carries its
					// stored book id.
					if (record == null) {
						pageIndex = (pageIndex < 0) ? 0 : pageIndex;

						// save record.
						record = ndbBook
								.createRecord(getString(R.string.date_format));

						try {
							record = MagazineStore.findById(this,
									MagazineStore.insert(this, record));
						} catch (Throwable e) {
							Logger.error(e);
						}
					}
					// restoreBookmark overrides the intent's page whenever FavoriteDao has an
					// entry for this path.
					restoreBookmark();
					pageIndex = (pageIndex < 0) ? 0 : pageIndex;
				} catch (Throwable e1) {
					Logger.error(e1);
				}

				chapterOffsets = ndbBook.getChapterOffsets();

				List<String> list = ndbBook.getChapterNames();
				if (list != null) {
					chapterNames = list.toArray(new String[list.size()]);
				}
				pageCount = ndbBook.getPageCount();
				title = ndbBook.getName();
				if (TextUtils.isEmpty(title)) {
					// The fallback title keeps the leading separator, because the substring starts
					// at lastIndexOf rather than one past it.
					title = filePath.substring(filePath
							.lastIndexOf(File.separatorChar));
				}
			} else if (hasExtension(".umd")) {
				umdDocument = UmdDocument.open(filePath);
				if (umdDocument == null) {
					Toast.makeText(this,
							getString(R.string.loading_failed),
							Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				UmdChapterList listChapter = umdDocument.getChapters();
				int size = listChapter.size();
				if (size > 0) {
					chapterNames = new String[size];
					for (int i = 0; i < size; i++) {
						chapterNames[i] = listChapter.get(i).getTitle();
					}
				}

				chapterOffsets = umdDocument.getChapterOffsets();

				pageCount = umdDocument.getPageCount();
				title = umdDocument.getTitle();
				if (TextUtils.isEmpty(title)) {
					title = filePath.substring(filePath
							.lastIndexOf(File.separatorChar));
				}
				// Without a bookmark, pageIndex keeps its prior value, which starts at 0.
				restoreBookmark();
			} else if (hasExtension(".cbr") || hasExtension(".cbz")) {
				archive = ArchiveUtils.getArchive(filePath);
				if (archive == null) {
					Toast.makeText(this,
							getString(R.string.loading_failed),
							Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				chapterNames = new String[1];
				title = filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1);
				chapterNames[0] = title;

				chapterOffsets = new int[1];
				chapterOffsets[0] = 0;

				imageEntries = new ArrayList();
				ArrayList list = archive.getEntryNames();
				for (int i = 0; i < list.size(); i++) {
					String name = (String) list.get(i);
					// Only names with an image ending become pages; entry.index keeps the original
					// archive position so extraction can address the entry directly.
					if (AppUtils.hasFileEnding(name, R.array.fileEndingImage)) {
						NdbFileItem entry = new NdbFileItem();
						entry.index = i;
						entry.fileName = name;
						imageEntries.add(entry);
					}
				}

				Collections.sort(imageEntries, new PinyinNameComparator(this));
				pageCount = imageEntries.size();
				pageIndex = 0;
				restoreBookmark();
			}
			// The book is loaded and the first page is shown by the queued task, not synchronously
			// here.
			showWaiting(new OpenBookTask(this));
		}
	}

	/**
	 * Maps the page's unrotated corners (0,0) and (width,height) through the view's matrix to get
	 * the displayed rectangle. On each axis it centers an image smaller than the screen, or
	 * otherwise closes any gap at an edge. It updates the edge flags, scale and zoom level, then
	 * installs the corrected matrix. Images without a PageInfo tag are left untouched.
	 */
	void fitImage(ImageView image) {
		float translateX = 0f;
		float translateY = 0f;

		Matrix curMatr = image.getImageMatrix();
		PageInfo pageInfo = (PageInfo) image.getTag(-1000);
		if (pageInfo != null) {
			float[] tl = {0, 0};
			float[] br = {pageInfo.width, pageInfo.height};

			curMatr.mapPoints(tl);
			curMatr.mapPoints(br);

			float imageHeight = br[1]-tl[1];
			float imageWidth = br[0]-tl[0];

			int[] resolution = AppUtils.getScreenSize();

			int dispHeight = resolution[1];
			int dispWidth = resolution[0];

			// Example: a 600-pixel-high display on an 800-pixel screen with top 0 gives translateY
			// = (800-600)/2 - 0 = 100.
			if (imageHeight < dispHeight) {
				translateY = (dispHeight - imageHeight) / 2f - tl[1];
			} else if (tl[1] > 0f) {
				translateY = -tl[1];
			} else if (br[1] < dispHeight) {
				translateY = dispHeight - br[1];
			}

			if (imageWidth < dispWidth) {
				translateX = (dispWidth - imageWidth) / 2f - tl[0];
				atLeftEdge = true;
				atRightEdge = true;
			} else if (tl[0] > 0f) {
				translateX = -tl[0];
				atLeftEdge = true;
				atRightEdge = false;
			} else if (br[0] < dispWidth) {
				translateX = dispWidth - br[0];
				atRightEdge = true;
				atLeftEdge = false;
			} else {
				atLeftEdge = false;
				atRightEdge = false;
			}

			scale = imageWidth / pageInfo.width;
			pageInfo.scale = scale;
			pageInfo.rightEdge = atRightEdge;
			pageInfo.leftEdge = atLeftEdge;
			// 1 means larger than the screen on some axis, so a drag pans; -1 means the image
			// fits. 3 (four times the screen on an axis) and -3 (a quarter or less on both) are
			// the limits at which dispatchTouchEvent refuses further pinching in that direction.
			pageInfo.zoomLevel = ((imageHeight > dispHeight) || (imageWidth > dispWidth)) ? 1
					: -1;

			if ((imageHeight >= (dispHeight << 2))
					|| (imageWidth >= (dispWidth << 2)))
				pageInfo.zoomLevel = 3;
			else if ((imageHeight <= (dispHeight >> 2))
					&& (imageWidth <= (dispWidth >> 2))) {
				pageInfo.zoomLevel = -3;
			}
			zoomLevel = pageInfo.zoomLevel;
			// The shared touchMatrix ends up equal to the last fitted view's matrix, which later
			// gestures and loads start from.
			touchMatrix.set(curMatr);
			touchMatrix.postTranslate(translateX, translateY);
			image.setImageMatrix(touchMatrix);
		}
	}

	/**
	 * Decodes page index into currentImage, then posts message with a PageInfo to pageHandler. The
	 * width and height come from the fields last set by rotateDrawable, and showPage replaces them
	 * when it rotates the new image. An out-of-range archive index leaves currentImage null.
	 */
	void decodePage(int index, int message) {
		currentImage = null;
		if (hasExtension(".ndb")) {
			PageLoader page = ndbBook.getPage(index);
			if (page != null) {
				currentImage = page.getDrawable();
			}
		} else if (hasExtension(".umd")) {
			currentImage = umdDocument.getPageImage(index);
		} else if ((hasExtension(".cbr") || hasExtension(".cbz"))
				&& index >= 0 && index < imageEntries.size()) {
			String name = ((NdbFileItem) imageEntries.get(index)).fileName;
			int entryIndex = ((NdbFileItem) imageEntries.get(index)).index;

			String path;
			// ArchiveUtils extracts by name and entry index; other archive types extract by name
			// alone. Both return a file path, or null on failure.
			if (archive instanceof ArchiveUtils) {
				path = ((ArchiveUtils) archive).extractEntry(name, entryIndex);
			} else {
				path = archive.extract(name, false);
			}

			Bitmap bitmap = null;
			if (path != null) {
				long start = System.currentTimeMillis();
				bitmap = getBitmap(path);
				Logger.error("-- load image time: " + (System.currentTimeMillis() - start) + " --");
				currentImage = DrawableUtil.toDrawable(bitmap);
			}
			// Computed even when extraction failed, in which case getFitScale returns 1 and
			// imageScaled becomes false.
			imageScaled = getFitScale(bitmap, path) > 1.0001f;
		}

		PageInfo pageInfo = new PageInfo();
		pageInfo.index = index;
		pageInfo.height = imageHeight;
		pageInfo.width = imageWidth;
		pageInfo.scale = scale;
		pageInfo.zoomLevel = zoomLevel;
		pageHandler.sendMessage(pageHandler.obtainMessage(message, pageInfo));
	}

	/**
	 * Compares the current pageIndex with the decoded page to choose the transition. A lower
	 * target slides the left view in from the left while the center exits right; a higher target
	 * mirrors this; an equal target replaces the center without animation. pageIndex is updated
	 * only after a valid image is attached.
	 */
	void showPage(PageInfo pageInfo) {
		if (pageInfo == null) {
			return;
		}
		if (currentImage != null && !DrawableUtil.isInvalid(currentImage)) {
			if (adView != null) {
				adView.setVisibility(View.GONE);
				adView.closeAd();
			}
			if (pageIndex > pageInfo.index) {
				leftImage.setImageDrawable(rotateDrawable(currentImage, pageInfo));
				leftImage.setImageMatrix(touchMatrix);
				leftImage.setTag(-1000, pageInfo);
				fitImage(leftImage);
				leftImage.startAnimation(enterFromLeft);
				centerImage.startAnimation(exitToRight);
			} else if (pageIndex < pageInfo.index) {
				rightImage.setImageDrawable(rotateDrawable(currentImage, pageInfo));
				rightImage.setImageMatrix(touchMatrix);
				rightImage.setTag(-1000, pageInfo);
				fitImage(rightImage);
				rightImage.startAnimation(enterFromRight);
				centerImage.startAnimation(exitToLeft);
			} else {
				centerImage.setImageDrawable(rotateDrawable(currentImage, pageInfo));
				centerImage.setTag(-1000, pageInfo);
				fitImage(centerImage);
			}
			hideJumpBar();
			pageIndex = pageInfo.index;
			updateTitle();
			updateNavButtons();
		} else {
			// reuse the same toast so repeated failures do not stack up
			Toast toast = (toastRef == null) ? null : (Toast) toastRef.get();
			if (toast == null) {
				toast = Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT);
			}
			// A new weak reference is made only when a fresh toast had to be created.
			if (toastRef == null || toast != toastRef.get()) {
				toastRef = new WeakReference<Toast>(toast);
			}
			// An index below 0 reports the first page, an index at or past pageCount reports the
			// last page, and anything else reports a load failure.
			if (pageInfo.index < 0) {
				toast.setText(R.string.first_page);
			} else if (pageInfo.index >= pageCount) {
				toast.setText(R.string.last_page);
			} else {
				toast.setText(R.string.load_image_fail);
			}
			toast.show();
		}
	}

	/**
	 * With lock true, shows the lock button and its label and hides the unlock pair; with lock
	 * false, the reverse.
	 */
	void showLockPanel(boolean lock) {
		Logger.debug("showLockPanel");
		lockPanel.setVisibility(View.VISIBLE);
		lockPanel.requestFocus();
		if (lock) {
			lockButton.setVisibility(View.VISIBLE);
			findViewById(R.id.comic_text_lockorientation).setVisibility(
					View.VISIBLE);
			lockButton.setEnabled(true);
			unlockButton.setVisibility(View.GONE);
			findViewById(R.id.comic_text_unlockorientation).setVisibility(
					View.GONE);
		} else {
			unlockButton.setVisibility(View.VISIBLE);
			findViewById(R.id.comic_text_unlockorientation).setVisibility(
					View.VISIBLE);
			unlockButton.setEnabled(true);
			lockButton.setVisibility(View.GONE);
			findViewById(R.id.comic_text_lockorientation).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Central dispatcher shared by buttons, keys, menu items and gestures: 7 rotates, 5 toggles
	 * the toolbar, 6 opens the chapter list, 8 adds a bookmark, 2 goes to the next page and 1 to
	 * the previous page. Any other id returns false.
	 */
	private boolean handleMenuAction(int id) {
		switch (id) {
			case 7:
				rotateImages();
				return true;
			case 5:
				if (toolbarLayout.getVisibility() != View.VISIBLE) {
					toolbarLayout.setVisibility(View.VISIBLE);
				} else {
					toolbarLayout.setVisibility(View.GONE);
				}
				return true;
			case 6: {
				int chapterIndex = currentChapterIndex();
				// A page before the first chapter offset has no chapter (-1), so the list
				// preselects chapter 0.
				if (chapterIndex == -1) {
					chapterIndex++;
				}

				CatalogSelectListener listener = new CatalogSelectListener(this);
				NdbDialogs.showChapterList(this, chapterNames, chapterIndex, listener);
				return true;
			}
			case 8: {
				// show add dialog.
				final String file = filePath;
				final String chapter = currentChapterName();
				final long lastTime = 0;
				// Fraction from 0 to 1 on a zero-based index: page index 4 of 10 gives 0.4.
				final float percent = 1.0f * pageIndex / pageCount;
				final int offset = pageIndex;
				showAddBookmarkView(file, chapter, lastTime, percent, offset);
				return true;
			}
			case 2: {
				// Page turns are ignored while a waiting task runs, so decodes do not overlap.
				if (!isWaiting()) {
					if (adView.getVisibility() == View.VISIBLE) {
						ToastUtil.show(R.string.last_page);
					} else if (pageIndex >= pageCount - 1) {
						// Past the last page an ad counts as one more page: atLeftEdge lets a
						// left-edge flick go back, and zoomLevel 0 keeps drags from panning.
						if (adView.hasAd()) {
							adView.showAd();
							updateNavButtons();
							hideJumpBar();
							atLeftEdge = true;
							zoomLevel = 0;
						} else {
							ToastUtil.show(R.string.last_page);
						}
					} else {
						showWaiting(new NextPageTask(this));
					}
				}
				return true;
			}
			case 1: {
				if (!isWaiting()) {
					if (pageIndex == 0) {
						ToastUtil.show(R.string.first_page);
					} else if (pageIndex >= pageCount - 1
							&& adView.getVisibility() == View.VISIBLE) {
						adView.setVisibility(View.GONE);
						adView.closeAd();
						hideJumpBar();
						fitImage(centerImage);
					} else {
						showWaiting(new PreviousPageTask(this));
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Decodes like decodePage but aimed at target. With message equal to Integer.MIN_VALUE, the
	 * image is rotated, tagged and fitted on the spot, and the method returns true only if that
	 * succeeded; a failure clears the view and its tag. Any other message posts the PageInfo to
	 * pageHandler and returns false.
	 */
	final boolean loadPage(int pageIndex, ImageView target, int message) {
		currentImage = null;
		if (hasExtension(".ndb")) {
			PageLoader page = ndbBook.getPage(pageIndex);
			if (page != null) {
				currentImage = page.getDrawable();
			}
		} else if (hasExtension(".umd")) {
			currentImage = umdDocument.getPageImage(pageIndex);
		} else if (hasExtension(".cbr") || hasExtension(".cbz")) {
			if (pageIndex >= 0 && pageIndex < imageEntries.size()) {
				String name = ((NdbFileItem) imageEntries.get(pageIndex)).fileName;

				int index = ((NdbFileItem) imageEntries.get(pageIndex)).index;

				String path = null;
				if ((archive instanceof ArchiveUtils)) {
					path = ((ArchiveUtils) archive).extractEntry(name, index);
				} else {
					path = archive.extract(name, false);
				}

				if (path != null) {
					Bitmap bitmap = null;
					try {
						bitmap = getBitmap(path);
					} catch (Exception e) {
						Logger.error(e);
					}
					// A failed decode leaves currentImage null, which the synchronous path treats
					// as a failure.
					if (bitmap != null)
						currentImage = new BitmapDrawable(bitmap);
				}
			}
		}

		pendingView = target;

		PageInfo pageInfo = new PageInfo();
		pageInfo.index = pageIndex;
		pageInfo.height = this.imageHeight;
		pageInfo.width = this.imageWidth;
		pageInfo.scale = this.scale;
		pageInfo.zoomLevel = this.zoomLevel;

		if (message == Integer.MIN_VALUE) {
			if (currentImage == null || DrawableUtil.isInvalid(currentImage)) {
				pendingView.setImageDrawable(null);
				pendingView.setTag(-1000, null);
			} else {
				pendingView.setImageDrawable(rotateDrawable(currentImage, pageInfo));

				pendingView.setTag(-1000, pageInfo);
				pendingView.setImageMatrix(this.touchMatrix);

				fitImage(pendingView);
				return true;
			}
		} else {
			pageHandler.sendMessage(pageHandler.obtainMessage(message, pageInfo));
		}
		return false;
	}

	private boolean hasExtension(String ext) {
		return this.extension.equals(ext);
	}

	/**
	 * Decodes a file for display at most about 640 pixels on its longer side, in RGB_565 (2 bytes
	 * per pixel). inSampleSize is the integer ratio to 640: a 2000x1500 image gives max(3,2) = 3,
	 * so it decodes at about 666x500. Bounds of -1 (undecodable) or a missing file return null, as
	 * does any exception.
	 */
	static Bitmap getBitmap(String fileName){
		Bitmap bitmap = null;
		BufferedInputStream bis = null;
		int imageWid;
		int imageHei;
		try{
			File f = new File(fileName);
			if (!f.exists()){
				return null;
			}
			bis = new BufferedInputStream(new FileInputStream(f));
			BitmapFactory.Options bmpFac = NdbImageUtils.decodeBounds(bis);
			imageWid = bmpFac.outWidth;
			imageHei = bmpFac.outHeight;
			if (imageWid == -1 || imageHei == -1){
				return null;
			}

			bmpFac.inSampleSize = 1;
			if (imageWid > 640 || imageHei > 640){
				int smapleSize = Math.max((imageWid)
						/640, imageHei / 640);
				bmpFac.inSampleSize = smapleSize;
			}
			imageWid = (int) Math.floor(imageWid * 1.0f / bmpFac.inSampleSize);
			imageHei = (int) Math.floor(imageHei * 1.0f / bmpFac.inSampleSize);
			if (imageWid > 640 || imageHei > 640){
				float scale = Math.max(imageWid / 640f, imageHei / 640f);
				imageWid = (int) Math.floor(imageWid / scale);
				imageHei = (int) Math.floor(imageHei / scale);
			}
			bmpFac.outWidth = imageWid;
			bmpFac.outHeight = imageHei;
			bmpFac.inJustDecodeBounds = false;
			bmpFac.inPreferredConfig = Bitmap.Config.RGB_565;
			int w=bmpFac.outWidth;
			int h=bmpFac.outHeight;
			if(bmpFac == null)
			{
				bmpFac = new BitmapFactory.Options();
			}
			bmpFac.inJustDecodeBounds = false;
			Bitmap bmp=BitmapFactory.decodeFile(fileName, bmpFac);
			bitmap = bmp;
		}catch (Throwable e){
			Logger.error(e);

			Logger.error("Bitmap getBitmap");
		}finally {
			if (bis != null){
				try{
					bis.close();
				}catch (Exception e){
					Logger.warn(e);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Opens a FavoriteDao, replaces pageIndex with the stored offset only when an entry for
	 * filePath exists, then closes it.
	 */
	private void restoreBookmark() {
		FavoriteDao dao = new FavoriteDao();
		dao.open();

		if (!dao.isMissing(filePath)) {
			pageIndex = dao.getOffset(filePath);
		}
		dao.close();
	}

	/**
	 * Handler-side completion of an asynchronous loadPage. A null image clears both the drawable
	 * and the tag, so later neighbour checks see no preloaded page.
	 */
	void showPendingPage(PageInfo pageInfo) {
		if (currentImage != null) {
			pendingView.setImageDrawable(rotateDrawable(currentImage, pageInfo));
			pendingView.setTag(-1000, pageInfo);
			pendingView.setImageMatrix(touchMatrix);
			fitImage(pendingView);
			return;
		}
		pendingView.setImageDrawable(null);
		pendingView.setTag(-1000, null);
	}

	final void updateNavButtons() {
		// Previous is disabled on page 0. Next stays enabled below pageCount; beyond that, it is
		// disabled while the ad shows, or enabled when an ad is available.
		findViewById(R.id.previousButton).setEnabled((pageIndex != 0));
		if (pageIndex < this.pageCount)
			findViewById(R.id.nextButton).setEnabled(true);
		else if (adView.getVisibility() == View.VISIBLE)
			findViewById(R.id.nextButton).setEnabled(false);
		else
			findViewById(R.id.nextButton).setEnabled(adView.hasAd());
	}

	/**
	 * Returns the last chapter whose offset is at or below pageIndex. Example: offsets {0,10,25}
	 * give 1 for page 12 and 2 for page 30. Offsets {5,20} give -1 for page 3, as does a missing
	 * offset table.
	 */
	final int currentChapterIndex() {
		if (chapterOffsets != null) {
			int i = -1;
			for (int j = 0; j < chapterOffsets.length; j++) {
				if (pageIndex < chapterOffsets[j])
					break;
				i = j;
			}
			return i;
		}
		return -1;
	}

	/**
	 * Null when there is no current chapter or the name array is shorter than the offset table.
	 */
	private String currentChapterName() {
		int index = currentChapterIndex();
		String result = null;
		if (index != -1 && chapterNames != null
				&& index < chapterNames.length) {
			result = chapterNames[index];
		}
		return result;
	}

	void hideLockPanel() {
		if (lockPanel != null) {
			// Cancels the pending auto-hide timer so it cannot act after the panel is hidden.
			if (lockTimer != null) {
				lockTimer.cancel();
			}
			lockPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the file's base name passed through FirstRunChecker.getTitle in the second child of
	 * the title layout; on an exception, the text last assigned to str is used.
	 */
	final void updateTitle() {
		String str = "";
		try {
			str = filePath;
			str = filePath.substring(str.lastIndexOf(File.separatorChar) + 1);
			str = FirstRunChecker.getTitle(str);
		} catch (Exception e) {
			Logger.debug(e);
		}
		TextView textView = (TextView) titleLayout.getChildAt(1);
		textView.setText( str);
	}

	/**
	 * Advances the rotation by 90 degrees. At a full turn, the angle resets to 0 and the matrix is
	 * dropped. All three views get refreshed drawables.
	 */
	private void rotateImages() {
		rotation += 90;
		if(rotation % 360 == 0){
			rotation = 0;
			rotationMatrix = null;
		} else {
			rotationMatrix = new Matrix();
			rotationMatrix.postRotate(rotation);
		}
		Logger.debug(rotation);
		centerImage.setImageDrawable(NdbImageUtils.refresh(centerImage.getDrawable()));
		leftImage.setImageDrawable(NdbImageUtils.refresh(leftImage.getDrawable()));
		rightImage.setImageDrawable(NdbImageUtils.refresh(rightImage.getDrawable()));
	}

	final void showCatalog() {
		if (isWaiting())
			return;

		// With no chapter names, a toast is shown instead of the list.
		if (chapterNames == null || chapterNames.length == 0) {
			Toast.makeText(this, R.string.no_contents, Toast.LENGTH_SHORT).show();
		} else {
			int index = currentChapterIndex();
			if (index == -1) {
				index++;
			}
			CatalogSelectListener listener = new CatalogSelectListener(this);
			NdbDialogs.showChapterList(this, this.chapterNames, index, listener);
		}
	}

	/**
	 * Steps back one page. If the left view already holds that page, PREVIOUS_READY is posted at
	 * once; otherwise PreviousRetryTask loads it under the waiting indicator. Does nothing on page
	 * 0.
	 */
	private void goPrevious() {
		if (pageIndex > 0) {
			pageIndex -= 1;
			PageInfo pageInfo = (PageInfo) leftImage.getTag(-1000);
			if ((pageInfo != null) && (pageInfo.index == pageIndex)) {
				pageHandler.sendEmptyMessage(PageHandler.PREVIOUS_READY);
			} else {
				showWaiting(new PreviousRetryTask(this));
			}
		}
	}

	/**
	 * Steps forward one page and starts NextRetryTask if the right view lacks it. NEXT_READY is
	 * posted in both cases.
	 */
	private void goNext() {
		pageIndex += 1;
		PageInfo pageInfo = (PageInfo) rightImage.getTag(-1000);
		if ((pageInfo == null) || (pageInfo.index != pageIndex)) {
			showWaiting(new NextRetryTask(this));
		}
		pageHandler.sendEmptyMessage(PageHandler.NEXT_READY);
	}

	/**
	 * The seek bar spans only the current chapter. Example: offsets {0,10,25}, pageCount 40 and
	 * page 27 give chapter 2, range 25 to 40 and 15 pages, so max 14, progress 2 and the label
	 * "3/15". Without a chapter, it spans the whole book. The bar appears only for more than one
	 * page, but the dialog helper is shown either way.
	 */
	private void showJumpBar() {
		int index = currentChapterIndex();
		int startPage = 0;
		int movies = pageCount;
		int endPage = 0;

		if (index != -1) {
			startPage = chapterOffsets[index];
			if (startPage < 0) {
				startPage = 0;
			}

			if (index == chapterOffsets.length - 1) {
				endPage = pageCount;
			} else {
				endPage = chapterOffsets[(index + 1)];
			}
			movies = endPage - startPage;
		}

		if (movies > 1) {
			jumpSeekBar.setMax(movies - 1);
			jumpSeekBar.setProgress(this.pageIndex - startPage);

			jumpLabel.setText( new StringBuilder().append(
					this.pageIndex - startPage + 1).append("/")
					.append(movies));

			jumpLabel.setVisibility(View.VISIBLE);

			jumpBar.setVisibility(View.VISIBLE);
		}
		if (dialogHelper != null)
			dialogHelper.show(settingContent.isFullScreen());
	}

	void clearImageScaled() {
		imageScaled = false;
	}

	final void hideJumpBar() {
		jumpBar.setVisibility(View.GONE);
		jumpLabel.setVisibility(View.GONE);
		if (dialogHelper != null)
			dialogHelper.hide(settingContent.isFullScreen());
	}

	// Swipe animation
	Animation enterFromLeft;
	Animation exitToLeft;
	Animation exitToRight;
	Animation enterFromRight;
	Animation.AnimationListener exitRightListener = new ExitRightListener(this);
	Animation.AnimationListener exitLeftListener = new ExitLeftListener(this);

	private int touchMode = 0;

	PointF touchStart = new PointF();
	PointF pinchCenter = new PointF();

	private float pinchDistance;

	private float lastDx = 0.0f;
	private float lastDy = 0.0f;

	int imageHeight = 0;
	int imageWidth = 0;
	int zoomLevel;
	private boolean swiping = false;

	private boolean moved = false;
	private boolean pinching = false;

	protected Matrix touchMatrix = new Matrix();

	/**
	 * Runs after child views. Actions are down (0), up (1), move (2), second pointer down (5) and
	 * pointer up (6). touchMode is 0 when idle, 1 for one finger and 2 for a pinch. TouchHelper
	 * records every event so fling direction can be read on release.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		TouchHelper.onTouch(ev);
		if (super.dispatchTouchEvent(ev))
			return true;
		// Masking the low byte drops the pointer index from multi-touch actions.
		int action = ev.getAction() & 0xFF;

		switch (action) {
			case 0:
				touchMode = 1;

				// Every gesture starts from the center view's current matrix.
				touchMatrix.set(centerImage.getImageMatrix());
				touchStart.set(ev.getX(), ev.getY());
				moved = false;
				pinching = false;
				swiping = false;
				lastDx = 0.0f;
				lastDy = 0.0f;

				if (atLeftEdge || atRightEdge) {
					edgeSwipePending = true;
				}
				break;
			case 1:
				if (touchMode == 1) {
					touchMode = 0;

					// A release after a sideways drag. A drag of more than a quarter of the view
					// width commits to the previous or next page.
					if (swiping) {
						if (ev.getX() - touchStart.x > centerImage.getWidth() >> 2) {
							goPrevious();
						} else if (Math.abs(ev.getX() - touchStart.x) > centerImage
								.getWidth() >> 2) {
							goNext();
						} else if (ev.getX() - touchStart.x > 0.0f) {
							if (pageIndex <= 0) {
								return true;
							}

							ImageView tmp = centerImage;
							centerImage = leftImage;
							leftImage = rightImage;
							rightImage = tmp;

							pageIndex -= 1;
							goNext();
						} else {
							if (pageIndex >= pageCount) {
								return true;
							}

							ImageView tmp = centerImage;
							centerImage = rightImage;
							rightImage = leftImage;
							leftImage = tmp;

							pageIndex += 1;
							goPrevious();
						}
						return true;
					} else {
						// A fling with direction code 17 while the left edge is in view goes back,
						// and code 66 at the right edge goes forward. Any fling ends the gesture
						// here.
						if ((edgeSwipePending) && (!pinching)) {
							edgeSwipePending = false;
							if (TouchHelper.isFling()) {
								if (TouchHelper.isDirection(17)) {
									if (atLeftEdge) {
										handleMenuAction(1);
										TouchHelper.reset();
									}
								} else if (TouchHelper.isDirection(66)) {
									if (atRightEdge) {
										handleMenuAction(2);
										TouchHelper.reset();
									}
								}
								return true;
							}
						}
						// A tap in the left quarter of the root view goes back, a tap in the right
						// quarter goes forward, and the middle toggles the bars.
						if (!(moved) && !(pinching)) {
							if (ev.getX() < (this.rootView.getWidth() >> 2)) {
								handleMenuAction(1);
								TouchHelper.reset();
							} else if (ev.getX() > this.rootView.getWidth()
									- (this.rootView.getWidth() >> 2)) {
								handleMenuAction(2);
								TouchHelper.reset();
							} else if (titleLayout.getVisibility() == View.VISIBLE) {
								hideJumpBar();
							} else {
								showJumpBar();
							}
						}
					}
				}
				return false;
			case 5:
				pinchDistance = TouchHelper.getSpacing(ev);
				// A pinch starts only when the fingers are more than 5 pixels apart and no swipe
				// is in progress.
				if ((pinchDistance > 5.0f) && (this.touchMode == 1)
						&& (!swiping)) {
					pinchCenter.set(
							(ev.getX(0) + ev.getX(1)) / 2.0f,
							(ev.getY(0) + ev.getY(1)) / 2.0f);

					pinching = true;

					touchMode = 2;
				}
				moved = false;
				break;
			case 2:
				if (touchMode == 2) {
					if (adView.getVisibility() != View.VISIBLE) {
						float dist = TouchHelper.getSpacing(ev);

						if (dist > 5.0f) {
							// The spacing ratio since the last move scales around the initial
							// midpoint, clamped to [0.5, 2]. Example: 100 to 150 pixels gives 1.5,
							// and 100 to 300 clamps to 2. Zooming further in at level 3, or out at
							// -3, is refused.
							float scale = dist / pinchDistance;
							if ((((scale > 1.0f) && (zoomLevel >= 3)) || (((scale < 1.0f) && (zoomLevel <= -3))))) {
								return true;
							}
							scale = (scale > 2.0f) ? 2.0f : (scale < 0.5f) ? 0.5f
									: scale;

							touchMatrix.postScale(scale, scale, pinchCenter.x,
									pinchCenter.y);
							pinchDistance = dist;

							centerImage.setImageMatrix(touchMatrix);

							fitImage(centerImage);
						}
					}

				} else if (touchMode == 1) {
					if (pinching)
						return true;
					// Movement under 20 pixels on both axes still counts as a tap.
					if ((!(moved))
							&& ((Math.abs(ev.getX() - touchStart.x) > 20.0f) || (Math
							.abs(ev.getY() - touchStart.y) > 20.0f))) {
						moved = true;
					}
					if (moved) {
						float dx = ev.getX() - touchStart.x;
						float dy = ev.getY() - touchStart.y;
						// An image larger than the screen pans by the change since the last move
						// event.
						if (zoomLevel > 0) {
							touchMatrix.postTranslate(dx - lastDx, dy - lastDy);
							centerImage.setImageMatrix(touchMatrix);
							fitImage(centerImage);
						} else if (adView.getVisibility() != View.VISIBLE) {
							// Dragging right reveals the previous page. If the left view lacks it,
							// the page is loaded synchronously, and a failed load ends the
							// gesture.
							if (-dx < 0.0f) {
								if (this.pageIndex == 0) {
									return true;
								}

								PageInfo pageInfo = (PageInfo) leftImage
										.getTag(-1000);
								if ((pageInfo == null)
										|| (pageInfo.index != this.pageIndex - 1)) {
									this.swiping = false;

									if (!loadPage(this.pageIndex - 1, leftImage,
											-2147483648)) {
										return false;
									}
									leftImage.setImageMatrix(touchMatrix);
									fitImage(leftImage);
									leftImage.scrollTo(-leftImage.getWidth(),
											0);
								}
								this.swiping = true;
								int[] resolution = AppUtils.getScreenSize();
								int width = resolution[0];

								// Example: width 480 and dx 100 give scrollTo(380), so the left
								// page's right 100 pixels show while the center scrolls to -100.
								leftImage.scrollTo((int) (-dx) + width, 0);
								leftImage.setVisibility(View.VISIBLE);
								rightImage.setVisibility(View.INVISIBLE);
							} else {
								// Dragging left on the last page shows the ad instead of a
								// neighbour.
								if (this.pageIndex >= this.pageCount - 1) {
									if (adView.getVisibility() == View.VISIBLE) {
										return true;
									}
									if (adView.hasAd()) {
										adView.showAd();
										updateNavButtons();
										hideJumpBar();
										atLeftEdge = true;
										zoomLevel = 0;
									}
									return true;
								}
								PageInfo pageInfo = (PageInfo) rightImage
										.getTag(-1000);
								if ((pageInfo == null)
										|| (pageInfo.index != this.pageIndex + 1)) {
									this.swiping = false;

									if (!loadPage(this.pageIndex + 1,
											rightImage, -2147483648)) {
										return false;
									}
									rightImage.setImageMatrix(touchMatrix);
									fitImage(rightImage);
									rightImage.scrollTo(-rightImage.getWidth(),
											0);
								}
								this.swiping = true;

								int[] resolution = AppUtils.getScreenSize();
								int width = resolution[0];
								rightImage.scrollTo((int) (-dx) - width, 0);
								rightImage.setVisibility(View.VISIBLE);
								leftImage.setVisibility(View.INVISIBLE);
							}
							centerImage.scrollTo((int) (-dx), 0);
						}
						lastDx = dx;
						lastDy = dy;
					}
				}
				break;
			case 6:
				if (touchMode == 2) {
					touchMode = 1;

					// After a pinch, the zoomed matrix is copied to any preloaded neighbours so a
					// following swipe shows them at the same zoom.
					touchMatrix.set(centerImage.getImageMatrix());

					if (rightImage.getTag(-1000) != null) {
						rightImage.setImageMatrix(touchMatrix);
						fitImage(rightImage);
					}
					if (leftImage.getTag(-1000) != null) {
						leftImage.setImageMatrix(touchMatrix);
						fitImage(leftImage);
					}
				}
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	public void finish() {
		// Progress is saved after super.finish. Errors are only logged, so closing is not blocked.
		super.finish();
		try {
			// record exists only for ndb books. The description falls back to the 1-based page
			// number, such as "5" for index 4.
			if (this.record != null) {
				// save NDB record.
				String desc = currentChapterName();

				if (desc == null) {
					desc = String.valueOf(pageIndex + 1);
				}

				MagazineStore.updateProgress(this, this.record.getBookId(), this.pageIndex, desc);
			}

			if (pageCount <= 0) {
				return;
			}

			String fileName = this.filePath;
			String summary = currentChapterName();
			long offset = 0;
			int pageOff = pageIndex;
			// Percent is 1-based, truncated to a whole number: page index 4 of 10 gives (4+1)/10 =
			// 50. pageCount is positive here, so this float division stays finite.
			float percent = (float) (pageOff + 1) / pageCount;
			FavoriteDao dao = new FavoriteDao();
			dao.open();
			// Deleting first leaves one favourite entry per path, holding the newest position.
			dao.delete(this.filePath);
			FavoriteRecord hr = new FavoriteRecord();
			hr.setFilePath(fileName);
			hr.setLocation(offset);
			hr.setChapterName(summary);
			hr.setProgress((int) (percent * 100));
			hr.setReadTime(System.currentTimeMillis());
			hr.setSectOffset(pageOff);
			dao.insert(hr);

			dao.close();
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.comic;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1000: {
				// Request 1000 returns from the add-bookmark screen. A blank or whitespace summary
				// returns without calling super.
				if (BookMarkAddDiaActivity.RESULT_ADD == resultCode) {
					try {
						String sum = data.getStringExtra("summary");
						if ((sum != null) && ((sum = sum.trim()).length() != 0)) {
							String filename = this.filePath;
							String summary = sum;
							long lastTime = 0;
							float percent = 1.0f * this.pageIndex
									/ this.pageCount;
							int offset = this.pageIndex;

							addBookmark(filename, summary, lastTime, percent, offset);
						} else {
							return;
						}

					} catch (Throwable e) {
					}
				}
			}
			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.previousButton:
			case R.id.jump_previous:
				handleMenuAction(1);
				break;
			case R.id.nextButton:
			case R.id.jump_next:
				handleMenuAction(2);
				break;
			case R.id.catalogButton:
				showCatalog();
				break;
			case R.id.main_comic_topbar_back:
				finish();
				break;
			case R.id.main_comic_content:
				showCatalog();
				break;
			case R.id.rotateButton:
				rotateImages();
				break;
			case R.id.comic_text_lockorientation:
			case R.id.comic_button_lockorientation:
				// Locking pins the orientation currently in use: landscape passes 1, anything else
				// 0. The accelerometer (sensor type 1) is registered, and the panel switches to
				// its unlock button.
				int orientation = getResources().getConfiguration().orientation;
				setScreen((orientation == Configuration.ORIENTATION_LANDSCAPE) ? 1 : 0);
				this.sensorManager = ((SensorManager) getSystemService("sensor"));
				this.sensor = this.sensorManager.getDefaultSensor(1);
				this.sensorManager.registerListener(sensorListener,
						this.sensor, 3);
				handlerHolder.handler = lockHandler;
				showLockPanel(false);
				if (this.lockTimer != null) {
					Logger.debug("lock_timer != null");
					this.lockTimer.cancel();
				}
				this.lockTimer = new Timer();
				// Any earlier timer is cancelled first, so only one LockTimerTask is pending, 3
				// seconds out.
				this.lockTimer.schedule(new LockTimerTask(this), 3000L);
				break;
			case R.id.comic_text_unlockorientation:
			case R.id.comic_button_unlockorientation:
				// Unlocking passes 2 to setScreen and drops the sensor listener and handler.
				setScreen(2);
				if (this.sensorManager != null) {
					this.sensorManager.unregisterListener(sensorListener,
							this.sensor);
					this.sensorManager = null;
					this.sensor = null;
					handlerHolder.handler = null;
				}
				showLockPanel(true);
				if (this.lockTimer != null) {
					this.lockTimer.cancel();
				}
				this.lockTimer = new Timer();
				this.lockTimer.schedule(new LockTimerTask(this), 3000L);
				break;
			default:
				return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// While locked, each rotation re-shows the panel: the lock button if the setting is 2,
		// otherwise the unlock button.
		if (orientationLocked) {
			if (settingContent.getScreenOrientation() == 2)
				showLockPanel(true);
			else {
				showLockPanel(false);
			}
			if (this.lockTimer != null)
				this.lockTimer.cancel();
			this.lockTimer = new Timer();
			this.lockTimer.schedule(new LockTimerTask(this), 3000L);
		}

		if (settingContent.getScreenOrientation() == 2) {
			orientationLocked = true;
		}

		// The screen size may have changed, so the current page is realigned.
		fitImage(centerImage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = LayoutInflater.from(this);
		rootView = (ViewGroup) inflater.inflate(R.layout.main_comic, null);
		setContentView(rootView);
		titleLayout = (ViewGroup) findViewById(R.id.main_comic_titleLayout);
		toolbarLayout = (ViewGroup) findViewById(R.id.toolbarLayout);
		centerImage = (ImageView) findViewById(R.id.imageView);
		leftImage = (ImageView) findViewById(R.id.imageViewLeft);
		rightImage = (ImageView) findViewById(R.id.imageViewRight);
		adView = (AdView) findViewById(R.id.adView);

		findViewById(R.id.previousButton).setOnClickListener(this);
		findViewById(R.id.nextButton).setOnClickListener(this);
		findViewById(R.id.main_comic_topbar_back).setOnClickListener(this);
		findViewById(R.id.main_comic_content).setOnClickListener(this);
		findViewById(R.id.catalogButton).setOnClickListener(this);
		findViewById(R.id.rotateButton).setOnClickListener(this);

		this.lockPanel = findViewById(R.id.comic_lockorientation_panel);
		this.lockButton = ((ImageButton) findViewById(R.id.comic_button_lockorientation));
		this.lockButton.setOnClickListener(this);
		findViewById(R.id.comic_text_lockorientation).setOnClickListener(this);
		this.unlockButton = ((ImageButton) findViewById(R.id.comic_button_unlockorientation));
		this.unlockButton.setOnClickListener(this);
		findViewById(R.id.comic_text_unlockorientation).setOnClickListener(
				this);

		((Button) findViewById(R.id.previousButton))
				.setTextColor(getResources().getColor(
						R.color.common_buttonTextColor_black));
		((Button) findViewById(R.id.nextButton))
				.setTextColor(getResources().getColor(
						R.color.common_buttonTextColor_black));

		this.jumpBar = findViewById(R.id.jumpbarlayout);
		this.jumpSeekBar = ((SeekBar) findViewById(R.id.jump_seekbar));
		this.jumpLabel = ((TextView) findViewById(R.id.jump_label));

		findViewById(R.id.jump_next).setOnClickListener(this);
		findViewById(R.id.jump_previous).setOnClickListener(this);
		findViewById(R.id.jump_previous).setOnClickListener(this);

		this.jumpSeekBar.setOnSeekBarChangeListener(this.jumpSeekListener);

		SeekBarHelper.setup(this.jumpSeekBar);

		// Type 1 is relative to the view's own size. enterFromLeft moves from one full width left
		// to its place, and the other three animations mirror it over 300 ms.
		this.enterFromLeft = new TranslateAnimation(1, -1.0f, 1, 0.0f, 1, 0.0f,
				1, 0.0f);

		this.enterFromLeft.setDuration(300L);
		this.enterFromLeft.setFillEnabled(false);

		this.exitToLeft = new TranslateAnimation(1, 0.0f, 1, -1.0f, 1, 0.0f, 1,
				0.0f);

		this.exitToLeft.setDuration(300L);
		this.exitToLeft.setFillEnabled(false);

		this.exitToRight = new TranslateAnimation(1, 0.0f, 1, 1.0f, 1, 0.0f, 1,
				0.0f);

		this.exitToRight.setDuration(300L);
		this.exitToRight.setFillEnabled(false);

		this.enterFromRight = new TranslateAnimation(1, 1.0f, 1, 0.0f, 1, 0.0f,
				1, 0.0f);

		this.enterFromRight.setDuration(300L);
		this.enterFromRight.setFillEnabled(false);

		// Only the exit animations have listeners, so their completion drives what follows a page
		// turn.
		this.exitToRight.setAnimationListener(this.exitRightListener);
		this.exitToLeft.setAnimationListener(this.exitLeftListener);
		zoomLevel = 0;
		// loadBook may call finish; the setup after it still runs.
		loadBook();

		settingContent = SettingManager.getInstance();

		this.savedOrientation = settingContent.getScreenOrientation();
		setScreen(this.savedOrientation);
		try {
			dialogHelper = DialogHelper.create(this);
			dialogHelper.setListener(this.dialogCallback);
			dialogHelper.setViews(new View[]{
					titleLayout
			});
		} catch (Throwable e2) {
			Logger.error(e2);
		}

		// The "showdir" extra opens the catalog 300 ms after creation.
		if (getIntent().getBooleanExtra("showdir", false)) {
			new Handler().postDelayed(new ShowDirectoryRunnable(this), 300L);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialogHelper != null) {
			DialogHelper helper = dialogHelper;
		}
		// Drops image references so the decoded page is not held after destruction.
		if (pendingView != null) {
			pendingView.setImageDrawable(null);
			pendingView = null;
		}
		currentImage = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Volume up turns back, volume down turns forward, and menu toggles the
			// bars.
			case KeyEvent.KEYCODE_VOLUME_UP:
				handleMenuAction(1);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				handleMenuAction(2);
				break;
			case KeyEvent.KEYCODE_MENU:
				if (this.titleLayout.getVisibility() == View.VISIBLE) {
					hideJumpBar();
				} else {
					showJumpBar();
				}
				break;
			default:
				// Volume keys are consumed, so they turn pages instead of changing the volume.
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return handleMenuAction(item.getItemId());
	}

	@Override
	protected void onPause() {
		hideWaiting();
		// The sensor and lock handler are released whenever the activity leaves the foreground.
		if (this.sensorManager != null) {
			this.sensorManager.unregisterListener(sensorListener, this.sensor);
			this.sensorManager = null;
			this.sensor = null;
		}
		handlerHolder.handler = null;

		super.onPause();

		// In mode 2, the orientation in use is pinned and savedOrientation records it as 0 for
		// portrait or 1 for landscape.
		if (this.savedOrientation == 2) {
			int orientation = getResources().getConfiguration().orientation;

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				savedOrientation = 0;
				return;
			}
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				savedOrientation = 1;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fullscreen flags are applied only when the title bar is hidden.
		if ((this.titleLayout != null)
				&& (this.titleLayout.getVisibility() == View.VISIBLE)) {
		} else if (settingContent.isFullScreen()) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// Window flags are left alone while the title bar is visible.
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		// With the setting at 2, savedOrientation and the screen mode return to 2 whatever onPause
		// pinned. Otherwise the accelerometer listener is registered again and handlerHolder
		// points at lockHandler.
		if (settingContent.getScreenOrientation() == 2) {
			int orientation = getResources().getConfiguration().orientation;

			if (((orientation != Configuration.ORIENTATION_PORTRAIT) || (this.savedOrientation != 1))
					&& ((orientation != Configuration.ORIENTATION_LANDSCAPE) || (this.savedOrientation != 0))) {
				this.savedOrientation = 2;
				setScreen(2);
			} else {
				this.savedOrientation = 2;
				setScreen(2);
			}
		} else {
			this.sensorManager = ((SensorManager) getSystemService("sensor"));
			this.sensor = this.sensorManager.getDefaultSensor(1);
			this.sensorManager.registerListener(sensorListener, this.sensor, 3);
			handlerHolder.handler = lockHandler;
		}
	}

	@Override
	public void onSkinChanged(boolean isNight) {
		super.onSkinChanged(isNight);
		// The background color is re-read so it follows the new skin.
		if (this.rootView != null)
			this.rootView.setBackgroundColor(getResources().getColor(
					R.color.common_background));
	}
}
