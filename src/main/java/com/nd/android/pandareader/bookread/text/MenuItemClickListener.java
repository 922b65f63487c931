package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.setting.Setting;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * The ten items of the reading menu: 1 go to a percent, 2 brightness, 3 search, 4 day or night,
 * 5 auto scroll, 6 read aloud, 7 screen orientation, 8 chapter list of a text book (smart split),
 * 9 reading settings, 10 identify the book.
 */
final class MenuItemClickListener implements View.OnClickListener {
	final TextViewerActivity activity;

	MenuItemClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		if (id != R.id.text_menu_item_4) {
			activity.hideReadPanel(false);
		}
		if (id == R.id.text_menu_item_1) {
			TextViewerActivity.showProgressPanel(activity);
		} else if (id == R.id.text_menu_item_2) {
			if (activity.bottomPanel != null) {
				activity.bottomPanel.show();
			}
		} else if (id == R.id.text_menu_item_3) {
			activity.showHintBar();
		} else if (id == R.id.text_menu_item_4) {
			activity.settings.setDayMode(!activity.settings.isDayMode());
			// The item offers the other mode now, as onResume labels it.
			boolean day = activity.settings.isDayMode();
			((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(
					day ? R.drawable.menu_nightmode_selector : R.drawable.menu_daymode_selector), null, null);
			((TextView) view).setText(day ? R.string.label_menu_nightmode : R.string.label_menu_daymode);
			activity.applyBackground();
			if (activity.textDraw != null) {
				activity.textDraw.reload();
			}
			activity.hideReadPanel(false);
		} else if (id == R.id.text_menu_item_5) {
			TextViewerActivity.showScrollStyleDialog(activity);
		} else if (id == R.id.text_menu_item_6) {
			activity.startAutoRead(true);
		} else if (id == R.id.text_menu_item_7) {
			activity.showDialog(456);
		} else if (id == R.id.text_menu_item_8) {
			activity.openChapterIdentify();
		} else if (id == R.id.text_menu_item_9) {
			activity.startActivityForResult(new Intent(activity, Setting.class), 1237);
		} else if (id == R.id.text_menu_item_10) {
			TextViewerActivity.showAppraiseDialog(activity);
		}
	}
}
