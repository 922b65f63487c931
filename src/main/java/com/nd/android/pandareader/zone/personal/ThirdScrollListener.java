package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.view.View;
import android.widget.AbsListView;

import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;

class ThirdScrollListener implements AbsListView.OnScrollListener {

    final FavoriteMetaDetail owner;

    ThirdScrollListener(FavoriteMetaDetail _owner) {
	owner = _owner;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
	    int visibleItemCount, int totalItemCount) {
	// At most one page request is pending at a time, because a future that has not finished blocks
	// the next one.
	if (totalItemCount > 0
		&& (owner.future == null || owner.future.isDone())) {
	    if (owner.pageInfo_third != null
		    && owner.pageInfo_third.pageIndex < owner.pageInfo_third.pageNum) {
		// Example: rows 10 to 19 visible gives 10 + 10 = 20, so with getTotalCount returning 20
		// the next page is requested.
		int scrollIndex = firstVisibleItem + visibleItemCount;
		if (scrollIndex >= owner.getTotalCount(totalItemCount,
			owner.lv_third, owner.footer_third)) {
		    FavoriteFlag favoriteFlag = new FavoriteFlag(owner, 11);
		    // The pre-increment moves pageIndex forward before the request, so the next scroll
		    // asks for the following page rather than repeating this one.
		    ContentValues favoriteInfo_third = owner
			    .getContentValues(
				    ++owner.pageInfo_third.pageIndex, 11);
		    owner.future = owner.retractor.pullNdData(
			    favoriteInfo_third, favoriteFlag);
		}
	    }
	}

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
	// 设置是否滚动状态
	if (owner.adapter_third != null) {
	    owner.adapter_third.setScrollState(scrollState);
	}
	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
		&& view.getChildCount() > 0) {
	    int start = view.getFirstVisiblePosition();
	    int end = view.getLastVisiblePosition();
	    for (int i = start; i <= end; i++) {
		// getChildAt takes an index among the current children, so the adapter position is shifted
		// down by start.
		View view1 = view.getChildAt(i - start);
		if (null != view1) {
		    Object tag = view1.getTag();
		    if (null != tag && tag instanceof ViewHolder) {
			PersonalHelper.addPullDrawable(null, (ViewHolder) tag);
		    }
		}
	    }
	}
    }

}
