/*
 * Shows a list screen with a back button and a title built from three place extras. Every time the
 * screen returns to the front, it rebuilds the list from the stored downloads, keeping only those
 * of the shared-book type, and shows the empty view when none are left.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The books obtained through shake share (the downloads of shared books), under the place given
 * by "key_latitude", "key_longitude" and "key_altitude".
 */
public class ShakeShareObtainedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because the window refuses feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shakeshare_obtained);
		((TextView) findViewById(R.id.name_label)).setText(R.string.shakeshare_obtained);
		Bundle extras = getIntent().getExtras();
		// Without extras, the title keeps whatever the layout gives it.
		if (extras != null) {
			((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.shakeshare_location,
					extras.getString("key_latitude"), extras.getString("key_longitude"), extras.getString("key_altitude")));
		}
		findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is built here rather than in onCreate, so downloads that finish while the
		// screen is hidden appear on return. A null store result leaves the list empty.
		ArrayList<String> names = new ArrayList<String>();
		List downloads = MagazineStore.getAllDownloads(this);
		for (int i = 0; downloads != null && i < downloads.size(); i++) {
			DownloadData data = (DownloadData) downloads.get(i);
			if (data.getType() == DownloadData.TYPE_SHARED_BOOK) {
				names.add(data.getName());
			}
		}
		ListView list = (ListView) findViewById(R.id.list_view);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		findViewById(R.id.layout_none).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
