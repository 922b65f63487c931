/*
 * Applies a scheme when its row's radio button is checked after a click: the row index comes from
 * the button's tag, every display setting of that scheme is copied into the shared setting
 * content, a waiting indicator is shown, a done thread is started and the manager is finished. A
 * click that leaves the radio unchecked changes nothing.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.RadioButton;

/**
 * 方案被选中的响应事件
 */
final class SchemeRadioClickListener implements View.OnClickListener {
	final SchemeListAdapter adapter;

	SchemeRadioClickListener(SchemeListAdapter listAdapter) {
		adapter = listAdapter;
	}

	@Override
	public final void onClick(View view) {
		// isChecked is read after the click has toggled the button, and a radio button stays
		// checked when clicked again, so re-clicking the current scheme also passes.
		if(((RadioButton) view).isChecked()) {
			// The adapter stored an Integer position in the tag; String.valueOf then parseInt
			// turns it back into an int.
			int schemePosition = Integer.parseInt(String.valueOf(view.getTag()));
			int BackType = adapter.manager.schemes[schemePosition].getType();
			adapter.manager.settingContent.setSchemeName(adapter.manager.schemeDirs[schemePosition].getName());
			adapter.manager.settingContent.setBackgroundMode(BackType);
			// Type 1 copies the image path; anything else copies the scheme's number as the
			// background colour.
			if(BackType == 1) {
				adapter.manager.settingContent.setBackgroundImage(adapter.manager.schemes[schemePosition].getBackgroundImage());
			}else {
				adapter.manager.settingContent.setBackgroundColor(adapter.manager.schemes[schemePosition].getNumber());
			}
			// Text colour is taken from getOrientation with 0 as the second argument.
			adapter.manager.settingContent.setTextColor(adapter.manager.schemes[schemePosition].getOrientation(), 0);
			adapter.manager.settingContent.setFontSize(adapter.manager.schemes[schemePosition].getFontSize());
			adapter.manager.settingContent.setLineSpacing(adapter.manager.schemes[schemePosition].getLineSpacing());
			adapter.manager.settingContent.setParagraphDistance(adapter.manager.schemes[schemePosition].getParagraphSpacing());
			adapter.manager.settingContent.setCharSpacing(adapter.manager.schemes[schemePosition].getCharSpacing());
			adapter.manager.settingContent.setFontName(adapter.manager.schemes[schemePosition].getFontName());
			adapter.manager.settingContent.setIndent(adapter.manager.schemes[schemePosition].getIndent());
			adapter.manager.settingContent.setTextStyle(adapter.manager.schemes[schemePosition].getTextStyle());
			adapter.manager.showWaiting(0);
			new SchemeSelectDoneThread(this).start();
			adapter.manager.finish();
		}
	}
}
