/*
 * Loads the next page of ten fonts when the list is scrolled to its end.
 */
package com.nd.android.pandareader.setting.color;

import android.widget.AbsListView;

final class TypefaceScrollListener implements AbsListView.OnScrollListener {
	TypefaceScrollListener(TypefaceActivity activity) {
		this.activity = activity;
	}

	private final TypefaceActivity activity;

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// All conditions must hold: the last item is visible, the list is not idle, no waiting box
		// or refresh is in progress, and over 200 ms have passed since the last load. Together
		// these keep repeated onScroll calls from loading several pages at once.
		if(firstVisibleItem +  visibleItemCount >= totalItemCount && activity.loadIndex != SCROLL_STATE_IDLE && !activity.isWaiting() && !activity.purchaseInProgress && System.currentTimeMillis() - activity.lastLoadTime > 200){
			activity.lastLoadTime = System.currentTimeMillis();
			activity.pageSize = activity.pageSize + 10;
			activity.messageHandler.sendEmptyMessage(1000);					 
		}	
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		activity.loadIndex = scrollState;
	}

}
