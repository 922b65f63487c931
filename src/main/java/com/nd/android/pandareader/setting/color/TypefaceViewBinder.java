/*
 * Shared, lazily created binder that adapters call once per row with a TypefaceEntity and a single
 * click listener. It sets the texts, tags both buttons with the entity so the listener can tell
 * which font was tapped, then derives installed, used and downloading flags that pick each panel's
 * visibility.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Fills one font row: name and price, then exactly one of "install", "use", the "in
 * use" mark or the download progress.
 */
final class TypefaceViewBinder {
	private static TypefaceViewBinder instance;

	private TypefaceViewBinder() {
	}

	static synchronized TypefaceViewBinder getInstance() {
		if (instance == null) {
			instance = new TypefaceViewBinder();
		}
		return instance;
	}

	final void bind(View row, TypefaceEntity entity, View.OnClickListener listener) {
		row.setEnabled(true);
		((TextView) row.findViewById(R.id.name)).setText(entity.getName());
		TextView price = (TextView) row.findViewById(R.id.tv_price);
		// Only a price string of exactly 0 shows the free label; any other value, null included,
		// goes into the price format.
		if (!"0".equals(entity.getPrice())) {
			price.setText(row.getContext().getString(R.string.typeface_price, entity.getPrice()));
		} else {
			price.setText(R.string.typeface_free);
		}
		Button install = (Button) row.findViewById(R.id.btn_typeface_install);
		Button use = (Button) row.findViewById(R.id.btn_typeface_use);
		install.setTag(entity);
		use.setTag(entity);
		install.setOnClickListener(listener);
		use.setOnClickListener(listener);

		// A font size of 0 marks the built-in font, which needs no file.
		boolean installed = entity.getFontSize() == 0 || FontDataService.isInstalled(entity.getDownloadUrl());
		boolean used = entity.getDownloadUrl() != null
				&& entity.getDownloadUrl().equals(SettingManager.getInstance().getFontName());
		// Downloading counts only for fonts that are not installed, so an existing file wins over
		// a stale status: a font that is installed and WAITING shows use, not progress.
		boolean downloading = !installed
				&& (entity.getStatus() == DownloadData.STATE_DOWNLOADING || entity.getStatus() == DownloadData.STATE_WAITING);
		install.setVisibility(!installed && !downloading ? View.VISIBLE : View.GONE);
		// A font in use shows the in-use panel in place of the use button.
		use.setVisibility(installed && !used ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.panel_used).setVisibility(installed && used ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.panel_pgb).setVisibility(downloading ? View.VISIBLE : View.GONE);
		if (downloading) {
			// The line spacing holds the download progress in tenths.
			((ProgressBar) row.findViewById(R.id.typeface_install_pgb)).setProgress(entity.getLineSpacing());
		}
	}
}
