/*
 * Screen that lists available plug-ins. onCreate sets up the title bar and starts
 * LoadPlugInsThread. The list or the error page is then shown through the static showPlugInList
 * and showErrorPage helpers, and both of them post message 1300 to PlugInCenterHandler. Errors can
 * be retried through CenterReloadListener. onResume re-checks whether each loaded plug-in is
 * installed and refreshes the list.
 */
package com.nd.android.pandareader.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdPlugInData;

import java.util.ArrayList;

public class PlugInCenterActivity extends BaseActivity {
	ListView listView;
	NdPlugInData plugInData;
	/**
	 * Loaded plug-in records, shared by reference with the adapter and updated in place by
	 * onResume.
	 */
	ArrayList plugIns;
	ErrorPageView errorPage;
	PlugInAdapter adapter;

	Handler handler = new PlugInCenterHandler(this);

	ReloadListener errorReloadListener = new CenterReloadListener(this);

	private View.OnClickListener backClickListener = new BackClickListener(this);

	AdapterView.OnItemClickListener itemClickListener = new PlugInItemClickListener(this);

	/**
	 * Builds a fresh adapter on each call and hides the error panel. It styles the list with no
	 * dividers, cache hint or fading edge, and posts 1300 only after the adapter is attached.
	 */
	static void showPlugInList(PlugInCenterActivity activity) {
		activity.adapter = new PlugInAdapter(activity);
		activity.adapter.setPlugIns(activity.plugIns);
		activity.findViewById(R.id.panel_error).setVisibility(View.GONE);
		activity.listView = (ListView) activity.findViewById(R.id.lv_more);
		activity.listView.setVisibility(View.VISIBLE);
		activity.listView.setCacheColorHint(0);
		activity.listView.setDivider(activity.getResources().getDrawable(
				R.color.transparent));
		activity.listView.setDividerHeight(0);
		activity.listView.setFooterDividersEnabled(true);
		activity.listView.setFadingEdgeLength(0);
		activity.listView.setOnItemClickListener(activity.itemClickListener);
		activity.listView.setAdapter(activity.adapter);
		activity.handler.sendEmptyMessage(1300);
	}

	/**
	 * Posts 1300 before swapping panels. Each call creates a new ErrorPageView in the panel and
	 * replaces the errorPage reference.
	 */
	static void showErrorPage(PlugInCenterActivity activity) {
		activity.handler.sendEmptyMessage(1300);
		activity.findViewById(R.id.lv_more).setVisibility(View.GONE);
		LinearLayout errorPanel = (LinearLayout) activity
				.findViewById(R.id.panel_error);
		errorPanel.setVisibility(View.VISIBLE);
		activity.errorPage = ErrorPageView.create(activity, errorPanel,
				activity.errorReloadListener);
		activity.errorPage.show();
	}

	/**
	 * Hides any waiting indicator before finishing, the same step BackClickListener and the back
	 * key take.
	 */
	@Override
	public void finish() {
		if (isWaiting()) {
			hideWaiting();
		}

		super.finish();
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.plugin_center;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_plugin_center);

		((TextView) findViewById(R.id.name_label))
				.setText(R.string.pandereader_label_plugin_center);

		findViewById(R.id.common_back).setOnClickListener(backClickListener);
		findViewById(R.id.common_back).setBackgroundResource(
				R.drawable.btn_topbar_back_selector);

		// Loading runs on a separate thread, so neither the list nor the error panel is set up
		// when onCreate returns.
		loadPlugIns();
	}

	/**
	 * Each call starts a new loader thread.
	 */
	final void loadPlugIns() {
		new LoadPlugInsThread(this).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key only hides the waiting indicator here; the default handling still runs and
		// its result is returned.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isWaiting()) {
				hideWaiting();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Skips the refresh until both the records and the adapter exist, for example on the first
		// resume right after onCreate while the loader thread is still running.
		if (plugIns != null && !plugIns.isEmpty() && plugIns.size() > 0
				&& adapter != null) {
			// Each record's used flag is recomputed from PlugInUtils.isInstalled, so the adapter's
			// installed labels follow the current device state.
			for (int i = 0; i < plugIns.size(); i++) {
				boolean used = PlugInUtils
						.isInstalled((NdPlugInData.PlugInData) plugIns.get(i));
				((NdPlugInData.PlugInData) plugIns.get(i)).setUsed(used);
			}

			adapter.setPlugIns(plugIns);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSkinChanged(boolean dayImage) {
		super.onSkinChanged(dayImage);
	}
}
