package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Keeps the reader's own panels (jump panel, end-of-book screen) in the colours of the day or night
 * skin, and the read-aloud speed in line with the settings.
 */
final class ProgressController {
	final TextViewerActivity activity;

	ProgressController(TextViewerActivity activity) {
		this.activity = activity;
	}

	/** Colours of the panels for the skin now in use. */
	final void refresh() {
		boolean night = !SettingManager.getInstance().isDayMode();
		int text = night ? 0xffb0b0b0 : 0xff202020;
		TextView percent = (TextView) activity.findViewById(R.id.tv_percent);
		if (percent != null) {
			percent.setTextColor(text);
		}
		View jump = activity.findViewById(R.id.jump_panel);
		if (jump != null) {
			jump.setBackgroundColor(night ? 0xee202020 : 0xeef0f0f0);
		}
		if (activity.endRecommendView != null) {
			activity.endRecommendView.setBackgroundColor(night ? 0xee202020 : 0xeef0f0f0);
		}
	}

	final void refreshSkin() {
		refresh();
	}

	/** Read-aloud style 0 normal, 1 slow, 2 fast. */
	final void applyStyle(int style) {
		if (activity.autoReader != null) {
			activity.autoReader.setSpeechRate(style == 1 ? 0.75f : style == 2 ? 1.5f : 1.0f);
		}
	}

	/** Speed in percent of normal, 100 normal. */
	final void setScrollSpeed(int speed) {
		if (activity.autoReader != null) {
			activity.autoReader.setSpeechRate(Math.max(25, speed) / 100f);
		}
	}
}
