/*
 * Shows one download from the intent, binds to DownloadManagerService and, once connected,
 * registers a listener and queues the download. Listener events come in on the main thread. Those
 * whose key matches this download's key store any percent and call refresh. refresh redraws the
 * bar, the state text and the Pause button, and runs onDownloadFinished the first time it sees the
 * finished state. onDestroy removes the listener and unbinds only when binding succeeded.
 */
package com.nd.android.pandareader.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Shows one download (extra "download_data", a DownloadData): hands it to DownloadManagerService
 * and follows its progress. Hide closes the panel while the download goes on; Pause stops it (the
 * shelf and the download list can resume it). A downloaded app package goes to the installer.
 */
public class DownloadPanel extends Activity {

	private static final String TAG = "DownloadPanel";

	protected DownloadData data;

	private TextView stateView;

	private ProgressBar progressBar;

	private Button pauseButton;

	private boolean bound;

	/**
	 * Set the first time refresh sees the finished state, so onDownloadFinished runs at most once
	 * however many later events arrive.
	 */
	private boolean finishHandled;

	private final DownloadStateAdapter listener = new DownloadStateAdapter() {
		@Override
		void onChanged(String key, int percent) {
			// Events for other downloads are dropped. onAttach posts a null key, which never
			// matches.
			if (data.getKey() != null && data.getKey().equals(key)) {
				// The adapter sends -1 for every event but progress, so those keep the last stored
				// percent.
				if (percent >= 0) {
					data.setProgress(percent);
				}
				refresh();
			}
		}
	};

	private final DownloadServiceConnection connection = new DownloadServiceConnection() {
		@Override
		public void startDownload() {
			try {
				// The listener is registered before the download is queued, so events sent while
				// it is added can reach the panel.
				getService().registerListener(listener);
				getService().addDownload(data);
			} catch (RemoteException e) {
				Log.e(TAG, "cannot queue " + data.getUrl(), e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = getIntent().getParcelableExtra("download_data");
		// Without data the panel closes, and the return keeps the lines below from reading null.
		if (data == null) {
			finish();
			return;
		}
		// Events are matched by key, so a download without one uses its URL as the key.
		if (TextUtils.isEmpty(data.getKey())) {
			data.setKey(data.getUrl());
		}
		setTitle(R.string.download);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Converts 16 dp to pixels; for example, density 2.0 gives 32 px.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView nameView = new TextView(this);
		nameView.setText(!TextUtils.isEmpty(data.getName()) ? data.getName() : data.getUrl());
		root.addView(nameView);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		root.addView(progressBar);
		stateView = new TextView(this);
		root.addView(stateView);
		LinearLayout buttons = new LinearLayout(this);
		pauseButton = new Button(this);
		pauseButton.setText(R.string.download_panel_pause);
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
			}
		});
		buttons.addView(pauseButton);
		Button hideButton = new Button(this);
		hideButton.setText(R.string.download_panel_hide);
		hideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		buttons.addView(hideButton);
		root.addView(buttons);
		setContentView(root);
		refresh();
		// bindService returns at once and the connection queues the download later. bound records
		// whether binding worked, for onDestroy.
		bound = bindService(new Intent(this, DownloadManagerService.class), connection, Context.BIND_AUTO_CREATE);
	}

	private void pause() {
		// Before the service connects, Pause does nothing.
		if (connection.getService() != null) {
			try {
				connection.getService().pauseDownload(data.getId(), data.getKey());
			} catch (RemoteException e) {
				Log.e(TAG, "cannot pause " + data.getUrl(), e);
			}
		}
	}

	private void refresh() {
		progressBar.setProgress(data.getProgress());
		stateView.setText(DownloadActivity.stateText(this, data));
		pauseButton.setEnabled(data.getState() == DownloadData.STATE_DOWNLOADING
				|| data.getState() == DownloadData.STATE_WAITING);
		if (data.getState() == DownloadData.STATE_FINISHED && !finishHandled) {
			finishHandled = true;
			onDownloadFinished();
		}
	}

	/**
	 * Called on the main thread once the download is saved: an app package is handed to the
	 * installer. The panel stays open.
	 */
	protected void onDownloadFinished() {
		// The extension test ignores case, so "Book.APK" also goes to the installer. A null path
		// or other file does nothing.
		if (data.getPath() != null && data.getPath().toLowerCase().endsWith(".apk")) {
			AppUtils.installApk(this, data.getPath());
		}
	}

	@Override
	protected void onDestroy() {
		// Also reached after the early finish in onCreate, where bound is still false and nothing
		// is unbound.
		if (bound) {
			// The service is null if it never connected or has disconnected. Unregistering is then
			// skipped, but unbinding still happens.
			if (connection.getService() != null) {
				try {
					connection.getService().unregisterListener(listener);
				} catch (RemoteException e) {
					Log.w(TAG, "unregister failed", e);
				}
			}
			unbindService(connection);
		}
		super.onDestroy();
	}
}
