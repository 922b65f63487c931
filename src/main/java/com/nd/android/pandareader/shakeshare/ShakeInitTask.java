package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Looper;

/**
 * Start-up work of the shake page: doInBackground runs on its own thread, then onPostExecute on
 * the UI thread.
 */
abstract class ShakeInitTask {
	private final Handler handler = new Handler(Looper.getMainLooper());

	abstract void doInBackground();

	abstract void onPostExecute();

	final void execute() {
		new Thread() {
			@Override
			public void run() {
				doInBackground();
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute();
					}
				});
			}
		}.start();
	}
}
