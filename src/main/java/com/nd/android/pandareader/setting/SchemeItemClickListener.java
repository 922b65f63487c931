/*
 * Applies a tapped scheme from the scheme manager's list: each of the scheme's values is copied
 * into the manager's settingContent. A SchemeSwitchThread is then started and the manager screen
 * closes.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.setting.color.ColorSetting;

final class SchemeItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	
	final SchemeManager manager;

	SchemeItemClickListener(SchemeManager schememanager) {
		manager = schememanager;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		int j = manager.schemes[i].getType();
		// The folder at the same index gives the scheme's name, so schemeDirs and schemes must
		// line up index for index.
		manager.settingContent.setSchemeName(manager.schemeDirs[i].getName());
		manager.settingContent.setBackgroundMode(j);
		// Type 1 takes the scheme's background image; any other type takes its colour number.
		if (j == 1)
			manager.settingContent.setBackgroundImage(manager.schemes[i].getBackgroundImage());
		else
			manager.settingContent.setBackgroundColor(manager.schemes[i].getNumber());
		// The orientation value holds the scheme's text colour, which is set together with its
		// palette index.
		int k = ColorSetting.findColorIndex(manager.schemes[i].getOrientation());
		manager.settingContent.setTextColor(manager.schemes[i].getOrientation(), k);
		manager.settingContent.setFontSize(manager.schemes[i].getFontSize());
		manager.settingContent.setLineSpacing(manager.schemes[i].getLineSpacing());
		manager.settingContent.setCharSpacing(manager.schemes[i].getCharSpacing());
		manager.settingContent.setFontStyle(manager.schemes[i].getTitle());
		manager.settingContent.setShadowColor(manager.schemes[i].getShadowColor());
		manager.settingContent.setTitleColor(manager.schemes[i].getTitleColor());
		manager.settingContent.setBrightness(manager.schemes[i].getBrightness());
		// The manager finishes right after the thread starts; it does not wait for the switch to
		// end.
		manager.showWaiting(0);
        (new SchemeSwitchThread(this)).start();
        manager.finish();
	}
}
