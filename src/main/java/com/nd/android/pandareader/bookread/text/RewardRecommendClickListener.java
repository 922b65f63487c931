/*
 * Handles a tap on a recommended book in the reward panel's gallery. It records a click event and
 * hides the reader menu. It then opens the item's online reading link when there is one, or
 * otherwise passes the item's resource URL to owner.openLink.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;

import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.netprotocol.NdAppraiseRecommendData;

final class RewardRecommendClickListener implements LeftLockedGallery.GalleryItemListener {
    final ReadPanelController owner;

    RewardRecommendClickListener(ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(int position) {
		AppConstants.onEvent(owner.activity, AppConstants.EVENT_RECOMMEND_CLICK, AppConstants.RECOMMEND_ITEM_CLICK);
		owner.hideReaderMenu();
		// position indexes rewardRecommendList, whose entries are cast to RecommendData.
		NdAppraiseRecommendData.RecommendData data = (NdAppraiseRecommendData.RecommendData) owner.rewardRecommendList.get(position);
		// 如果在线阅读地址不空，直接打开链接
		if (!TextUtils.isEmpty(data.readOnlineHref)) {
			AppUtils.openUrl(owner.activity, data.readOnlineHref);
		} else {
			// 下载
			owner.openLink(data.resUrl);
		}
	}
}
