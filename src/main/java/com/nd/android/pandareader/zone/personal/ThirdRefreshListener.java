/*
 * Restarts the third list when the refresh group asks for a refresh, and mirrors the group's
 * scroll offset onto the owner's none_third view. The owner keeps one shared future for its
 * requests. A refresh cancels the request in flight, resets the third pagination to page 1 and
 * stores the future of a new page-1 request made with code 11.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;

import com.nd.android.pandareader.zone.personal.RefreshGroup.OnRefreshListener;
import com.nd.netprotocol.BaseNdData.Pagination;

class ThirdRefreshListener implements OnRefreshListener {

    final FavoriteMetaDetail owner;

    ThirdRefreshListener(FavoriteMetaDetail _owner) {
	owner = _owner;
    }

    @Override
    public void onRefresh() {
	if (owner.retractor != null) {
	    owner.retractor.cancel();
	}
	// Cancelling and clearing the shared future keeps an old response from racing the reset page
	// below.
	if (owner.future != null) {
	    owner.future.cancel(true);
	    owner.future = null;
	}
	owner.pageInfo_third = new Pagination();
	owner.pageInfo_third.pageIndex = 1;
	owner.isOverdue_third = true;
	FavoriteFlag favoriteFlag = new FavoriteFlag(owner, 11);
	ContentValues favoriteInfo_third = owner.getContentValues(
		owner.pageInfo_third.pageIndex, 11);
	owner.future = owner.retractor.pullNdData(favoriteInfo_third,
		favoriteFlag);
    }

    @Override
    public void onScrollChanged(int newTop) {
	if (owner.none_third != null) {
	    owner.none_third.scrollTo(0, newTop);
	}
    }
}
