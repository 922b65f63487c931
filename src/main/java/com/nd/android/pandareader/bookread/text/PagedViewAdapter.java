package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.view.ViewGroup;

import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;
import com.nd.android.pandareader.common.widget.PagedView.PagedView;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdAppraiseRecommendData;
import com.nd.netprotocol.NdDataHelper;

import java.util.ArrayList;

/**
 * The two pages of the end-of-book screen, each a gallery of covers: page 0 the top gallery with
 * the books the server recommends (a tap opens the book's detail page in the shop), page 1 the
 * panel gallery with the books on the shelf that are not read to the end (a tap opens the book).
 * Both lists load in the background.
 */
final class PagedViewAdapter implements PagedView.Adapter {
	final TextViewerActivity activity;

	PagedViewAdapter(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return 2;
	}

	@Override
	public final View getView(int page, ViewGroup parent) {
		View view = View.inflate(activity, R.layout.text_end_gallery, null);
		if (page == 0) {
			activity.topGallery = (LeftLockedGallery) view.findViewById(R.id.gallery);
			new Thread() {
				@Override
				public void run() {
					NdAppraiseRecommendData data = NdDataHelper.getAppraiseRecommendDatas(1);
					if (data != null && data.resultState == 10000) {
						activity.topGalleryItems = data.getNoteDatas();
						activity.downloadHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		} else {
			activity.galleryPanel = view;
			new UnfinishLoadTask(new UnfinishListener() {
				@Override
				public void onLoadStart() {
				}

				@Override
				public void onLoadFinish(ArrayList entries) {
					activity.panelGalleryItems = entries;
					TextViewerActivity.showPanelGallery(activity);
				}
			// the open book (path, no source key, any type) is left out of the list
			}).execute((Object[]) new String[] {activity.filePath, "", "-1"});
		}
		return view;
	}
}
