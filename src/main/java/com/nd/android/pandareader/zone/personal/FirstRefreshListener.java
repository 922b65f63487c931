/*
 * Restarts the first list when the refresh group asks for a refresh, and mirrors the group's
 * scroll offset onto the owner's none_first view. The owner keeps one shared future for its
 * requests. A refresh cancels the request in flight, resets the first pagination to page 1 and
 * stores the future of a new page-1 request made with code 5.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;

import com.nd.android.pandareader.zone.personal.RefreshGroup.OnRefreshListener;
import com.nd.netprotocol.BaseNdData.Pagination;

class FirstRefreshListener implements OnRefreshListener {

    final FavoriteMetaDetail owner;

    FirstRefreshListener(FavoriteMetaDetail _owner) {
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
	owner.pageInfo_first = new Pagination();
	owner.pageInfo_first.pageIndex = 1;
	owner.isOverdue_first = true;
	FavoriteFlag favoriteFlag = new FavoriteFlag(owner, 5);
	ContentValues favoriteInfo_first = owner.getContentValues(
		owner.pageInfo_first.pageIndex, 5);
	owner.future = owner.retractor.pullNdData(favoriteInfo_first,
		favoriteFlag);
    }

    @Override
    public void onScrollChanged(int newTop) {
	if (owner.none_first != null) {
	    owner.none_first.scrollTo(0, newTop);
	}
    }
}
