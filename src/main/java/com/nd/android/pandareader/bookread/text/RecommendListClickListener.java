/*
 * Handles a tap on a recommendation list item. It logs a recommend-click event, hides the reader
 * menu, and takes the book at that position in detailRecommendList. If the book has an
 * online-reading address, that address goes to AppUtils.openUrl; otherwise its resource URL goes
 * to the controller's openLink.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;

import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.netprotocol.NdAppraiseRecommendData;

final class RecommendListClickListener implements com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery.GalleryItemListener {
	final ReadPanelController owner;

	RecommendListClickListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(final int position) {
		AppConstants.onEvent(owner.activity,
				AppConstants.EVENT_RECOMMEND_CLICK,
				AppConstants.PAGE_READ_PANEL);
		
		
		owner.hideReaderMenu();
		
		// position indexes detailRecommendList directly, so it must lie within that list's size.
		NdAppraiseRecommendData.RecommendData book = (NdAppraiseRecommendData.RecommendData) owner.detailRecommendList.get(position);
		String bookUrl = "";
		if (!TextUtils.isEmpty(book.readOnlineHref)) {
			// 在线书籍
			AppUtils.openUrl(owner.activity,book.readOnlineHref);
		} else {
			// 下载连接
			bookUrl = book.resUrl;
			owner.openLink(bookUrl);
		}
	}
}
