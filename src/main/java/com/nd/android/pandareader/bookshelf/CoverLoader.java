package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareaderlib.util.Logger;

import java.util.LinkedList;

/**
 * Loads shelf covers off the main thread, one CoverTask after the other, newest first. stop()
 * ends the worker; a later addTask starts a new one.
 */
final class CoverLoader {
	private final LinkedList tasks = new LinkedList();
	private Thread worker;

	final void addTask(CoverTask task) {
		synchronized (tasks) {
			tasks.addFirst(task);
			if (worker == null) {
				worker = new Thread(new Runnable() {
					@Override
					public void run() {
						work(Thread.currentThread());
					}
				}, "CoverLoader");
				worker.start();
			}
			tasks.notifyAll();
		}
	}

	/** Drops the tasks not started yet. */
	final void clearTasks() {
		synchronized (tasks) {
			tasks.clear();
		}
	}

	final void stop() {
		synchronized (tasks) {
			tasks.clear();
			worker = null;
			tasks.notifyAll();
		}
	}

	private void work(Thread self) {
		while (true) {
			CoverTask task;
			synchronized (tasks) {
				while (tasks.isEmpty() && worker == self) {
					try {
						tasks.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (worker != self) {
					return;
				}
				task = (CoverTask) tasks.removeFirst();
			}
			try {
				task.run();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
}
