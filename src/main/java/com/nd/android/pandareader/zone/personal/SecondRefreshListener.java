/*
 * Restarts the second list when the refresh group asks for a refresh, and mirrors the group's
 * scroll offset onto the owner's none_second view. The owner keeps one shared future for its
 * requests. A refresh cancels the request in flight, resets the second pagination to page 1 and
 * stores the future of a new page-1 request made with code 8.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;

import com.nd.android.pandareader.zone.personal.RefreshGroup.OnRefreshListener;
import com.nd.netprotocol.BaseNdData.Pagination;

class SecondRefreshListener implements OnRefreshListener {

    final FavoriteMetaDetail owner;

    SecondRefreshListener(FavoriteMetaDetail _owner) {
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
	owner.pageInfo_second = new Pagination();
	owner.pageInfo_second.pageIndex = 1;
	owner.isOverdue_second = true;
	FavoriteFlag favoriteFlag = new FavoriteFlag(owner, 8);
	ContentValues favoriteInfo_second = owner.getContentValues(
		owner.pageInfo_second.pageIndex, 8);
	owner.future = owner.retractor.pullNdData(favoriteInfo_second,
		favoriteFlag);
    }

    @Override
    public void onScrollChanged(int newTop) {
	if (owner.none_second != null) {
	    owner.none_second.scrollTo(0, newTop);
	}
    }
}
