package com.nd.android.pandareader.setting.color;

import com.nd.android.pandareader.setting.ReadingSettings;
import com.nd.android.pandareader.setting.SettingSchemeLoader;

/**
 * Reads the bundled schemes (TextBackImage/1..13) for the gallery, four to a page, and has the
 * handler show the first page.
 */
final class LoadSchemesThread extends Thread {
	final ColorSchemeManager manager;

	LoadSchemesThread(ColorSchemeManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		ReadingSettings[] loaded = SettingSchemeLoader.loadAllSchemes();
		ColorScheme[] schemes = new ColorScheme[loaded.length];
		for (int i = 0; i < loaded.length; i++) {
			// Every asset folder carries a thumbnail; the text colour is kept in orientation.
			schemes[i] = new ColorScheme(loaded[i].getPath(), "TextBackImage/" + (i + 1) + "/thumb.jpg",
					loaded[i].getOrientation());
		}
		manager.pageCount = Math.max(1, (schemes.length + 3) / 4);
		manager.schemes = schemes;
		manager.handler.sendEmptyMessage(0);
	}
}
