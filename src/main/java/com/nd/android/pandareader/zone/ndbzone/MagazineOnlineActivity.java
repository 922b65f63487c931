/*
 * Shows an online magazine one page at a time. Each page is a chapter file requested through a
 * ChapterLoadHandler. When the file is ready, onChapterLoaded builds a PageLoader and a
 * PageNavigator and shows the page in the thumbnail layer; pictures, text and composed objects
 * inside the page are stacked on top of it through a LayerManager. Menu ids, keys and touches all
 * go through handleMenuAction, which steps between objects with the navigator and between pages
 * with gotoPage. These methods share currentIndex, pageCount, pageTypes, navigator, overlayShown
 * and pendingPage. parseIntent must succeed in onCreate before the load handler is set up, and
 * navigator stays null until the first chapter has loaded.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookread.session.ReaderSession;
import com.nd.android.pandareader.bookread.ndb.EffectActivity;
import com.nd.android.pandareader.bookread.ndb.MagazineViewActivity;
import com.nd.android.pandareader.bookread.ndb.NdbCache;
import com.nd.android.pandareader.bookread.ndb.data.EffectSettings;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;
import com.nd.android.pandareader.bookread.ndb.content.loader.PageNavigator;
import com.nd.android.pandareader.bookread.ndb.util.LayerManager;
import com.nd.android.pandareader.bookread.ndb.helper.TouchHelper;
import com.nd.android.pandareader.bookread.ndb.entity.MagazineInfo;
import com.nd.android.pandareader.bookread.ndb.effect.geometry.TouchPoint;
import com.nd.android.pandareader.bookread.ndb.view.AdView;
import com.nd.android.pandareader.bookread.ndb.view.BaseLayerView;
import com.nd.android.pandareader.bookread.ndb.view.ComposeLayerView;
import com.nd.android.pandareader.bookread.ndb.view.ImageLayerView;
import com.nd.android.pandareader.bookread.ndb.view.TextLayerView;
import com.nd.android.pandareader.bookread.ndb.view.ThumbImageView;
import com.nd.android.pandareader.bookread.ndb.view.WholeModeView;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.view.SeekBarHelper;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.favorite.BookMarkDao;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareader.misc.skin.SkinManager;
import com.nd.android.pandareader.payment.PurchaseHintActivity;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareaderlib.util.file.FileInfo;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;
import com.nd.android.pandareaderlib.parser.ndb.layer.ComposeLayer;
import com.nd.android.pandareaderlib.parser.ndb.item.CompressedText;
import com.nd.android.pandareaderlib.parser.ndb.item.PictureBlock;
import com.nd.android.pandareaderlib.parser.ndb.item.MagazineRecord;
import com.nd.android.pandareaderlib.parser.ndb.item.PageAction;
import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;
import com.nd.android.pandareaderlib.parser.ndb.item.PageLabel;
import com.nd.android.pandareaderlib.parser.ndb.item.PageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class MagazineOnlineActivity extends MagazineViewActivity {
	/**
	 * Row id of the magazine's MagazineStore record. It stays null when no record was found and
	 * inserting one did not produce a readable row; saveProgress then skips the store update.
	 */
	private String bookId;
	private long magazineId;
	private String magazineName;

	private TextView statusText;
	private ViewGroup toolbarLayout;
	TextView previousButton, nextButton;

	/**
	 * currentIndex is the zero-based page being shown or requested, and it is compared against
	 * pageCount for the first-page and last-page checks.
	 */
	int currentIndex, pageCount;
	/**
	 * Index of the page action to run once the next chapter has loaded, or -1 for none. Paging
	 * sets it to 0 or Integer.MAX_VALUE, and onChapterLoaded passes the value unchanged to
	 * navigator.getAction and then clears it.
	 */
	int pendingPage = -1;
	/**
	 * Type of each page. Index 0 pages are shown in whole mode, findCatalogPage searches for 3,
	 * and any index past the end of the array counts as 0. Runs of equal types group pages for
	 * getPageLabel.
	 */
	int[] pageTypes;
	/**
	 * Offset (x, y) subtracted from touch coordinates before they are hit-tested against
	 * thumbImage.
	 */
	int[] viewOffset;
	PageNavigator navigator;
	private PageListener pageListener;
	private AdView adView;
	
	private ComposeLayerView composeLayer;
	private ImageLayerView imageLayer;
	private TextLayerView textLayer;
	private WholeModeView wholeModeView;
	private ViewGroup rootView;
	AbsoluteLayout thumbLayout;

	LayerManager layerManager;

	private Animation layerEntryAnim;

	ThumbImageView thumbImage;
	ChapterLoadHandler loadHandler = new MagazineLoadHandler(this);
	/**
	 * While true, the previous and next buttons are disabled and both paging actions only leave
	 * the object layer. exitWholeMode and menu 9 set it back to false.
	 */
	boolean overlayShown = false;
	/** Set once a page has been shown. */
	boolean loaded = false;
	private Toast toast;


	/**
	 * off counts the leading nonzero entries of pageTypes, stopping at the first 0, and adds them
	 * to the page index. For example, with pageTypes {3,3,0,…}, pageCount 10 and currentIndex 2:
	 * off is 2, index is 4, and the result is 4/10 = 0.4. An index at or past pageCount-1 gives
	 * 1.0.
	 */
	private float computeProgress() {
		int off = 0;
		int index = currentIndex;
		if(pageTypes != null) {
			while(off<pageTypes.length && 0!=pageTypes[off]) off++;
			index += off;
		}
		
		if(index < pageCount-1)
			return ((float)index)/pageCount;
		else
			return 1.0f;
	}

	// 203 is the key type of online magazines
	private String getMagazineKey() {
		return MagazineKeyParser.buildKey(203, magazineId, magazineName);
	}

	/**
	 * Pictures and composed layers share the one animation loaded in onCreate. Text loads a fresh
	 * animation on each call. Any other content, including null, gets no animation.
	 */
	private Animation getAnimationFor(PageContent content) {
		if(content instanceof PictureBlock
				|| content instanceof ComposeLayer) {
			return layerEntryAnim;
		} else if(content instanceof CompressedText)	{
			return AnimationUtils.loadAnimation(MagazineOnlineActivity.this, R.anim.text_layer_entry);
		} else	{
			return null;
		}
	}

	/**
	 * When '(' appears after position 0 and the last ')' follows it, the text is rebuilt as
	 * cmd('param') with the inner text formatted. For example, "cmd( x )" becomes cmd + "('" +
	 * formatParam("x") + "')". With no '(' (or '(' at 0) the whole string is formatted. With '('
	 * but no later ')', it is returned unchanged.
	 */
	private static String normalizeUrl(String url) {
		int index = url.indexOf('(');
		if(index > 0) {
			int end = url.lastIndexOf(')');
			if(end > index) {
				String cmd = url.substring(0, index).trim();
				String param = url.substring(index+1, end).trim();
				param = CommonUtils.formatParam(param);
				url = cmd + "('" + param + "')";
			}
		} else {
			url = CommonUtils.formatParam(url);
		}
		return url;
	}

	/**
	 * The thumbnail and whole-mode views replace the entire stack. Object layers first hide the
	 * current top and are then pushed on top. The image layer keeps the top only when overlayShown
	 * is set and the compose layer is showing.
	 */
	private void switchLayer(ViewGroup layer) {
		if(layer == thumbLayout) {
			layerManager.hideAll();
			layer.setVisibility(View.VISIBLE);
		} else if(layer == wholeModeView) {
			layerManager.hideAll();
			layer.setVisibility(View.VISIBLE);
		} else if(layer == imageLayer) {
			if(!overlayShown || !layerManager.isShowing(new View[]{composeLayer}))
				layerManager.hideTop();
			layerManager.show(layer);
		} else if(layer == textLayer) {
			layerManager.hideTop();
			layerManager.show(layer);
		} else if(layer == composeLayer) {
			layerManager.hideTop();
			layerManager.show(layer);
		}
		layerManager.refresh();
		updateToolbar();
	}
	

	/**
	 * The layer is loaded with two flags: whether the navigator has another object, and whether
	 * another page follows. It is switched in only when it is not already on top; otherwise only
	 * the toolbar is refreshed.
	 */
	private void showLayer(BaseLayerView layer, PageContent content, Animation animation) throws IOException {
		layer.load(content, navigator.hasNextObject(), hasNext());

		View prev = layerManager.getTopView();
		if(prev != layer)
			switchLayer(layer);
		else
			updateToolbar();

		if(animation != null) {
			try	{
				// Preparation errors are ignored so that the animation still starts.
				content.prepare(navigator.getPage().getArchive());
			} catch (IOException e) { }
			layer.getContentView().startAnimation(animation);
		}
		// True when the previous top was not an object layer, that is, when the object is entered
		// from the thumbnail, whole-mode or ad view.
		layer.onLayerShown(prev != imageLayer && prev != textLayer && prev != composeLayer);
	}

	// Loads the given chapter into the thumbnail layer and makes it the current one.
	final void onChapterLoaded(int index) {
		// The main copy of the chapter file is used when it exists, otherwise the backup path.
		FileInfo fileInfo = BookFileUtils.getFileInfo(loadHandler.getChapterPath(index), 0L);
		String path = fileInfo.mainExists ? fileInfo.mainPath : fileInfo.backupPath;
		PageLoader loader = new PageLoader(getPageType(index));
		try {
			loader.load(path);
			thumbImage.load(loader);
			thumbLayout.setVisibility(View.VISIBLE);
			currentIndex = index;
			loaded = true;
			navigator = new PageNavigator(loader);
			// In whole mode the full page view replaces the thumbnail that was just made visible.
			if(viewSettings.isWholeMode())
				showCurrentPage();
			// A pending object is opened only outside whole mode. pendingPage is cleared before
			// handleAction runs, and only type 1 (show object) actions are followed.
			if(pendingPage >= 0 && !viewSettings.isWholeMode()) {
				PageAction action = navigator.getAction(pendingPage);
				pendingPage = -1;
				if(action != null && action.type == 1)
					handleAction(action);
			}
			updateToolbar();
		} catch (IOException e) {
			Logger.error(e);
		}
		hideWaiting();
	}
	
	final void showContent(PageContent content, Animation animation) throws IOException {
		// Content of any other class is not shown.
		if(content instanceof PictureBlock)
			showLayer(imageLayer, content, animation);
		else if(content instanceof CompressedText)
			showLayer(textLayer, content, animation);
		else if(content instanceof ComposeLayer)
			showLayer(composeLayer, content, animation);
	}

	/**
	 * Type 1 shows an object of the current page and type 2 jumps to action.targetPage. Other
	 * types, and a null action, do nothing.
	 */
	final void handleAction(PageAction action)	{
		if(action == null) return;

		switch(action.type) {
		case 1:
			PageContent content = navigator.getContent(action);
			Animation animation = getAnimationFor(content);

			// Content with no data is skipped silently, but the toolbar is still refreshed. IO
			// errors show the file-missing toast, and any other error shows the format-error
			// toast.
			if(content != null)
			{
				try	{
					if(content.getData() != null)
						showContent(content, animation);
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
					Logger.error(e);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.fileFormatError, Toast.LENGTH_SHORT).show();
					Logger.error(e);
				}
			}
			updateToolbar();
			break;
		case 2:
			gotoPage(action.targetPage);
			break;
		}
	}

	/**
	 * If ActionParser accepts the string, only its query is searched. The first &-separated item
	 * starting with "id=" or "bookid=" (either case) gives its value as written; for example,
	 * "a=1&ID=42" gives "42". The result is "" when no item matches.
	 */
	private static String extractBookId(String url) {
		ActionParser actionParser = ActionParser.parse(url);
		if(actionParser != null)
			url = actionParser.getQuery();
		String[] strs = url.split("&");

		for(int i=0; i<strs.length; i++) {
			if (strs[i].toLowerCase().startsWith("id=")) {
				return strs[i].substring(3);
			}
			if (strs[i].toLowerCase().startsWith("bookid=")) {
				return strs[i].substring(7);
			}
		}
		return "";
	}

	/**
	 * A read action ("readmag") for a magazine that is not on the device: the magazine is read
	 * online when the action names it, by a numeric id or by an address whose query has id= (and
	 * name=). The action's section is the page, counted from 1, or "dir" for the contents page.
	 * False when the action names no magazine.
	 */
	public static boolean openOnline(Activity activity, ActionParser parser) {
		String url = parser.getUrl();
		if (TextUtils.isEmpty(url))
			return false;
		// A numeric url is the id itself. Otherwise the id is searched for in the whole action
		// string, and a non-numeric result rejects the action.
		String id = StringChecker.isNumeric(url) ? url : extractBookId(parser.toString());
		if (!StringChecker.isNumeric(id))
			return false;
		MagazineInfo info = new MagazineInfo();
		info.setId(id);
		// Name and url are stored only when the address has a query part.
		if (url.indexOf('?') >= 0) {
			info.setName(android.net.Uri.parse(url).getQueryParameter("name"));
			info.setUrl(url);
		}
		Intent intent = new Intent(activity, MagazineOnlineActivity.class);
		intent.putExtra("magazine", info);
		// saveProgress and addBookmark later read this string back as the action url for favorites
		// and bookmarks.
		intent.putExtra("key_primeval_url", parser.toString());
		// A history entry's own link opens where the entry was left, not at the link's page.
		String section = parser.getFavoriteType() == 0 ? null : parser.getSection();
		if ("dir".equals(section)) {
			intent.putExtra("showdir", true);
		} else if (StringChecker.isNumeric(section) && Integer.parseInt(section) > 0) {
			// The section counts from 1, while the extra is zero-based: section "3" becomes "2".
			// Zero, negative and non-numeric sections add nothing.
			intent.putExtra("ndaction_chapter_index", String.valueOf(Integer.parseInt(section) - 1));
		}
		// A bookmark's own link (favorite type 1) opens at the marked page (addBookmark keeps it as
		// the position).
		if (parser.getFavoriteType() == 1 && parser.getBookMark() != null) {
			intent.putExtra("ndaction_chapter_index", String.valueOf(parser.getBookMark().getPosition()));
		}
		activity.startActivity(intent);
		return true;
	}

	/**
	 * A single Toast is reused, so repeated first-page or last-page messages replace each other
	 * instead of queueing.
	 */
	private void showToast(int resId)
	{
		if(toast != null) {
			toast.cancel();
			toast.setText(resId);
		} else {
			toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * from is the first page anywhere in pageTypes with the same type as index, and to is the
	 * first later page of a different type, or pageCount if there is none. For example, with
	 * pageTypes {3,0,0,0}, pageCount 4 and index 2: type is 0, from is 1 and to is 4, giving "2/3"
	 * or the type's title + "[2/3]". A run of one page shows the title alone when there is one.
	 */
	final String getPageLabel(int index) {
		int from = -1;
		int to = -1;
		int type = 0;

		if(pageTypes != null)
			type = index>=pageTypes.length? 0:pageTypes[index];
		else
			return "";

		for(int i=0; i<pageTypes.length; i++) {
			if(-1 == from && pageTypes[i] == type)
				from = i;
			if(-1 != from && pageTypes[i] != type) {
				to = i;
				break;
			} 
		}
		// When no page has that type, from and to both become index.
		if(-1 == from) {
			from = index;
			to = index;
		} else if(-1 == to) {
			to = pageCount;
		}

		PageLabel label = new PageLabel(type);
		String pageLabel = label.getTitle();
		if((to-from) <= 1) {
			if(TextUtils.isEmpty(pageLabel)) {
				pageLabel = (index-from+1)+"/"+(to-from);
				return pageLabel;
			}
			return pageLabel;
		} else {
			if(TextUtils.isEmpty(pageLabel)) {
				pageLabel = (index-from+1)+"/"+(to-from);
				return pageLabel;
			}
			pageLabel = pageLabel + "["+(index-from+1)+"/"+(to-from)+"]";
			return pageLabel;
		}
	}

	/**
	 * pageTypes must be non-null here. Indexes past its end count as type 0.
	 */
	final int getPageType(int index) {
		return index>=pageTypes.length?0:pageTypes[index];
	}

	/**
	 * Does nothing but hide the waiting indicator when there is no load handler, and shows the
	 * no-page toast for an index outside 0..pageCount-1. The waiting indicator appears only when
	 * the chapter file is not already on disk.
	 */
	final void gotoPage(int index) {
		if(loadHandler == null) {
			hideWaiting();
			return;
		}
		if (index < 0 || index > (pageCount-1)) {
			hideWaiting();
			Toast.makeText(getApplicationContext(), R.string.page_none, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(!BookFileUtils.exists(loadHandler.getChapterPath(index))) {
			showWaiting(false,0);
		}
		// The page is read from its file, fetched first when it is not there, and shown when
		// message 10002 comes; a request for another page still running is dropped.
		loadHandler.setCurrentChapter(index);
		loadHandler.cancelPending();
		loadHandler.requestChapter(index);
		
		// For a type 3 page the object layer on top is dropped (two layers when overlayShown is
		// set), and a relayout is requested.
		if (pageTypes.length > index && pageTypes[index] == 3) {
			if(overlayShown) layerManager.hideTop();
			layerManager.hideTop();
			rootView.requestLayout();
		}

		// preload the following chapter
		int next = index + 1;
		if (next >= 0 && next <= (pageCount-1)) {
			// The next page is downloaded ahead only when neither its main nor its backup file
			// exists.
			FileInfo fileInfo = BookFileUtils.getFileInfo(loadHandler.getChapterPath(next), 0L);
			if(true != fileInfo.mainExists && true != fileInfo.backupExists)
				ChapterLoadHandler.downloadChapter(next);
		}
	}

	final void closeReader()	{
		// A busy reader session is stopped through MagazineReaderCallback. Otherwise the session
		// is released, the activity finishes and the shared page cache is cleared.
		if(ReaderSession.getInstance().isBusy())
			ReaderSession.getInstance().stop(new MagazineReaderCallback(this));
		else
		{
			ReaderSession.getInstance().release();
			finish();
			NdbCache.clear();
		}
	}

	private boolean parseIntent()
	{
		// The magazine comes from one of three extras, checked in order: a "magazine"
		// MagazineInfo, a stored "bookId", or an "absolutePath" key, which must be key type 203 or
		// the method returns false.
		Intent intent = getIntent();
		MagazineInfo readonlinebook = (MagazineInfo) intent.getSerializableExtra("magazine");
		if(readonlinebook == null)
		{
			bookId = intent.getStringExtra("bookId");
			if (bookId == null) {
				String path = intent.getStringExtra("absolutePath");
				MagazineKeyParser parser = new MagazineKeyParser(path);
				if(parser.getType() != 203)
					return false;
				magazineId = parser.getMagazineId();
				magazineName = parser.getMagazineName();
				ReaderSession.getInstance().reset();
				ReaderSession.getInstance().start(String.valueOf(magazineId));
			}

		}  else	{
			magazineId = Integer.parseInt(readonlinebook.getId());
			magazineName = readonlinebook.getName();
			if(TextUtils.isEmpty(magazineName))
				magazineName = getIntent().getStringExtra("magazineName");
			ReaderSession.getInstance().reset();
			ReaderSession.getInstance().start(String.valueOf(magazineId));

		}
		MagazineRecord mag;
		if (bookId != null)	 {
			mag = MagazineStore.findById(getBaseContext(), bookId);
		} else {
			mag = MagazineStore.findByKey(getBaseContext(), getMagazineKey());
		}
		// With no stored record, one is built from the id and name. Its start page comes from the
		// favorite row of kind 3 for this id (column 0 the key, column 3 the page), used only when
		// that key is type 203. The record is inserted, and bookId is cleared if the new row
		// cannot be read back.
		if(mag == null) {
			if(readonlinebook == null && magazineId > 0) {
				readonlinebook = new MagazineInfo();
				readonlinebook.setName(magazineName);
				readonlinebook.setId(String.valueOf(magazineId));
				ReaderSession.getInstance().reset();
				ReaderSession.getInstance().start(String.valueOf(magazineId));
			}
			// No record and no magazine info means there is nothing to open.
			if(readonlinebook == null)
				return false;
			FavoriteDao rfd = new FavoriteDao();
			Cursor c = null;
			try { 
				rfd.open();
				c = rfd.query(String.valueOf(magazineId), 3);

				if(c != null && c.getCount() > 0) {
					c.moveToFirst();
					String url = c.getString(0);
					int chapterIndex = c.getInt(3);
					MagazineKeyParser pp = new MagazineKeyParser(url);
					if(pp.getType() == 203)
						currentIndex = chapterIndex;
				}
			}catch(Exception ex)	{
				Logger.error(ex);
			}finally {
				if(c != null) c.close();
				rfd.close();
			}
			mag = new MagazineRecord();
			mag.setName(magazineName);
			mag.setKey(getMagazineKey());
			mag.init();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			mag.setDate(DateFormat.format(getString(R.string.date_format), calendar).toString());
			mag.setChapterIndex(currentIndex);
			mag.setImageUrl(readonlinebook.getImageUrl());
			mag.setUrl(readonlinebook.getUrl());
			mag.setAuthor(readonlinebook.getAuthor());
			mag.setSourceUrl(readonlinebook.getUrl());
			bookId = MagazineStore.insert(this, mag);
			
			if(bookId != null) {
				MagazineRecord m = MagazineStore.findById(this, bookId);
				if(m == null) bookId = null;
			}
		} else {
			// With a stored record, the id and name come from its key. The start page is the
			// favorite's page when the key is type 203, otherwise the record's own chapter index,
			// or 0 when there is no favorite row.
			bookId = mag.getBookId();
			MagazineKeyParser pp = new MagazineKeyParser(mag.getKey());
			magazineId = pp.getMagazineId();
			magazineName = mag.getName();
			FavoriteDao rfd = new FavoriteDao();
			Cursor c = null;
			try { 
				rfd.open();
				c = rfd.query(String.valueOf(magazineId), 3);

				if(c != null && c.getCount() > 0) {
					c.moveToFirst();
					int chapterIndex = c.getInt(3);
					if(pp.getType() == 203)
						currentIndex = chapterIndex;
					else
						currentIndex = mag.getChapterIndex();
				} else {
					currentIndex = 0;
				}

			}catch(Exception ex)	{
				Logger.error(ex);
			}finally {
				if(c != null) c.close();
				rfd.close();
			}
			if(TextUtils.isEmpty(magazineName))
				magazineName = getIntent().getStringExtra("magazineName");
		}
		// A numeric page given by the read action or by reloadPage wins over every page found
		// above.
		String ndaction_chapter_index = getIntent().getStringExtra("ndaction_chapter_index");
		if(StringChecker.isNumeric(ndaction_chapter_index)){
			currentIndex = Integer.parseInt(ndaction_chapter_index);
		}
		return true;
	}

	/** 1 while the menu panel shows, else 0. */
	final int getMenuMode() {
		return menuMode;
	}

	final void scheduleLayout() {
		// A Handler made on the UI thread posts to the main looper, so LayoutMeasureTask runs
		// after the current call, such as onCreate, has returned.
		new Handler().post(new LayoutMeasureTask(this));
	}

	final void updateToolbar() {
		// Does nothing when the toolbar views are missing. The status text is blank while the ad
		// layer shows.
		if(statusText != null) {
			boolean overlay = layerManager.isShowing(new View[]{adView});
			statusText.setText(overlay? "":getPageLabel(currentIndex));

			previousButton.setEnabled(!overlayShown);
			nextButton.setEnabled(!overlayShown);

			// Labels are chosen by stack depth. With the ad showing, next reads back-to-shelf.
			// With one layer (the page only), the labels are page moves, or back-to-shelf at
			// either end; an ad on the last page keeps next-page. With two layers, the labels are
			// object moves while the navigator has another object, then fall back to the page
			// rule. Deeper stacks always show object moves.
			if(!overlayShown) {
				int nextRes = R.string.menu_next_object;
				int previousRes = R.string.menu_previous_page;
				try {
					int layerCount = layerManager.getCount();
					if(overlay) {
						nextRes = R.string.menu_back_shelf;
						previousRes = R.string.menu_previous_page;
					} else {
						if(layerCount <= 1)	{
							boolean left = hasPrevious();
							previousRes = R.string.menu_previous_page;
							if(!left) previousRes = R.string.menu_back_shelf;

							boolean right = hasNext();
							nextRes = R.string.menu_next_page;
							if(!right) {
								if(adView.hasAd())
									nextRes = R.string.menu_next_page;
								else nextRes = R.string.menu_back_shelf;
							}
						} else if(layerCount == 2)	{
							boolean autoMoved = navigator.hasPreviousObject();
							previousRes = R.string.menu_previous_object;
							if(!autoMoved) previousRes = hasPrevious() ? R.string.menu_previous_page : R.string.menu_back_shelf;

							autoMoved = navigator.hasNextObject();
							nextRes = R.string.menu_next_object;
							if(!autoMoved) {
								if(hasNext())
									nextRes = R.string.menu_next_page;
								else if(adView.hasAd())
									nextRes = R.string.menu_next_page;
								else nextRes = R.string.menu_back_shelf;
							}
						} else {
							previousRes = R.string.menu_previous_object;
							nextRes = R.string.menu_next_object;
						}
					}
				} finally {
					// The finally block applies the labels chosen so far even if a lookup throws,
					// and the exception still propagates. Each tag records whether its button
					// shows the back-to-shelf label.
					previousButton.setTag(previousRes == R.string.menu_back_shelf);
					previousButton.setText(previousRes);
					nextButton.setTag(nextRes == R.string.menu_back_shelf);
					nextButton.setText(nextRes);
				}
			}
		}
	}

	final int findCatalogPage() {
		// Returns the first type 3 page, or -1 when there is none, for menu 3.
		for(int i=0; i<pageTypes.length; i++)
			if(pageTypes[i] == 3)
				return i;
		return -1;
	}
	
	final boolean exitWholeMode() {
		// Pops the top layer and clears overlayShown. If the thumbnail is then showing, it returns
		// to the navigator's current region. Always returns true, and the toolbar is refreshed in
		// finally.
		try {
			layerManager.hideTop();
			overlayShown = false;
			if(layerManager.isShowing(new View[]{thumbLayout}))
				thumbImage.restoreState(navigator.getCurrentRegion());

			rootView.requestLayout();
			return true;
		} finally {
			updateToolbar();
		}
	}
	
	final void showCurrentPage() throws IOException {
		// Pages of nonzero type stay on the thumbnail. A type 0 page is loaded whole from the
		// navigator, which must already exist.
		if(getPageType(currentIndex) != 0) {
			switchLayer(thumbLayout);
			
		} else {
			wholeModeView.load(navigator.getPage(), hasNext());
			switchLayer(wholeModeView);
		}
	}
	
	
	
	private boolean hasPrevious() {
		// Both checks use the page index only; objects within a page are checked through the
		// navigator.
		return currentIndex > 0;
	}

	private boolean hasNext() {
		return currentIndex < pageCount-1;
	}
	
	private View.OnClickListener backClickListener = new BackClickListener(this);
	
	@Override
	final protected void closeActivity()	{
		if(!TextUtils.isEmpty(loadHandler.getPaymentCode()) && !"0".equals(loadHandler.getPaymentCode())){
			Intent intent = new Intent(MagazineOnlineActivity.this, PurchaseHintActivity.class);
			intent.putExtra("code_des", loadHandler.getDescription());
			intent.putExtra("code_payment_entity", loadHandler.getPaymentEntity());
			intent.putExtra("code_destine_relative_directory", loadHandler.getDestineRelativeDirectory());
			startActivityForResult(intent, 4101);
		}else{
			closeReader();
		}
	}

	@Override
	final protected boolean handleMenuAction(int menuId) {
		switch (menuId) {
		case 1:
			currentLayerView().zoomIn();
			break;
		case 2:
			currentLayerView().zoomOut();
			break;
		case 10:
			// The result comes back to onActivityResult as request 10001.
			Intent intent = new Intent(MagazineOnlineActivity.this, EffectActivity.class);
			intent.putExtra("isonline", true);
			startActivityForResult(intent, 10001);
			break;
		case 11:
		case 17:
		case 18:
			exitWholeMode();
			break;
		case 12:
			break;
		case 13: {
			// Flips the fullscreen flag, keeps the left-right flag, and pushes both to thumbImage.
			boolean fullscreen = !effectSettings.isFullScreen();
			boolean leftRight = effectSettings.isLeftRight();
			effectSettings.setPageEffect(fullscreen, leftRight);
			thumbImage.setOptions(fullscreen, leftRight);
			break;
		}
		case 14: {
			// The left-right flag is flipped only while fullscreen is on.
			boolean fullscreen = effectSettings.isFullScreen();
			if(fullscreen) {
				boolean leftRight = !effectSettings.isLeftRight();
				effectSettings.setPageEffect(fullscreen, leftRight);
				thumbImage.setOptions(fullscreen, leftRight);
			}
			break;
		}
		case 3: {// 目录
			// Shows a toast when no page has type 3.
			int index = findCatalogPage();
			if(index >= 0) gotoPage(index);
			else
				Toast.makeText(getApplicationContext(), R.string.no_catalog, Toast.LENGTH_LONG).show();
			break;
		}
		case 4: {// previous page or previous object
			// Checks run in this order: overlay, ad layer, then object layer. With an object layer
			// up, the previous object is shown if there is one. Otherwise, when an earlier page
			// exists, the layer is left and pendingPage is set to Integer.MAX_VALUE, which
			// onChapterLoaded hands to the navigator once that page loads. Execution then falls
			// through to the page step.
			dismissOverlay();
			if (this.menuMode == 1) hideMenu();
			
			if (overlayShown) {
				exitWholeMode(); break;
			}
			
			if(layerManager.isShowing(new View[]{adView})) {
				layerManager.hideTop();
				updateToolbar();
				break;
			}
			if(layerManager.isShowing(imageLayer, textLayer, composeLayer)) {
				if(navigator.movePrevious()) {
					handleAction(navigator.getCurrentAction());
					break;
				}
				
				if(hasPrevious()) { 
					exitWholeMode();
					pendingPage = Integer.MAX_VALUE;
				}
			}
			
			if (!hasPrevious()) {
				showToast(R.string.first_page); break;
			} else {
				gotoPage(currentIndex - 1); break;
			}
		}
		case 5:	{// next page or next object
			// Mirrors case 4. The ad layer counts as past the last page. Leaving the last object
			// with a later page queues action 0 of that page. On the last page the ad is pushed
			// when there is one, otherwise the last-page toast is shown.
			dismissOverlay();
			if (this.menuMode == 1) hideMenu();
			
			if(overlayShown) {
				exitWholeMode(); break;
			}
			
			if(layerManager.isShowing(new View[]{adView})) {
				showToast(R.string.last_page); break;
			}
			if(layerManager.isShowing(imageLayer, textLayer, composeLayer)) {
				if(navigator.moveNext())	{
					handleAction(navigator.getCurrentAction());
					break;
				}	else if(hasNext()) {
					exitWholeMode();
					pendingPage = 0;
				} 
			}
			
			if (!hasNext()) {
				if(adView.hasAd())
				{
					layerManager.show(adView);
					updateToolbar();
					adView.load(null, new Object[0]);
				}
				else
					showToast(R.string.last_page);
				break;
			} else {
				gotoPage(currentIndex + 1);
				break;
			}
		}	  
		case 7:	{
			// Id 7 leaves the reader through exitReader.
			exitReader();
			break;
		}
		case 16: {
			// Search is offered only in thumbnail mode.
			if(!viewSettings.isWholeMode())
				openSearch();
			break;
		}
		case 15:
			// Bookmarks use the magazine key, chapter id 0 and the page index as position.
			showAddBookmarkView(getMagazineKey(), getPageLabel(currentIndex), 0L, computeProgress(), currentIndex, new BookmarkCallback(this));
			break;
		case 8: {
			// The seek bar maximum is at least 1, and its start is clamped to 0..pageCount. For
			// example, with 10 pages on page 4 the maximum is 9 and the start is 4.
			// JumpConfirmListener reads the bar when OK is pressed.
			int maxPage = Math.max(1, pageCount-1);
			int curPage = Math.max(0, Math.min(pageCount, currentIndex));
			DialogBuilder builder = new DialogBuilder(this);
			builder.setTitle(R.string.common_label_jump);
			View jumpLayout = View.inflate(this, R.layout.layout_mag_jump, null);
			TextView textView = (TextView) jumpLayout.findViewById(R.id.textView);
			textView.setText(getPageLabel(curPage));

			SeekBar seekBar = (SeekBar) jumpLayout.findViewById(R.id.seekBar);
			seekBar.setMax(maxPage);
			seekBar.setProgress(curPage);

			SeekBarChangeHandler sbcl = new SeekBarChangeHandler(this, textView);
			SeekBarHelper.setup(seekBar);
			seekBar.setOnSeekBarChangeListener(sbcl);  
			builder.setView(jumpLayout);
			builder.setPositiveButton(R.string.label_ok, new JumpConfirmListener(this, seekBar));
			builder.setNegativeButton(R.string.label_cancel, new DismissDialogListener(this));
			builder.show();
			break;
		}
		case 9: {
			// Toggles between whole and thumbnail mode. Whole mode reshows the current page with
			// error toasts; thumbnail mode reloads the navigator's page into thumbImage.
			viewSettings.toggle();
			overlayShown = false;
			if(viewSettings.isWholeMode())
			{
				try {
					showCurrentPage();
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
					Logger.error(e);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.fileFormatError, Toast.LENGTH_SHORT).show();
					Logger.error(e);
				}
			}
			else
			{
				thumbImage.load(navigator.getPage());
				switchLayer(thumbLayout);
			}
			break;
		}
		case 19: {
			// When the title and toolbar are both visible both are hidden, otherwise both are
			// shown. reloadPage then rebuilds the screen so the new layout is used.
			boolean visible = effectSettings.isTitleVisible() && effectSettings.isToolbarVisible();

			titleLayout = ((ViewGroup) rootView.findViewById(R.id.main_ezine_titleLayout));
			toolbarLayout = (ViewGroup) rootView.findViewById(R.id.toolbarLayout);
			
			if(visible) effectSettings.setLayout(effectSettings.getPageMode(), false, false);
			else effectSettings.setLayout(effectSettings.getPageMode(), true, true);
			reloadPage();
			break;
		}
		case 20:
		{
			// Id 20 switches the screen orientation.
			toggleOrientation();
			break;
		}
		case 21: {
			// Offers a bookmark only if no overlay had to be dismissed first.
			if(!dismissOverlay())
				showAddBookmarkView(getMagazineKey(), getPageLabel(currentIndex), 0L, computeProgress(), currentIndex, new BookmarkCallback(this));
			break;
		}
		default: {
			dismissOverlay();
			break;
		}
		}
		return true;
	}

	/** Starts again on the page shown now, not on the page the read action named. */
	@Override
	protected void reloadPage() {
		// parseIntent reads this extra last, so the reloaded screen opens on the current page.
		getIntent().putExtra("ndaction_chapter_index", String.valueOf(currentIndex));
		super.reloadPage();
	}

	@Override
	final protected void saveProgress() {
		try {
			int chapterIndex = currentIndex;
			if (bookId != null && chapterIndex >= 0) {
				MagazineStore.updateProgress(this, bookId, chapterIndex, getPageLabel(chapterIndex));
			}

			String url = getIntent().getStringExtra("key_primeval_url");
			url = normalizeUrl(url);

			String strBookId = extractBookId(url);
			if(magazineName == null || magazineName.equals(""))
				magazineName = AppUtils.getNameFromUrl(url);
			String key = getMagazineKey();
			String text = getPageLabel(chapterIndex);
			float progress = computeProgress();
			FavoriteDao rfd = new FavoriteDao();
			rfd.open();
			rfd.delete(key);

			FavoriteRecord info = new FavoriteRecord();
			info.setFilePath(key);
			info.setChapterId(0L);
			info.setChapterName(text);
			info.setProgress((int)(100f * progress));
			info.setReadTime(System.currentTimeMillis());
			info.setChapterIndex(chapterIndex);
			info.setSectOffset(chapterIndex);
			info.setPosition(currentIndex);
			info.setActionUrl(url);
			info.setBookId(strBookId);
			// Book type comes from the first matching action scheme: readonline 0, readcomic 1,
			// readbook 2, readmag 3, anything else -1.
			int itype = -1;
			if (url != null && !url.equals("")) {
				if(url.contains("ndaction:readonline")) {
					itype = 0;
				}else if(url.contains("ndaction:readcomic")) {
					itype = 1;
				}else if(url.contains("ndaction:readbook")) {
					itype = 2;
				}else if(url.contains("ndaction:readmag")) {
					itype = 3;
				}
			}
			info.setBookType(itype);
			info.setFavoriteType(1);
			rfd.insert(info);
			rfd.close();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	final protected BaseLayerView currentLayerView() {
		View layer = layerManager.getTopView();
		if(layer == thumbLayout)
			return thumbImage;
		return (BaseLayerView)layer;
	}
	
	
	@Override
	final protected void addBookmarkHere() {
		showAddBookmarkView(getMagazineKey(), getPageLabel(currentIndex), 0L, computeProgress(), currentIndex, new BookmarkCallback(this));
	}

	@Override
	final protected void showMenu() {
		// Item 4 shows the view-mode label and cannot be clicked while the ad shows. Item 6 reads
		// font size in whole mode and zoom otherwise, each with a matching icon.
		super.showMenu();
		menuMode = 1;
		titleLayout.setOnClickListener(titleClickListener);

		Drawable modeDrawable, deskDrawable;
		TextView left = (TextView)findViewById(R.id.text_menu_item_6);
		TextView right = (TextView)findViewById(R.id.text_menu_item_4);

		right.setText(viewSettings.getLabel());
		right.setClickable(!layerManager.isShowing(new View[]{adView}));

		if (viewSettings.isWholeMode()) {
			deskDrawable = getResources().getDrawable(R.drawable.menu_whole_selector);;
			modeDrawable = getResources().getDrawable(R.drawable.magazine_font);
			left.setText(R.string.font_size);
		} else {
			deskDrawable = getResources().getDrawable(R.drawable.menu_focus_selector);;
			modeDrawable = getResources().getDrawable(R.drawable.menu_search);
			left.setText(R.string.blow_shrink);
		}
		right.setCompoundDrawablesWithIntrinsicBounds(null, deskDrawable, null, null);
		left.setCompoundDrawablesWithIntrinsicBounds(null, modeDrawable, null, null);

		menuLayout.setVisibility(View.VISIBLE);
		menuLayout.startAnimation(menuShowAnimation);
	}
	
	@Override
	final protected void hideMenu() {
		// menuMode goes back to 0, which getMenuMode, onKeyDown and onTouchEvent check.
		super.hideMenu();
		menuMode = 0;
		rootView.requestLayout();
		menuLayout.setVisibility(View.INVISIBLE);
		menuLayout.startAnimation(menuHideAnimation);
	}
	

	
	@Override
	final protected boolean hasBookmark() {
		// Looks up the bookmark with the same key, chapter id 0 and page index that addBookmark
		// stores.
		String key = getMagazineKey();
		return hasBookMark(key, 0L, currentIndex);
	}
	
	@Override
	public ActivityType getActivityType() {
		return ActivityType.magazine_online;
	}
	
	@Override
	final protected boolean removeBookmark() {
		String key = getMagazineKey();
		return delectBookMark(key, -1, getPageLabel(currentIndex), 0L, currentIndex, 0);
	}


	@Override
	protected int addBookmark(String key, String text, long chapterId, float progress, int pageIndex) {
		int result = 0;
		BookMarkDao rbd = new BookMarkDao();
		try {
			rbd.open();
			BookMark info = new BookMark();
			info.setChapterId(chapterId);
			info.setSummary(text);
			info.setPercent((int) (progress * 100f));
			info.setTime(System.currentTimeMillis());
			info.setChapterIndex(pageIndex);
			info.setSectOffset(pageIndex);
			info.setPosition(pageIndex);

			String url = getIntent().getStringExtra("key_primeval_url");
			url = normalizeUrl(url);

			String strBookId = extractBookId(url);
			info.setUrl(url);
			info.setBookId(strBookId);
			int itype = -1;
			if (url != null && !url.equals("")) {
				if(url.contains("ndaction:readonline")) {
					itype = 0;
				}else if(url.contains("ndaction:readcomic")) {
					itype = 1;
				}else if(url.contains("ndaction:readbook")) {
					itype = 2;
				}else if(url.contains("ndaction:readmag")) {
					itype = 3;
				}
			}
			info.setReadType(itype);
			info.setMarkType(1);
			info.setBookPath(key);

			// Duplicates are refused by key and page before any insert.
			if(!rbd.canAddBookMark(key, pageIndex)) {
				ToastUtil.show(R.string.textBrowser_label_bookMarkExistAlready);
			} else if (rbd.addBookMark(info)) {
				ToastUtil.show(R.string.textBrowser_label_addSuccess);
				result = 1;
			} else {
				ToastUtil.show(R.string.textBrowser_label_addFail);
				result = -1;
			}
		}
		catch (Resources.NotFoundException e) {
			result = -1;
			Logger.error(e);
			return result;
		} finally {
			rbd.close();
		}

		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A changed effect type needs a full reload. Otherwise the new settings are adopted in
		// place.
		if (requestCode == 10001 && resultCode > 0) {
			// 效果编辑
			EffectSettings current = new EffectSettings(this);
			if(current.getEffectType() != effectSettings.getEffectType())
				reloadPage();
			else {
				effectSettings = current;
				// The fullscreen flag is inverted here because handleMenuAction(13) inverts it again.
				// The net effect is that the newly saved fullscreen value is kept and is also
				// pushed to thumbImage.
				effectSettings.setPageEffect(!effectSettings.isFullScreen(), effectSettings.isLeftRight());
				handleMenuAction(13);
			}
		} else if(requestCode == 10000 && 1101 == resultCode){
			// A non-empty trimmed summary is saved as a bookmark on the current page. Any error is
			// swallowed.
			try{
				String summary = data.getStringExtra("summary");
				if(summary != null) {
					summary = summary.trim();
					if(summary.length() != 0)
						addBookmark(getMagazineKey(), summary, 0L, computeProgress(), currentIndex);
				}
			}catch(Throwable e) {}
		}else if(requestCode == 4101){
			// On OK the magazine's index file is deleted. The reader closes whatever the result.
			if(resultCode == Activity.RESULT_OK){
				File rar = new File (BookFileUtils.resolvePath(loadHandler.getMagazineIndexPath()));
				if(rar.exists()) rar.delete();
			}
			closeReader();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is set as content before super.onCreate runs, and parseIntent is needed
		// before the load handler is configured. On failure the reader closes without building any
		// views.
		rootView = (ViewGroup) View.inflate(this, R.layout.main_ezine, null);
		setContentView(rootView);
		super.onCreate(savedInstanceState);
		if(!parseIntent()) {
			Toast.makeText(getApplicationContext(), "invalid parameter", Toast.LENGTH_SHORT).show();
			closeReader();
			return;
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		// Screen size is shared through NdbCache for page rendering.
		NdbCache.screenWidth = display.getWidth();
		NdbCache.screenHeight = display.getHeight();
		showWaiting(false,0);
		
		loadHandler.setMagazineName(magazineName);
		loadHandler.setChapterIndex(currentIndex);
		loadHandler.setPrimevalUrl(getIntent().getStringExtra("key_primeval_url"));
		loadHandler.initMagazine(magazineId, 3, 100);
		
		
		ViewGroup holder = (ViewGroup) rootView.findViewById(R.id.contentLayout);

		statusText = (TextView) findViewById(R.id.toolbar_status);
		previousButton = (TextView) findViewById(R.id.toolbar_previous);
		nextButton = (TextView) findViewById(R.id.toolbar_next);
		
		titleLayout = ((ViewGroup) rootView.findViewById(R.id.main_ezine_titleLayout));
		titleLayout.setOnClickListener(new NoOpClickListener(this));
		rootView.findViewById(R.id.top_back).setOnClickListener(backClickListener);
		((TextView)findViewById(R.id.name_label)).setText(magazineName);
		toolbarLayout = (ViewGroup) rootView.findViewById(R.id.toolbarLayout);
		
		// With the toolbar hidden, toolbarLayout is null from here on, so the toolbar click
		// listeners below are never set and onSkinChanged receives null.
		if(!effectSettings.isToolbarVisible())	{
			toolbarLayout.setVisibility(View.GONE);
			toolbarLayout = null;
		}
		
		SettingManager.getInstance();
		
		if (rootView != null) {
			rootView.setBackgroundColor(Color.WHITE);
		}
		if (previousButton != null) {
			previousButton.setBackgroundDrawable(SkinManager.getDrawable("default_button_selector"));
		}
		if (nextButton != null) {
			nextButton.setBackgroundDrawable(SkinManager.getDrawable("default_button_selector"));
		}


		thumbLayout = (AbsoluteLayout) View.inflate(this, R.layout.thumb, null);
		thumbImage = (ThumbImageView) thumbLayout.findViewById(R.id.thumb);
		thumbImage.initOptions(effectSettings.isFullScreen(), effectSettings.isLeftRight());
		
		// One ProgressCallback is shared by the thumbnail and every layer view.
		pageListener = new ProgressCallback(this);
		thumbImage.setPageListener(pageListener);
		
		MagazineLoadCallback load = new MagazineLoadCallback(this);
		
		imageLayer = new ImageLayerView(this);
		imageLayer.setPageListener(pageListener);
		
		textLayer = new TextLayerView(this);
		textLayer.setPageListener(pageListener);
		
		composeLayer = new ComposeLayerView(this);
		composeLayer.setPageListener(pageListener);
		composeLayer.setLayerListener(load);
		
		wholeModeView = new WholeModeView(this);
		wholeModeView.setOverlay(null);
		wholeModeView.setPageListener(pageListener);
		wholeModeView.setLayerListener(load);
		
		adView = new AdView(this);
		adView.setPageListener(pageListener);
		
		RelativeLayout bottomLayout = new RelativeLayout(this);
 		View toolBar = createCornerView();
 		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
 		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
 		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
 		bottomLayout.addView(toolBar, params);
 		thumbLayout.addView(bottomLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		// setLayers fixes the set of views the manager stacks. Only the thumbnail starts visible.
		layerManager = new LayerManager(holder);
		layerManager.setLayers(thumbLayout, wholeModeView, adView, composeLayer, imageLayer, textLayer);
		layerManager.hideAll();
		thumbLayout.setVisibility(View.VISIBLE);
		
		if(toolbarLayout != null) {
			((Button)findViewById(R.id.toolbar_previous)).setTextColor(getResources().getColor(R.color.common_buttonTextColor_black));
			((Button)findViewById(R.id.toolbar_next)).setTextColor(getResources().getColor(R.color.common_buttonTextColor_black));
			statusText.setOnClickListener(statusClickListener);
			previousButton.setOnClickListener(new PurchaseClickListener(this));
			nextButton.setOnClickListener(new ReadClickListener(this));
		}
		layerEntryAnim = AnimationUtils.loadAnimation(this, R.anim.layer_entry);

		// Posted last so that measurement runs after the view tree is built.
		scheduleLayout();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adView != null) {
			adView.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = true;
		try {

			switch(keyCode) {
			case KeyEvent.KEYCODE_M:
				if(event.isShiftPressed()) {
					handleMenuAction(13);
					return true;
				}
				break;

			case KeyEvent.KEYCODE_A:
				if(event.isShiftPressed()) {
					handleMenuAction(14);
					return true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				if(layerManager.isShowing(new View[]{thumbLayout}))
					thumbImage.restoreState(navigator.getPreviousRegion());
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(layerManager.isShowing(new View[]{thumbLayout}))
					thumbImage.restoreState(navigator.getNextRegion());
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				handleMenuAction(5);
				return true;
			}

			case KeyEvent.KEYCODE_VOLUME_UP: {
				handleMenuAction(4);
				return true;
			}
				
			case KeyEvent.KEYCODE_MENU: {
				if(!dismissOverlay()) {
					if (findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE) {
						findViewById(R.id.jumpLayout).setVisibility(View.GONE); 
					} else if (this.menuMode == 1) { 
						this.hideMenu(); 
					} else if (this.menuMode == 0) { 
						this.showMenu(); 
					}
				}
				break;
			}

			// Back first dismisses an overlay, then closes the menu, then hides the waiting
			// indicator, then pops an object layer through id 11, and only then leaves the reader.
			case KeyEvent.KEYCODE_BACK: {
				if(!dismissOverlay()) {
					if (menuMode == 1) {
						hideMenu(); 
						return true; 
					}
					
					if(isWaiting()) {
						hideWaiting();
						return true;
					}
					if(layerManager.getCount() > 1) {
						handleMenuAction(11);
						return true;
					}
					
					exitReader();
				}
				return true;
			}

			case KeyEvent.KEYCODE_DPAD_CENTER: {
				if(layerManager.isShowing(new View[]{thumbLayout}))
					handleAction(navigator.getSelectedAction());
				break;
			}

			}//end switch
		} catch (Throwable e) {
			Logger.error(e);
		}

		// Back reaches this line only when its handling above threw, and then the reader is closed
		// directly.
		if(keyCode == KeyEvent.KEYCODE_BACK) closeReader();
		else rc = super.onKeyDown(keyCode, event);
		return rc;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSkinChanged(boolean repaint) {
		super.onSkinChanged(repaint);
		// toolbarLayout is null here when the toolbar was hidden in onCreate.
		SkinManager.applyBackground(toolbarLayout, "shelf_top_bar");
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean rc = false;
			if (dismissOverlay()) return false;
			if (this.menuMode == 1) {
				this.hideMenu();
				return true;
			}
			if(isWaiting()) return true;
			if(layerManager.isShowing(new View[]{thumbLayout})) {
				TouchHelper.onTouch(e);
				switch (e.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					if(TouchHelper.isFling()) {
						if(TouchHelper.isDirection(View.FOCUS_LEFT)) {
							TouchHelper.reset();
							handleMenuAction(4);
						} else if(TouchHelper.isDirection(View.FOCUS_RIGHT)) {
							TouchHelper.reset();
							handleMenuAction(5);
						}
					} else if(TouchHelper.isClick()) {
						// Touch coordinates are shifted into the thumbnail's frame. A click that
						// hits no region (hitTest 0) is split into screen thirds. For example, at
						// 720 pixels wide, x > 480 goes forward, x < 240 goes back, and the middle
						// opens the menu.
						TouchPoint point = new TouchPoint(e.getX() - viewOffset[0], e.getY() - viewOffset[1]);
						if(0 == thumbImage.hitTest(point))
						{
							DisplayMetrics dm = getResources().getDisplayMetrics();
							if (e.getX() > dm.widthPixels*2/3) {
								TouchHelper.reset();
								handleMenuAction(5);
							} else if(e.getX() < dm.widthPixels/3) {
								TouchHelper.reset();
								handleMenuAction(4);
							} else {
								showMenu();
							}
						}
					}
					break;
				}
				rc = true;
			}
			return rc;
	}

}
