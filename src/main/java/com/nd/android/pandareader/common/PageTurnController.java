package com.nd.android.pandareader.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * The panel shown over the page while pages turn by themselves: it names the speed setting in use,
 * changes it and stops the turning.
 */
public final class PageTurnController {
	/** The speed setting is a delay level: 0 is the fastest, MAX_SPEED the slowest. */
	private static final int MAX_SPEED = 100;
	private static final int SPEED_STEP = 10;
	private final Activity activity;
	private final LinearLayout panel;
	private final TextView speedLabel;
	private PageTurnListener listener;

	private PageTurnController(Activity activity, ViewGroup parent) {
		this.activity = activity;
		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setGravity(Gravity.CENTER);
		panel.setBackgroundColor(0xcc000000);
		speedLabel = new TextView(activity);
		speedLabel.setTextColor(0xffffffff);
		Button stop = new Button(activity);
		stop.setText(R.string.auto_scroll_stop);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop(true);
			}
		});
		Button slower = new Button(activity);
		slower.setText(R.string.auto_scroll_slower);
		slower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSpeed(SPEED_STEP);
			}
		});
		Button faster = new Button(activity);
		faster.setText(R.string.auto_scroll_faster);
		faster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSpeed(-SPEED_STEP);
			}
		});
		panel.addView(speedLabel);
		panel.addView(slower);
		panel.addView(faster);
		panel.addView(stop);
		panel.setVisibility(View.GONE);
		parent.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public static PageTurnController create(Activity activity, ViewGroup parent) {
		return new PageTurnController(activity, parent);
	}

	public void setListener(PageTurnListener listener) {
		this.listener = listener;
	}

	/** Shows the panel (true) or hides it while turning goes on (false). */
	public void setActive(boolean active) {
		if (active) {
			speedLabel.setText(activity.getString(R.string.auto_scroll_speed, SettingManager.getInstance().getAutoScrollSpeed()));
		}
		panel.setVisibility(active ? View.VISIBLE : View.GONE);
	}

	public boolean isActive() {
		return panel.getVisibility() == View.VISIBLE;
	}

	/** Moves the speed setting by delta within 0..MAX_SPEED; the listener is told of a change. */
	void changeSpeed(int delta) {
		SettingManager settings = SettingManager.getInstance();
		int speed = Math.max(0, Math.min(MAX_SPEED, settings.getAutoScrollSpeed() + delta));
		if (speed != settings.getAutoScrollSpeed()) {
			settings.setAutoScrollSpeed(speed);
			if (listener != null) {
				listener.onSpeedChanged();
			}
		}
		speedLabel.setText(activity.getString(R.string.auto_scroll_speed, speed));
	}

	/** Hides the panel; with announce the listener is told that turning is to stop. */
	public void stop(boolean announce) {
		panel.setVisibility(View.GONE);
		if (announce && listener != null) {
			listener.onStop();
		}
	}

	public void stop() {
		stop(false);
	}

	/** Colours follow the day or night skin. */
	public void refreshSkin() {
		panel.setBackgroundColor(SettingManager.getInstance().isDayMode() ? 0xcc333333 : 0xcc000000);
	}
}
