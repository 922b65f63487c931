package com.nd.android.pandareader.shakeshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivityGroup;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.ArrayList;

/**
 * Hosts the shake-share page with a menu of its four pages: shake (0), others' books (1), what
 * was obtained here (2) and the uploads (3). Pages opened from the menu are remembered, so back
 * returns through them before leaving. The first visit must accept the agreement; that answer is
 * kept.
 */
public class ShakeShareGroup extends BaseActivityGroup {
	static final String PREFS = "shakeshare";
	static final String KEY_AGREED = "agreed";
	private static final String PAGE_ID = "shakeshare";

	private final ArrayList<Integer> history = new ArrayList<Integer>();
	private View menu;
	private View locating;

	private final View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideMenu();
			switch (v.getId()) {
			case R.id.menu_shake_other:
				openTab(1);
				break;
			case R.id.menu_shake_obtained:
				openTab(2);
				break;
			case R.id.menu_shake_upload:
				openTab(3);
				break;
			default:
				openTab(0);
				break;
			}
		}
	};

	/** Whether the agreement was accepted. */
	public static boolean isGroupReady() {
		return ApplicationInit.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED,
				false);
	}

	static void setGroupReady() {
		ApplicationInit.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true)
				.commit();
	}

	private ShakeShareActivity getSharePage() {
		Activity page = getLocalActivityManager().getActivity(PAGE_ID);
		return page instanceof ShakeShareActivity ? (ShakeShareActivity) page : null;
	}

	/** Opens a page of the menu; the obtained screen is a screen of its own and not remembered. */
	final void openTab(int tab) {
		ShakeShareActivity page = getSharePage();
		if (page == null) {
			return;
		}
		if (tab != 2 && (history.isEmpty() || history.get(history.size() - 1) != tab)) {
			history.add(tab);
		}
		page.switchTab(tab);
		refreshState();
	}

	public final boolean canGoBack() {
		return history.size() > 1;
	}

	/** Returns to the page shown before the current one. */
	public final void goBack() {
		if (canGoBack()) {
			history.remove(history.size() - 1);
			ShakeShareActivity page = getSharePage();
			if (page != null) {
				page.switchTab(history.get(history.size() - 1));
			}
			refreshState();
		}
	}

	public final boolean isMenuShowing() {
		return menu.getVisibility() == View.VISIBLE;
	}

	public final void showMenu() {
		menu.setVisibility(View.VISIBLE);
	}

	public final void hideMenu() {
		menu.setVisibility(View.GONE);
	}

	/** Marks the menu entry of the page shown. */
	public final void refreshState() {
		int current = history.isEmpty() ? 0 : history.get(history.size() - 1);
		findViewById(R.id.menu_shake_in).setSelected(current == 0);
		findViewById(R.id.menu_shake_other).setSelected(current == 1);
		findViewById(R.id.menu_shake_upload).setSelected(current == 3);
	}

	/** Shown while the page waits for a location fix. */
	public final void onLocating() {
		locating.setVisibility(View.VISIBLE);
	}

	public final void onShareInShown() {
		locating.setVisibility(View.GONE);
		if (history.isEmpty()) {
			history.add(0);
		}
		refreshState();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shakeshare_group);
		menu = findViewById(R.id.shakeshare_menu);
		locating = findViewById(R.id.tv_locating);
		findViewById(R.id.menu_shake_in).setOnClickListener(menuClickListener);
		findViewById(R.id.menu_shake_other).setOnClickListener(menuClickListener);
		findViewById(R.id.menu_shake_obtained).setOnClickListener(menuClickListener);
		findViewById(R.id.menu_shake_upload).setOnClickListener(menuClickListener);
		hideMenu();
		Intent intent = new Intent(this, ShakeShareActivity.class);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		View page = getLocalActivityManager().startActivity(PAGE_ID, intent).getDecorView();
		((FrameLayout) findViewById(R.id.shakeshare_body)).addView(page, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
