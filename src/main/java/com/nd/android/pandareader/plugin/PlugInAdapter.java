/*
 * List adapter that renders plug-in records from a caller-supplied ArrayList into rows of the
 * plug-in item layout. setPlugIns stores the list by reference, so callers change the records in
 * place and then call notifyDataSetChanged, as PlugInCenterActivity.onResume does. The list must
 * be set before the list view asks for the count.
 */
package com.nd.android.pandareader.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdPlugInData;

import java.util.ArrayList;

public final class PlugInAdapter extends BaseAdapter {

	public PlugInAdapter(Context ctx) {
		this.context = ctx;
	}

	private Context context;
	private ArrayList plugIns;

	public final void setPlugIns(ArrayList list) {
		plugIns = list;
	}

	@Override
	public final int getCount() {
		return plugIns.size();
	}

	@Override
	public final Object getItem(int position) {
		// A position past the end returns null instead of throwing.
		return position >= plugIns.size() ? null
				: (NdPlugInData.PlugInData) plugIns.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View target = convertView;
		if (null == target) {
			target = LayoutInflater.from(this.context.getApplicationContext())
					.inflate(R.layout.layout_plugin_item, null);
		}

		// Each row's view id is set to its position and its tag holds the record, so click
		// handling can read either.
		target.setId(position);
		NdPlugInData.PlugInData plugIn = (NdPlugInData.PlugInData) plugIns
				.get(position);

		PlugInUtils.loadPoster(plugIn,
				(ImageView) target.findViewById(R.id.poster));
		((TextView) target.findViewById(R.id.name)).setText(plugIn.getName());

		// Types 1 and 3 show the installed or not-installed label, with the state image visible
		// only when the plug-in is used. Type 2 hides both views. Any other type leaves whatever
		// state a recycled row last showed.
		switch (((NdPlugInData.PlugInData) plugIns.get(position))
				.getType()) {
			case 1:
			case 3:
				target.findViewById(R.id.img_state).setVisibility(
						plugIn.isUsed() ? View.VISIBLE : View.INVISIBLE);
				target.findViewById(R.id.tv_state).setVisibility(View.VISIBLE);
				((TextView) target.findViewById(R.id.tv_state))
						.setText(plugIn.isUsed() ? R.string.plugin_state_installed
								: R.string.plugin_state_uninstall);
				break;
			case 2:
				target.findViewById(R.id.img_state).setVisibility(
						View.INVISIBLE);
				target.findViewById(R.id.tv_state).setVisibility(
						View.INVISIBLE);
				break;
		}

		target.setTag(plugIn);
		return target;
	}
}
