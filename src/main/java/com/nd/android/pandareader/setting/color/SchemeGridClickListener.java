/*
 * Turns a grid tap into a preview by building an intent for ColorSchemeViewer that carries the
 * tapped entry.
 */
package com.nd.android.pandareader.setting.color;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the preview of the tapped scheme of the current page.
 */
final class SchemeGridClickListener implements AdapterView.OnItemClickListener {
	final ColorSchemeManager manager;

	SchemeGridClickListener(ColorSchemeManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(manager, ColorSchemeViewer.class);
		// position indexes pageSchemes, the current page's slice, so it must follow the grid
		// adapter's order; the entry travels under the key scheme.
		intent.putExtra("scheme", manager.pageSchemes[position]);
		manager.startActivity(intent);
	}
}
