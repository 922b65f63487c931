package com.nd.android.pandareader.bookread.record;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Adds up the time spent reading (preferences "read_record", key "read_time", milliseconds). The
 * reader starts a period when a book is shown (update) and adds it up a little later and on
 * closing (save, close); the shelf ends any period still open when it changes mode (d) or closes
 * (b).
 */
public final class ReadRecorder {
	private static final String PREFS = "read_record";
	private static final String KEY_READ_TIME = "read_time";

	private final SharedPreferences prefs;
	/** Start of the open period (uptime), 0 when none. */
	private long periodStart;

	public ReadRecorder(Activity activity) {
		prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The total time read, in milliseconds. */
	public long getReadTime() {
		return prefs.getLong(KEY_READ_TIME, 0L);
	}

	/** A book is shown: a reading period starts now (an open one is added up first). */
	public synchronized void update() {
		save();
		periodStart = SystemClock.uptimeMillis();
	}

	/** Adds the open period up to now to the total; the period goes on from now. */
	public synchronized void save() {
		if (periodStart == 0L) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		prefs.edit().putLong(KEY_READ_TIME, getReadTime() + (now - periodStart)).commit();
		periodStart = now;
	}

	/** Adds up the open period and ends it. */
	public synchronized void close() {
		save();
		periodStart = 0L;
	}

	/** The shelf changed mode: an open period is added up and ended. */
	public void d() {
		close();
	}

	/** The shelf closes: an open period is added up and ended. */
	public void b() {
		close();
	}
}
