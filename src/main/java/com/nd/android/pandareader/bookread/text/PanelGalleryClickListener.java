package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.bookread.text.model.UnfinishEntry;
import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;

import java.io.File;

/** An unfinished book tapped in the end screen's panel gallery opens where it was left. */
final class PanelGalleryClickListener implements LeftLockedGallery.GalleryItemListener {
	final TextViewerActivity activity;

	PanelGalleryClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(int position) {
		UnfinishEntry entry = (UnfinishEntry) activity.panelGalleryItems.get(position);
		activity.openFile(new File(entry.getPath()), false, 0, 0);
	}
}
