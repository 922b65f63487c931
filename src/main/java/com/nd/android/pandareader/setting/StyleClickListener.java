/*
 * Switches on the clicked view's id to route each style button to its SettingFontType apply
 * method.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * Bold, italic and underline buttons: each click flips the button and applies the new state.
 */
final class StyleClickListener implements View.OnClickListener {
	final SettingFontType activity;

	StyleClickListener(SettingFontType settingFontType) {
		this.activity = settingFontType;
	}

	@Override
	public final void onClick(View view) {
		// The on/off state lives only in the view's selected flag; it is flipped first so the
		// apply method gets the new state.
		boolean selected = !view.isSelected();
		view.setSelected(selected);
		switch (view.getId()) {
		case R.id.fond_bold_selected:
			SettingFontType.applyBold(activity, selected);
			break;
		case R.id.font_italy_selected:
			SettingFontType.applyItalic(activity, selected);
			break;
		case R.id.font_underline_selected:
			SettingFontType.applyUnderline(activity, selected);
			break;
		// Any other view only has its selection flipped.
		default:
			break;
		}
	}
}
