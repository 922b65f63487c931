/*
 * Restarts the fourth list when the refresh group asks for a refresh, and mirrors the group's
 * scroll offset onto the owner's none_forth view. The owner keeps one shared future for its
 * requests. A refresh cancels the request in flight, resets the fourth pagination to page 1 and
 * stores the future of a new page-1 request made with code 6.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;

import com.nd.android.pandareader.zone.personal.RefreshGroup.OnRefreshListener;
import com.nd.netprotocol.BaseNdData.Pagination;

class FourthRefreshListener implements OnRefreshListener {

    final FavoriteMetaDetail owner;

    FourthRefreshListener(FavoriteMetaDetail _owner) {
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
	owner.pageInfo_forth = new Pagination();
	owner.pageInfo_forth.pageIndex = 1;
	owner.isOverdue_forth = true;
	FavoriteFlag favoriteFlag = new FavoriteFlag(owner, 6);
	ContentValues favoriteInfo_forth = owner.getContentValues(
		owner.pageInfo_forth.pageIndex, 6);
	owner.future = owner.retractor.pullNdData(favoriteInfo_forth,
		favoriteFlag);
    }

    @Override
    public void onScrollChanged(int newTop) {
	if (owner.none_forth != null) {
	    owner.none_forth.scrollTo(0, newTop);
	}
    }
}
