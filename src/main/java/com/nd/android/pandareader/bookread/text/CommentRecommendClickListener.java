/*
 * Handles a tap on a recommended book in the comment panel's gallery: it logs a click event, hides
 * the reader menu and opens the item at that position in commentRecommendList.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;

import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery.GalleryItemListener;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.netprotocol.NdAppraiseRecommendData;

final class CommentRecommendClickListener implements GalleryItemListener {
    final ReadPanelController owner;

    CommentRecommendClickListener(ReadPanelController readPanelController) {
        owner = readPanelController;
    }

    @Override // com.nd.android.pandareader.common.widget.LeftLockedGallery.GalleryItemListener
    public final void onItemClick(int position) {
        AppConstants.onEvent(owner.activity, AppConstants.EVENT_RECOMMEND_CLICK, AppConstants.RECOMMEND_CLICK_LABEL);
        owner.hideReaderMenu();
        NdAppraiseRecommendData.RecommendData recommendData = (NdAppraiseRecommendData.RecommendData) owner.commentRecommendList.get(position);
        // An item with no online reading link opens its resource URL through the panel's openLink;
        // otherwise the reading link opens directly.
        if (TextUtils.isEmpty(recommendData.readOnlineHref)) {
            owner.openLink(recommendData.resUrl);
        } else {
            AppUtils.openUrl(owner.activity, recommendData.readOnlineHref);
        }
    }
}
