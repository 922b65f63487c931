package com.nd.android.pandareader.zone.ndbzone;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookread.ndb.helper.NdbDialogs;
import com.nd.android.pandareader.bookread.ndb.helper.TouchHelper;
import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;
import com.nd.android.pandareader.bookread.session.ReaderSession;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdDataHelper;

import org.w3c.dom.Element;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Reads an online comic (book key type 202, from "absolutePath"): its index comes from
 * {@code ServerUrls.baseUrl + "Service/CartoonIndex.ashx?id="} (data/name, pageCount, a chapter
 * {name, page} per chapter with its first page, an item {url} per page) and each page picture is
 * fetched when it is first shown into the comic's folder ({@code /download/magazine/2_<id>/}).
 * Pages turn by swipes, taps on the outer quarters, the toolbar and the volume keys; the seek bar
 * spans the whole comic and the chapter list jumps to a chapter's first page. The page read last
 * is kept in the reading history under the book key and is where the comic opens next time.
 */
public class CartoonOnlineActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {
	/** Key type of online comics (201 text, 203 page magazines). */
	static final int KEY_TYPE = 202;

	/**
	 * The last way the device was held, shared with OrientationHandler: landscapeMode is true
	 * after it was held sideways; orientationReady once it was first held upright.
	 */
	static boolean orientationReady = false;
	static boolean landscapeMode = false;

	/** The comic's index as the server sends it. */
	static final class CartoonIndex extends BaseNdData {
		private static final long serialVersionUID = 1L;
		String name;
		int pageCount;
		final ArrayList chapterNames = new ArrayList();
		final ArrayList chapterPages = new ArrayList();
		final ArrayList pageUrls = new ArrayList();

		CartoonIndex(byte[] reply) {
			Element data = parse(reply);
			name = text(data, "name");
			pageCount = intOf(data, "pageCount");
			for (Element e : children(data, "chapter")) {
				chapterNames.add(text(e, "name"));
				chapterPages.add(text(e, "page"));
			}
			for (Element e : children(data, "item")) {
				pageUrls.add(text(e, "url"));
			}
		}
	}

	private long comicId;
	private String comicName;

	/** Chapter names, and the first page of each (as the index writes it). */
	ArrayList chapterList = new ArrayList();
	ArrayList chapterPages = new ArrayList();
	private ArrayList pageUrls = new ArrayList();
	int pageCount;
	int currentPage;
	/** The page whose picture is being fetched to be shown, -1 when none. */
	int pendingPage = -1;
	/** True once the index is in. */
	boolean loaded;
	private boolean loading;

	ImageView currentView;
	ImageView nextView;
	ImageView previousView;
	WebView loadingView;
	SeekBar pageSeekBar;
	private TextView pageLabel;
	private TextView titleText;
	private View titleLayout;
	private View toolbarLayout;
	private View lockPanel;

	private Animation enterFromRight;
	private Animation exitToLeft;
	private Animation enterFromLeft;
	private Animation exitToRight;

	private SensorManager sensorManager;
	private Sensor sensor;
	private int heldOrientation;
	Timer orientationTimer;
	private Handler orientationHandler = new OrientationHandler(this);

	/** Message 0: the orientation panel was shown 3 seconds ago and is hidden. */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && lockPanel != null) {
				lockPanel.setVisibility(View.GONE);
			}
		}
	};

	/** Shows the current page, fetching its picture first when it is not there yet. */
	static void showPage(CartoonOnlineActivity activity) {
		activity.openPage(activity.currentPage, 0);
	}

	/**
	 * The device was turned away from the locked orientation: the panel offers to unlock it until
	 * the timer hides it.
	 */
	static void resetOrientation(CartoonOnlineActivity activity) {
		activity.showLockPanel(false);
	}

	/** Forgets what was loaded and shows the loading view until the index is in again. */
	static void initContent(CartoonOnlineActivity activity) {
		activity.chapterList.clear();
		activity.chapterPages.clear();
		activity.pageUrls.clear();
		activity.pageCount = 0;
		activity.pendingPage = -1;
		activity.showLoading();
	}

	// The folder of the comic's pictures is the one the magazine loader keeps type 2 (comic) in.
	private String pagePath(int page) {
		return ChapterLoadHandler.getChapterFilePath(2, comicId) + "page_" + page;
	}

	final String getBookKey() {
		return MagazineKeyParser.buildKey(KEY_TYPE, comicId, comicName);
	}

	/** The last chapter whose first page is at or before page; -1 when there is none. */
	final int chapterOf(int page) {
		int found = -1;
		for (int i = 0; i < chapterPages.size(); i++) {
			if (StringChecker.isNumeric((String) chapterPages.get(i))
					&& Integer.parseInt((String) chapterPages.get(i)) <= page) {
				found = i;
			}
		}
		return found;
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.loadData("<p>" + TextUtils.htmlEncode(getString(R.string.common_message_isLoading)) + "</p>",
				"text/html", "utf-8");
	}

	private void hideLoading() {
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
			loadingView.stopLoading();
		}
	}

	/** Fetches the index (once at a time); onIndexLoaded follows on the main thread. */
	final void startLoading() {
		if (loading) {
			return;
		}
		loading = true;
		final String url = CommonUtils.buildUrl(ServerUrls.server(ServerUrls.baseUrl + "Service/CartoonIndex.ashx?id=" + comicId));
		new Thread("CartoonIndex") {
			@Override
			public void run() {
				CartoonIndex index = null;
				try {
					InputStream in = DownloadManager.getInstance(DownloadType.get).getInputStream(url);
					if (in != null) {
						index = new CartoonIndex(NdDataHelper.readBytes(in));
					}
				} catch (IOException e) {
					Logger.error(e);
				}
				final CartoonIndex result = index;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onIndexLoaded(result);
					}
				});
			}
		}.start();
	}

	final void onIndexLoaded(CartoonIndex index) {
		loading = false;
		if (isFinishing()) {
			return;
		}
		if (index == null || index.resultState != 10000 || index.pageUrls.isEmpty()) {
			hideLoading();
			Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		loaded = true;
		if (!TextUtils.isEmpty(index.name)) {
			comicName = index.name;
		}
		chapterList.addAll(index.chapterNames);
		chapterPages.addAll(index.chapterPages);
		pageUrls.addAll(index.pageUrls);
		pageCount = pageUrls.size();
		pageSeekBar.setMax(Math.max(0, pageCount - 1));

		// A chapter asked for opens at its first page; else the page read last, else the first.
		String asked = getIntent().getStringExtra("ndaction_chapter_index");
		int chapter = StringChecker.isNumeric(asked) ? Integer.parseInt(asked) : -1;
		if (chapter >= 0 && chapter < chapterList.size()) {
			new ChapterIndexSimpleCallback(this).onSuccess(Integer.valueOf(chapter));
		} else {
			currentPage = Math.max(0, Math.min(pageCount - 1, savedPage()));
			pendingPage = -1;
			showPage(this);
		}
		pageSeekBar.setProgress(currentPage);
		if (getIntent().getBooleanExtra("showdir", false)) {
			showChapterList();
		}
	}

	/** The page kept in the reading history for this comic, 0 when there is none. */
	private int savedPage() {
		FavoriteDao dao = new FavoriteDao();
		try {
			dao.open();
			FavoriteRecord record = dao.findByPath(getBookKey());
			return record == null ? 0 : record.getSectOffset();
		} catch (Exception e) {
			Logger.error(e);
			return 0;
		} finally {
			dao.close();
		}
	}

	/**
	 * Shows page in place (direction 0) or turns to it (1 forward, -1 back) once its picture is
	 * there; a page being fetched is shown when it comes in, unless another was asked for since.
	 */
	final void openPage(final int page, final int direction) {
		if (page < 0 || page >= pageCount) {
			return;
		}
		if (BookFileUtils.exists(pagePath(page))) {
			pendingPage = -1;
			hideLoading();
			display(page, direction);
			return;
		}
		pendingPage = page;
		showLoading();
		final String url = (String) pageUrls.get(page);
		final String relative = pagePath(page);
		new Thread("CartoonPage") {
			@Override
			public void run() {
				String path = BookFileUtils.resolvePath(relative, 20971520L);
				boolean fetched = false;
				if (path != null) {
					new File(path).getParentFile().mkdirs();
					ResultMessage result = DownloadManager.getInstance(DownloadType.get).download(url, path);
					fetched = result != null && result.getCode() == 0;
				}
				final boolean ok = fetched;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pendingPage != page || isFinishing()) {
							return;
						}
						pendingPage = -1;
						hideLoading();
						if (ok) {
							display(page, direction);
						} else {
							Toast.makeText(CartoonOnlineActivity.this, R.string.load_image_fail, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/** The picture of a fetched page, or null when it cannot be read. */
	private Bitmap decodePage(int page) {
		String path = BookFileUtils.findExistingPath(pagePath(page));
		if (path == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Logger.error(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.debug(e);
				}
			}
		}
	}

	private void display(int page, int direction) {
		Bitmap bitmap = decodePage(page);
		if (bitmap == null) {
			// A damaged picture is dropped, so the page is fetched again next time.
			new File(BookFileUtils.resolvePath(pagePath(page))).delete();
			Toast.makeText(this, R.string.load_image_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		if (direction > 0) {
			// The listener swaps current and next when the animation starts.
			nextView.setImageBitmap(bitmap);
			nextView.setVisibility(View.VISIBLE);
			currentView.startAnimation(exitToLeft);
			nextView.startAnimation(enterFromRight);
		} else if (direction < 0) {
			previousView.setImageBitmap(bitmap);
			previousView.setVisibility(View.VISIBLE);
			currentView.startAnimation(exitToRight);
			previousView.startAnimation(enterFromLeft);
		} else {
			currentView.setImageBitmap(bitmap);
		}
		currentPage = page;
		updateLabels();
	}

	private void updateLabels() {
		pageLabel.setText((currentPage + 1) + "/" + pageCount);
		pageSeekBar.setProgress(currentPage);
		int chapter = chapterOf(currentPage);
		titleText.setText(chapter >= 0 ? (String) chapterList.get(chapter) : comicName);
	}

	final void nextPage() {
		if (!loaded || pendingPage >= 0) {
			return;
		}
		if (currentPage >= pageCount - 1) {
			Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT).show();
		} else {
			openPage(currentPage + 1, 1);
		}
	}

	final void previousPage() {
		if (!loaded || pendingPage >= 0) {
			return;
		}
		if (currentPage <= 0) {
			Toast.makeText(this, R.string.first_page, Toast.LENGTH_SHORT).show();
		} else {
			openPage(currentPage - 1, -1);
		}
	}

	final void showChapterList() {
		if (chapterList.isEmpty()) {
			Toast.makeText(this, R.string.no_contents, Toast.LENGTH_SHORT).show();
			return;
		}
		String[] names = (String[]) chapterList.toArray(new String[chapterList.size()]);
		NdbDialogs.showChapterList(this, names, Math.max(0, chapterOf(currentPage)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new ChapterIndexCallback(CartoonOnlineActivity.this).onSuccess(Integer.valueOf(which));
			}
		});
	}

	/** The title and toolbar come and go together; shown, the seek bar is at the current page. */
	private void toggleBars() {
		int visibility = titleLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		titleLayout.setVisibility(visibility);
		toolbarLayout.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			pageSeekBar.setProgress(currentPage);
		}
	}

	/** lock true offers to lock the orientation, false to unlock it. */
	final void showLockPanel(boolean lock) {
		lockPanel.setVisibility(View.VISIBLE);
		findViewById(R.id.cartoon_lock).setVisibility(lock ? View.VISIBLE : View.GONE);
		findViewById(R.id.cartoon_unlock).setVisibility(lock ? View.GONE : View.VISIBLE);
	}

	private void registerSensor() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	private void unregisterSensor() {
		if (sensorManager != null && sensor != null) {
			sensorManager.unregisterListener(this, sensor);
		}
		sensorManager = null;
		sensor = null;
	}

	/** Held upright reports message 1, sideways 2, to the orientation handler; only changes count. */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = Math.abs(event.values[0]);
		float y = Math.abs(event.values[1]);
		int held = y > 2 * x ? 1 : x > 2 * y ? 2 : 0;
		if (held != 0 && held != heldOrientation) {
			heldOrientation = held;
			orientationHandler.sendEmptyMessage(held);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * A download of the session's book still running is stopped first; the reader closes when it
	 * has ended.
	 */
	final void closeReader() {
		if (ReaderSession.getInstance().isBusy()) {
			ReaderSession.getInstance().stop(new WaitingListener(this));
		} else {
			ReaderSession.getInstance().release();
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (!loaded) {
			return;
		}
		// The page read last goes to the reading history under the book key; a history entry
		// opens the comic again through its read action.
		try {
			String url = getIntent().getStringExtra("key_primeval_url");
			int chapter = chapterOf(currentPage);
			FavoriteDao dao = new FavoriteDao();
			dao.open();
			dao.delete(getBookKey());
			FavoriteRecord record = new FavoriteRecord();
			record.setFilePath(getBookKey());
			record.setChapterName(chapter >= 0 ? (String) chapterList.get(chapter) : comicName);
			record.setChapterIndex(Math.max(0, chapter));
			record.setSectOffset(currentPage);
			record.setPosition(currentPage);
			record.setProgress(pageCount == 0 ? 0 : (currentPage + 1) * 100 / pageCount);
			record.setReadTime(System.currentTimeMillis());
			record.setActionUrl(TextUtils.isEmpty(url) ? "ndaction:readcomic(" + comicId + ")" : url);
			record.setBookId(String.valueOf(comicId));
			record.setBookType(1);
			record.setFavoriteType(1);
			dao.insert(record);
			dao.close();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.cartoon_online;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cartoon_back) {
			closeReader();
		} else if (id == R.id.cartoon_catalog) {
			showChapterList();
		} else if (id == R.id.cartoon_previous) {
			previousPage();
		} else if (id == R.id.cartoon_next) {
			nextPage();
		} else if (id == R.id.cartoon_lock) {
			// Pins the orientation held now (1 landscape, 0 portrait); the panel then offers to
			// unlock and hides after 3 seconds.
			setScreen(getResources().getConfiguration().orientation
					== android.content.res.Configuration.ORIENTATION_LANDSCAPE ? 1 : 0);
			registerSensor();
			showLockPanel(false);
			scheduleHide(new CartoonPingTask(this));
		} else if (id == R.id.cartoon_unlock) {
			setScreen(2);
			unregisterSensor();
			showLockPanel(true);
			scheduleHide(new CartoonRefreshTask(this));
		}
	}

	private void scheduleHide(java.util.TimerTask task) {
		if (orientationTimer != null) {
			orientationTimer.cancel();
		}
		orientationTimer = new Timer();
		orientationTimer.schedule(task, 3000L);
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The screen turned: the panel offers to lock (or unlock) the new orientation a moment.
		if (lockPanel != null) {
			showLockPanel(settingContent.getScreenOrientation() == 2);
			scheduleHide(new LockTimerTask(this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cartoon_online);
		MagazineKeyParser key = new MagazineKeyParser(getIntent().getStringExtra("absolutePath"));
		if (key.getType() != KEY_TYPE || key.getMagazineId() <= 0) {
			Toast.makeText(this, R.string.can_not_open_ndb, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		comicId = key.getMagazineId();
		comicName = key.getMagazineName();
		ReaderSession.getInstance().reset();
		ReaderSession.getInstance().start(String.valueOf(comicId));

		currentView = (ImageView) findViewById(R.id.cartoon_current_view);
		nextView = (ImageView) findViewById(R.id.cartoon_next_view);
		previousView = (ImageView) findViewById(R.id.cartoon_previous_view);
		loadingView = (WebView) findViewById(R.id.cartoon_loading);
		pageSeekBar = (SeekBar) findViewById(R.id.cartoon_seekbar);
		pageLabel = (TextView) findViewById(R.id.cartoon_page_label);
		titleText = (TextView) findViewById(R.id.cartoon_title);
		titleLayout = findViewById(R.id.cartoon_title_layout);
		toolbarLayout = findViewById(R.id.cartoon_toolbar);
		lockPanel = findViewById(R.id.cartoon_lock_panel);
		titleText.setText(comicName);
		for (int id : new int[] { R.id.cartoon_back, R.id.cartoon_catalog, R.id.cartoon_previous, R.id.cartoon_next,
				R.id.cartoon_lock, R.id.cartoon_unlock }) {
			findViewById(id).setOnClickListener(this);
		}
		pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					pageLabel.setText((progress + 1) + "/" + pageCount);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (loaded && seekBar.getProgress() != currentPage) {
					currentPage = seekBar.getProgress();
					pendingPage = -1;
					showPage(CartoonOnlineActivity.this);
				}
			}
		});

		// Type 1 is RELATIVE_TO_SELF: the incoming page slides in from one view width away.
		enterFromRight = new TranslateAnimation(1, 1.0f, 1, 0.0f, 1, 0.0f, 1, 0.0f);
		exitToLeft = new TranslateAnimation(1, 0.0f, 1, -1.0f, 1, 0.0f, 1, 0.0f);
		enterFromLeft = new TranslateAnimation(1, -1.0f, 1, 0.0f, 1, 0.0f, 1, 0.0f);
		exitToRight = new TranslateAnimation(1, 0.0f, 1, 1.0f, 1, 0.0f, 1, 0.0f);
		for (Animation animation : new Animation[] { enterFromRight, exitToLeft, enterFromLeft, exitToRight }) {
			animation.setDuration(300L);
		}
		enterFromRight.setAnimationListener(new FlipAnimationListener(this));
		enterFromLeft.setAnimationListener(new SlideAnimationListener(this));

		initContent(this);
		startLoading();
	}

	@Override
	protected void onDestroy() {
		if (orientationTimer != null) {
			orientationTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			previousPage();
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			nextPage();
			return true;
		case KeyEvent.KEYCODE_MENU:
			toggleBars();
			return true;
		case KeyEvent.KEYCODE_BACK:
			if (isWaiting()) {
				hideWaiting();
			} else {
				closeReader();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		unregisterSensor();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the orientation is locked the sensor tells when the device is turned away.
		if (settingContent.getScreenOrientation() != 2) {
			registerSensor();
		}
	}

	/**
	 * Flings turn pages (a left swipe forward); taps on the outer quarters too, and a tap in the
	 * middle shows or hides the bars.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		TouchHelper.onTouch(e);
		if (e.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		if (TouchHelper.isFling()) {
			if (TouchHelper.isDirection(View.FOCUS_RIGHT)) {
				nextPage();
			} else if (TouchHelper.isDirection(View.FOCUS_LEFT)) {
				previousPage();
			}
		} else if (TouchHelper.isClick()) {
			int width = getWindow().getDecorView().getWidth();
			if (e.getX() < width >> 2) {
				previousPage();
			} else if (e.getX() > width - (width >> 2)) {
				nextPage();
			} else {
				toggleBars();
			}
		}
		TouchHelper.reset();
		return true;
	}
}
