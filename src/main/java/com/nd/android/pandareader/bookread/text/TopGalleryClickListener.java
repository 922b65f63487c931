package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;
import com.nd.netprotocol.NdAppraiseRecommendData;

/** A recommended book tapped in the end screen's top gallery: its detail page in the shop opens. */
final class TopGalleryClickListener implements LeftLockedGallery.GalleryItemListener {
	final TextViewerActivity activity;

	TopGalleryClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(int position) {
		TextViewerActivity.openBookDetail(activity,
				(NdAppraiseRecommendData.RecommendData) activity.topGalleryItems.get(position));
	}
}
