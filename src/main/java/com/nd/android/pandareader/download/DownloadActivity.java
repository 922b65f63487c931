/*
 * Lists every download kept in MagazineStore, one row each with its name (or the file name of its
 * path) and its state line. onCreate fills the list from the store before binding to
 * DownloadManagerService. Once the service connects, every change the registered listener hears
 * reloads the whole list from the store. A tap sends a pause or start request to the service and
 * then reloads. onDestroy unregisters the listener and unbinds, only when the bind succeeded.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of downloads kept in MagazineStore with their state. A tap pauses a running or waiting
 * download and resumes a paused or failed one, through DownloadManagerService.
 */
public class DownloadActivity extends Activity {

	private static final String TAG = "DownloadActivity";

	private final List<DownloadData> downloads = new ArrayList<DownloadData>();

	private ArrayAdapter<DownloadData> adapter;

	/**
	 * The result of bindService; unbindService is only called when this is true.
	 */
	private boolean bound;

	/**
	 * Ignores the key and percent and rebuilds the whole list from the store, so a row shows only
	 * what the service has already written there.
	 */
	private final DownloadStateAdapter listener = new DownloadStateAdapter() {
		@Override
		void onChanged(String key, int percent) {
			reload();
		}
	};

	private final DownloadServiceConnection connection = new DownloadServiceConnection() {
		@Override
		public void onServiceConnected() {
			try {
				// Registration waits for the connection, so no change is heard before the service
				// is bound.
				getService().registerListener(listener);
			} catch (RemoteException e) {
				Log.e(TAG, "cannot listen to the download service", e);
			}
		}
	};

	/** The state line of a download: "Downloading 40%", "Paused", ... */
	static String stateText(Context context, DownloadData data) {
		// The default branch covers STATE_WAITING and any other value, so an unknown state reads
		// as waiting.
		switch (data.getState()) {
		case DownloadData.STATE_DOWNLOADING:
			return context.getString(R.string.download_state_downloading, data.getProgress());
		case DownloadData.STATE_PAUSED:
			return context.getString(R.string.download_state_paused);
		case DownloadData.STATE_FINISHED:
			return context.getString(R.string.download_state_finished);
		case DownloadData.STATE_FAILED:
			return context.getString(R.string.download_state_failed);
		default:
			return context.getString(R.string.download_state_waiting);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.download_list_title);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<DownloadData>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
				downloads) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				DownloadData data = getItem(position);
				((TextView) view.findViewById(android.R.id.text1))
						.setText(!TextUtils.isEmpty(data.getName()) ? data.getName() : data.getFileName());
				((TextView) view.findViewById(android.R.id.text2)).setText(stateText(getContext(), data));
				return view;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(downloads.get(position));
			}
		});
		setContentView(list);
		// Loads before binding, so the stored downloads show even if the service never connects.
		reload();
		bound = bindService(new Intent(this, DownloadManagerService.class), connection, Context.BIND_AUTO_CREATE);
	}

	private void reload() {
		downloads.clear();
		List stored = MagazineStore.getAllDownloads(this);
		if (stored != null) {
			for (Object o : stored) {
				downloads.add((DownloadData) o);
			}
		}
		// The adapter wraps this same list, so clearing and refilling it only needs this notify.
		adapter.notifyDataSetChanged();
	}

	private void toggle(DownloadData data) {
		FontDownloadTask service = connection.getService();
		// A tap before the service has connected is silently ignored.
		if (service == null) {
			return;
		}
		try {
			switch (data.getState()) {
			case DownloadData.STATE_DOWNLOADING:
			case DownloadData.STATE_WAITING:
				service.pauseDownload(data.getId(), data.getKey());
				break;
			case DownloadData.STATE_PAUSED:
			case DownloadData.STATE_FAILED:
				service.startDownload(data.getId(), data.getKey(), data.getPath(), data.getUrl());
				break;
			// A finished download does nothing on a tap.
			default:
				break;
			}
		} catch (RemoteException e) {
			Log.e(TAG, "cannot change " + data.getKey(), e);
		}
		reload();
	}

	@Override
	protected void onDestroy() {
		// The listener is removed while the binding is still held, then the binding is dropped.
		if (bound) {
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
