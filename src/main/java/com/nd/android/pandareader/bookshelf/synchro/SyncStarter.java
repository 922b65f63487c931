package com.nd.android.pandareader.bookshelf.synchro;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The cloud shelf sync (needs a signed-in user): the shelf's records go to the server and the
 * changes other devices made come back (see SyncTask). One sync runs at a time. States:
 * STATE_IDLE, STATE_RUNNING, STATE_PAUSED (a sync that did not finish, to be run again) and
 * STATE_WAITING (the automatic sync's timer is set). Also formats the times and file sizes the
 * app shows.
 */
public final class SyncStarter {
	public static final int STATE_IDLE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_WAITING = 3;

	/** The shelf sync service (its host replaced as ServerUrls.server says when the request is made). */
	static String getSyncUrl() {
		return ServerUrls.server("http://reader.example/Service/ShelfSync.ashx?mt=4");
	}

	private static final SyncSettings settings = new SyncSettings();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static int state = STATE_IDLE;
	private static int progress;
	private static boolean stopRequested;
	private static boolean stopped;
	private static boolean needResume;
	private static boolean foreground = true;
	private static Timer timer;
	private static Runnable finishCallback;

	private SyncStarter() {
	}

	public static SyncSettings getSettings() {
		return settings;
	}

	/** A sync can run only for a signed-in user. */
	public static boolean isSyncEnabled() {
		return SessionManager.hasUser();
	}

	public static int getSyncType() {
		return settings.getSyncType();
	}

	public static synchronized int getSyncState() {
		return state;
	}

	public static synchronized boolean isSyncing() {
		return state == STATE_RUNNING;
	}

	/** How far the running sync has got, 0 to 100. */
	public static synchronized int getProgress() {
		return progress;
	}

	static synchronized void setProgress(int value) {
		progress = value;
	}

	static synchronized boolean isStopRequested() {
		return stopRequested;
	}

	/** The work of one sync, to be run on a thread of the caller's. */
	public static Runnable getSyncTask() {
		return new SyncTask();
	}

	/** From the menu: shows how a running sync goes, else starts one. */
	public static void start(Activity activity) {
		if (!DownloadManager.isNetworkAvailable()) {
			ToastUtil.show(R.string.common_message_netConnectFail);
			return;
		}
		if (isSyncing()) {
			showProgress(activity);
		} else {
			sync(activity, null);
		}
	}

	/** Starts a sync on a new thread unless one runs; callback runs on the main thread after it. */
	public static void sync(Activity activity, Runnable callback) {
		synchronized (SyncStarter.class) {
			if (stopped || state == STATE_RUNNING || !isSyncEnabled()) {
				return;
			}
			finishCallback = callback;
			state = STATE_RUNNING;
			progress = 0;
		}
		if (activity != null) {
			ToastUtil.show(R.string.shelf_sync_started);
		}
		new Thread(getSyncTask(), "ShelfSync").start();
	}

	public static void showProgress(Activity activity) {
		ToastUtil.show(R.string.shelf_sync_running, Integer.valueOf(getProgress()));
	}

	static synchronized void onStarted() {
		state = STATE_RUNNING;
		stopRequested = false;
	}

	static void onFinished(final boolean ok) {
		final Runnable callback;
		synchronized (SyncStarter.class) {
			state = ok ? STATE_IDLE : STATE_PAUSED;
			stopRequested = false;
			callback = finishCallback;
			finishCallback = null;
			if (ok) {
				settings.setLastSyncTime(System.currentTimeMillis());
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (foreground) {
					ToastUtil.show(ok ? R.string.shelf_sync_done : R.string.shelf_sync_failed);
				}
				if (callback != null) {
					callback.run();
				}
			}
		});
	}

	/** Asks a running sync to stop; it ends as STATE_PAUSED. */
	public static synchronized void stopSync() {
		if (state == STATE_RUNNING) {
			stopRequested = true;
		}
	}

	/** Forgets the callback of the running sync (its screen is going away). */
	public static synchronized void release() {
		finishCallback = null;
	}

	/** While stopped (the app is closing), no sync starts. */
	public static synchronized void setStopped(boolean value) {
		stopped = value;
	}

	/** Whether the app is in front; the sync's result is shown only then. */
	public static synchronized void setForeground(boolean value) {
		foreground = value;
	}

	/** Marks the waiting automatic sync to be run when the app is left again. */
	public static synchronized void setNeedResume(boolean value) {
		needResume = value;
	}

	/** Runs the sync that did not finish. */
	public static void resumeSync() {
		synchronized (SyncStarter.class) {
			if (state != STATE_PAUSED) {
				return;
			}
			state = STATE_IDLE;
			needResume = false;
		}
		sync(null, null);
	}

	/** Milliseconds between two automatic syncs. */
	public static long getSyncInterval() {
		return settings.getIntervalHours() * 3600L * 1000L;
	}

	/** Sets the timer of the automatic sync (STATE_WAITING). */
	public static synchronized void startSyncTimer() {
		if (state == STATE_RUNNING || getSyncInterval() <= 0) {
			return;
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer("ShelfSyncTimer", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (SyncStarter.class) {
					if (state != STATE_WAITING) {
						return;
					}
					state = STATE_IDLE;
				}
				sync(null, null);
			}
		}, getSyncInterval());
		state = STATE_WAITING;
	}

	/** Cancels the timer; a waiting sync marked to resume stays as STATE_PAUSED. */
	public static synchronized void cancelSyncTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (state == STATE_WAITING) {
			state = needResume ? STATE_PAUSED : STATE_IDLE;
		}
	}

	/** A time as "yyyy-MM-dd HH:mm", from milliseconds since 1970. */
	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** A size in bytes as B, K or M with up to two decimals, e.g. 1536 gives "1.5K". */
	public static String formatFileSize(float size) {
		DecimalFormat format = new DecimalFormat("#.##");
		if (size < 1024f) {
			return format.format(size) + "B";
		}
		if (size < 1024f * 1024f) {
			return format.format(size / 1024f) + "K";
		}
		return format.format(size / (1024f * 1024f)) + "M";
	}
}
