/*
 * Opens the detail screen for the tapped list entry, passing the loaded entry itself along with
 * two false flags.
 */
package com.nd.android.pandareader.plugin;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.netprotocol.NdPlugInData;

/**
 * A plug-in in the list opens its detail screen with the data already loaded.
 */
final class PlugInItemClickListener implements AdapterView.OnItemClickListener {
	final PlugInCenterActivity activity;

	PlugInItemClickListener(PlugInCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NdPlugInData.PlugInData plugIn = (NdPlugInData.PlugInData) parent.getItemAtPosition(position);
		// Positions with no entry are ignored.
		if (plugIn == null) {
			return;
		}
		Intent intent = new Intent(activity, PlugInDetailActivity.class);
		// The entry travels as the data extra, so its type must be Parcelable or Serializable for
		// putExtra to accept it.
		intent.putExtra("data", plugIn);
		intent.putExtra("need_get_info", false);
		intent.putExtra("install_at_once", false);
		activity.startActivity(intent);
	}
}
