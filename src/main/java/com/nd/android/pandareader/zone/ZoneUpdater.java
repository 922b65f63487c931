/*
 * Starts a background ZoneConfigTask when an update check is allowed or the hot keywords have
 * expired. The static lock it shares with the task makes needsUpdate report false while a run
 * holds it.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.zone.thirdpart.HotKeywordHelper;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.concurrent.locks.ReentrantLock;

public class ZoneUpdater {

	private static ZoneUpdater instance;
	
	private Runnable task = new ZoneConfigTask(this);
	public static ReentrantLock lock = new ReentrantLock();
	
	private ZoneUpdater() {
	}
	
	public static ZoneUpdater getInstance() {
		if (instance == null) {
			synchronized (ZoneUpdater.class) {
				if (instance == null)
					instance = new ZoneUpdater();
			}			
		}
		return instance;
	}
	
	private static boolean needsUpdate() {
		boolean result = false;
		if (!lock.isLocked()) {
			lock.lock();
			
			try {
				result = UpdateCheckThread.isUpdateCheckAllowed()
					|| HotKeywordHelper.isExpired();
			} catch (Throwable ex) {
				Logger.error(ex);
			} finally {
				lock.unlock();
			}
		}
		
		return result;
	}

	public final void startUpdate() {
		// Each call that passes the check starts a new thread with the same task object.
		if (needsUpdate())
			new Thread(this.task).start();
	}
}
