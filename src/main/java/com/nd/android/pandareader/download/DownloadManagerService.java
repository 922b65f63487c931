/*
 * Downloads files one at a time on a single daemon worker thread, which takes DownloadData from
 * the head of a queue and saves each through DownloadManager.saveTo. State and progress go to
 * MagazineStore as the transfer runs. Clients use TaskBinder to queue, resume, pause or
 * reprioritise downloads and to register DownloadStateListeners. The binder calls and the worker
 * share tasks, queue, current and currentRequest under the service's monitor, and notifyAll wakes
 * the worker. Pausing the running download or destroying the service cancels its HttpManager
 * request, and transfer then uses pauseRequested to record the failed result as paused or failed.
 */
package com.nd.android.pandareader.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.net.http.HttpManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files one after another on its own thread. Each download is kept in MagazineStore
 * (state, progress) so the shelf can show it; registered DownloadStateListeners hear how it goes
 * and a notification shows the running download and each finished one.
 */
public class DownloadManagerService extends Service {

	private static final String TAG = "DownloadManagerService";

	private static final String CHANNEL_ID = "downloads";

	/**
	 * The running notification always reuses this id, so each update replaces it; finished
	 * downloads count upward from the next id.
	 */
	private static final int NOTIFICATION_RUNNING = 0x444c;

	private final TaskBinder binder = new TaskBinder();

	/**
	 * Copy-on-write lets post and onDestroy remove a dead listener while looping over the list.
	 */
	private final List<DownloadStateListener> listeners = new CopyOnWriteArrayList<DownloadStateListener>();

	/** The listeners are screens: they hear the downloads on the main thread. */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** One call to each listener. */
	private interface Notice {
		void tell(DownloadStateListener l) throws RemoteException;
	}

	/** Tells every listener on the main thread; a listener that is gone is dropped. */
	private void post(final Notice notice) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadStateListener l : listeners) {
					try {
						notice.tell(l);
					} catch (RemoteException e) {
						// The loop keeps going over its snapshot, so the remaining listeners are
						// still told.
						listeners.remove(l);
					}
				}
			}
		});
	}

	/** Every download the service knows, by key. */
	private final List<DownloadData> tasks = new ArrayList<DownloadData>();

	/**
	 * Downloads waiting to run, in order; the worker takes from the head and downloadNow moves an
	 * entry to it.
	 */
	private final LinkedList<DownloadData> queue = new LinkedList<DownloadData>();

	/**
	 * The download being transferred, or null; together with queue it decides whether a key is
	 * already active.
	 */
	private DownloadData current;

	/**
	 * The HttpManager id of the running transfer, -1 when idle; pause and onDestroy cancel through
	 * it.
	 */
	private int currentRequest = -1;

	/**
	 * Cleared each time the worker takes a download and read after the transfer, to tell a pause
	 * from a failure.
	 */
	private boolean pauseRequested;

	private Thread worker;

	/**
	 * Volatile because the worker reads it in its loop condition outside the monitor.
	 */
	private volatile boolean destroyed;

	private NotificationManager notificationManager;

	/**
	 * Incremented for each finished download, so every finished notification gets its own id.
	 */
	private int finishedNotificationId = NOTIFICATION_RUNNING + 1;

	final class TaskBinder extends Binder implements FontDownloadTask {

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public void addDownload(DownloadData data) throws RemoteException {
			enqueue(data);
		}

		@Override
		public void startDownload(int id, String key, String savePath, String url) throws RemoteException {
			DownloadData data;
			synchronized (DownloadManagerService.this) {
				data = find(key);
				// A download that is already running or queued is left as it is; otherwise the
				// known entry is reused with the new path and URL, or a new one is made.
				if (data != null && (data == current || queue.contains(data))) {
					return;
				}
			}
			if (data == null) {
				data = new DownloadData();
				data.setId(id);
				data.setKey(key);
			}
			data.setPath(savePath);
			data.setUrl(url);
			enqueue(data);
		}

		@Override
		public void pauseDownload(int id, String key) throws RemoteException {
			pause(key);
		}

		@Override
		public void downloadNow(int id, String key) throws RemoteException {
			synchronized (DownloadManagerService.this) {
				DownloadData data = find(key);
				// remove returns false for a running or unknown key, so only a queued download is
				// moved to the front.
				if (data != null && queue.remove(data)) {
					queue.addFirst(data);
					DownloadManagerService.this.notifyAll();
				}
			}
		}

		@Override
		public boolean isFolderInUse(String folder) throws RemoteException {
			if (TextUtils.isEmpty(folder)) {
				return false;
			}
			// The trailing separator keeps "/a/b" from matching a download saved under "/a/bc/".
			String prefix = new File(folder).getAbsolutePath() + File.separator;
			synchronized (DownloadManagerService.this) {
				// Checks the queued downloads plus the running one, as a copy taken under the
				// lock.
				List<DownloadData> active = new ArrayList<DownloadData>(queue);
				if (current != null) {
					active.add(current);
				}
				for (DownloadData data : active) {
					if (data.getPath() != null && new File(data.getPath()).getAbsolutePath().startsWith(prefix)) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public void registerListener(DownloadStateListener listener) throws RemoteException {
			// A duplicate registration is ignored, and onAttach runs directly on the caller's
			// thread, not through post.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
				listener.onAttach();
			}
		}

		@Override
		public void unregisterListener(DownloadStateListener listener) throws RemoteException {
			listeners.remove(listener);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8 (API 26) and later need the channel before the notifications that use it.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.download), NotificationManager.IMPORTANCE_LOW));
		}
		// Earlier downloads are only remembered so find() knows their keys; none of them is queued
		// again here.
		List stored = MagazineStore.getAllDownloads(this);
		if (stored != null) {
			synchronized (this) {
				for (Object o : stored) {
					tasks.add((DownloadData) o);
				}
			}
		}
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				work();
			}
		}, "download-service");
		worker.setDaemon(true);
		worker.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// The cancel ends the running transfer, and notifyAll wakes a waiting worker so it sees
		// the flag and returns.
		destroyed = true;
		DownloadData running;
		synchronized (this) {
			running = current;
			if (currentRequest >= 0) {
				HttpManager.cancel(currentRequest);
			}
			notifyAll();
		}
		// The interrupted download is stored as paused, and listeners are called directly here
		// rather than through post.
		if (running != null) {
			running.setState(DownloadData.STATE_PAUSED);
			MagazineStore.update(this, running);
			for (DownloadStateListener l : listeners) {
				try {
					l.onCancel(running.getType(), running.getKey());
				} catch (RemoteException e) {
					listeners.remove(l);
				}
			}
		}
		notificationManager.cancel(NOTIFICATION_RUNNING);
		super.onDestroy();
	}

	private DownloadData find(String key) {
		for (DownloadData data : tasks) {
			// The first entry with an equal key wins; entries with a null key never match.
			if (data.getKey() != null && data.getKey().equals(key)) {
				return data;
			}
		}
		return null;
	}

	/** Queues data; a download already running or waiting stays as is. */
	private void enqueue(DownloadData data) {
		// A download without a key is keyed by its URL, and one without a path gets
		// getDefaultPath.
		if (TextUtils.isEmpty(data.getKey())) {
			data.setKey(data.getUrl());
		}
		if (TextUtils.isEmpty(data.getPath())) {
			data.setPath(data.getDefaultPath());
		}
		synchronized (this) {
			DownloadData known = find(data.getKey());
			if (known != null && (known == current || queue.contains(known))) {
				return;
			}
			// A new object for a known key replaces the old entry and takes its id when its own id
			// is 0.
			if (known != null && known != data) {
				tasks.remove(known);
				if (data.getId() == 0) {
					data.setId(known.getId());
				}
			}
			if (known != data) {
				tasks.add(data);
			}
			// Each queued download restarts as waiting at 0 percent, since saveTo writes the file
			// again from the start.
			data.setState(DownloadData.STATE_WAITING);
			data.setProgress(0);
			queue.addLast(data);
			notifyAll();
		}
		MagazineStore.update(this, data);
	}

	private void pause(String key) {
		DownloadData paused = null;
		synchronized (this) {
			DownloadData data = find(key);
			if (data == null) {
				return;
			}
			// For the running download this only flags and cancels; the paused state is recorded
			// when transfer ends. A finished or failed download is not in the queue, so nothing
			// happens to it.
			if (data == current) {
				pauseRequested = true;
				HttpManager.cancel(currentRequest);
				return;
			}
			if (queue.remove(data)) {
				data.setState(DownloadData.STATE_PAUSED);
				paused = data;
			}
		}
		if (paused != null) {
			MagazineStore.update(this, paused);
			final DownloadData pausedData = paused;
			post(new Notice() {
				@Override
				public void tell(DownloadStateListener l) throws RemoteException {
					l.onPause(pausedData.getType(), pausedData.getKey());
				}
			});
		}
	}

	private void work() {
		while (!destroyed) {
			final DownloadData data;
			final int request;
			synchronized (this) {
				// The loop guards against spurious wakeups, and an interrupt ends the worker.
				while (queue.isEmpty() && !destroyed) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (destroyed) {
					return;
				}
				data = queue.removeFirst();
				current = data;
				pauseRequested = false;
				// Each download gets a fresh request id, set under the lock together with current
				// so that pause cancels the matching request.
				request = HttpManager.newRequest();
				currentRequest = request;
			}
			transfer(data, request);
			synchronized (this) {
				current = null;
				currentRequest = -1;
			}
			// The request is released only after current and currentRequest are cleared.
			HttpManager.release(request, null);
		}
	}

	private void transfer(final DownloadData data, int request) {
		final int type = data.getType();
		final String key = data.getKey();
		data.setState(DownloadData.STATE_DOWNLOADING);
		MagazineStore.update(this, data);
		post(new Notice() {
			@Override
			public void tell(DownloadStateListener l) throws RemoteException {
				l.onStart(type, key);
			}
		});
		showRunning(data);
		final long started = System.currentTimeMillis();
		// The progress callback runs on the worker thread, inside saveTo's read loop.
		int result = DownloadManager.getInstance(DownloadType.get).saveTo(request, data.getUrl(),
				new File(DownloadManager.resolvePath(data.getPath())), -1, null, new DownloadManager.Progress() {
					private boolean sizeSent;
					private long lastSpeed = started;

					@Override
					public void onProgress(long done, long total) {
						// onSize is sent once, on the first chunk whose total is known.
						if (total > 0 && !sizeSent) {
							sizeSent = true;
							final long size = total;
							post(new Notice() {
								@Override
								public void tell(DownloadStateListener l) throws RemoteException {
									l.onSize(type, key, size);
								}
							});
						}
						long now = System.currentTimeMillis();
						// Sent at most once a second. Speed is the average in bytes per second
						// since the start: 2,000,000 bytes after 4,000 ms gives 500,000. With a
						// total of 5,000,000, lessTime is 3,000,000 / 500,000 = 6 seconds, or -1
						// when the total or speed is unknown.
						if (now - lastSpeed >= 1000) {
							lastSpeed = now;
							long speed = done * 1000 / Math.max(1, now - started);
							final long lessTime = total > 0 && speed > 0 ? (total - done) / speed : -1;
							post(new Notice() {
								@Override
								public void tell(DownloadStateListener l) throws RemoteException {
									l.onSpeed(type, key, speed, lessTime);
								}
							});
						}
						// The store, notification and listeners are updated only when the whole
						// percent changes; for example 505 of 1,000 bytes is 50.
						if (total > 0) {
							int percent = (int) (done * 100 / total);
							if (percent != data.getProgress()) {
								data.setProgress(percent);
								MagazineStore.update(DownloadManagerService.this, data);
								showRunning(data);
								post(new Notice() {
									@Override
									public void tell(DownloadStateListener l) throws RemoteException {
										l.onProgress(type, key, percent);
									}
								});
							}
						}
					}
				});
		// The running notification goes away whatever the result.
		notificationManager.cancel(NOTIFICATION_RUNNING);
		boolean paused;
		synchronized (this) {
			paused = pauseRequested;
			// After onDestroy has stored the download as paused, nothing more is recorded here.
			if (destroyed) {
				return;
			}
			// Cleared here so that a pause arriving now no longer cancels a request that has
			// already ended.
			current = null;
		}
		if (result == DownloadManager.RESULT_OK) {
			data.setState(DownloadData.STATE_FINISHED);
			data.setProgress(100);
			showFinished(data);
		} else {
			// Any result other than RESULT_OK counts as failed unless a pause was asked for, since
			// a paused transfer also ends as RESULT_FAILED.
			data.setState(paused ? DownloadData.STATE_PAUSED : DownloadData.STATE_FAILED);
			Log.w(TAG, (paused ? "paused " : "failed ") + data.getUrl());
		}
		MagazineStore.update(this, data);
		final boolean done = result == DownloadManager.RESULT_OK;
		final boolean stopped = paused;
		post(new Notice() {
			@Override
			public void tell(DownloadStateListener l) throws RemoteException {
				if (done) {
					// A completed download sends a final 100 percent before onComplete.
					l.onProgress(type, key, 100);
					l.onComplete(type, key);
				} else if (stopped) {
					l.onPause(type, key);
				} else {
					l.onFail(type, key);
				}
			}
		});
	}

	private Notification.Builder builder() {
		Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL_ID)
				: new Notification.Builder(this);
		return b;
	}

	private static String title(DownloadData data) {
		return !TextUtils.isEmpty(data.getName()) ? data.getName() : data.getFileName();
	}

	private void showRunning(DownloadData data) {
		Notification n = builder().setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title(data)).setContentText(data.getProgress() + "%")
				.setProgress(100, data.getProgress(), false).setOngoing(true).build();
		notificationManager.notify(NOTIFICATION_RUNNING, n);
	}

	private void showFinished(DownloadData data) {
		Notification n = builder().setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(title(data)).setContentText(getString(R.string.download_end))
				.setAutoCancel(true).build();
		// Each finished download gets a new notification that goes away when tapped.
		notificationManager.notify(finishedNotificationId++, n);
	}
}
