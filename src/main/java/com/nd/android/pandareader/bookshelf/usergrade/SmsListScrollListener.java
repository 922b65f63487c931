/*
 * Sends each scroll-state change of an SMS list to the activity's adapter. When scrolling stops,
 * it walks the visible rows and asks PersonalHelper to load the avatar of every row tagged with an
 * SmsViewHolder. onScroll does nothing.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.View;
import android.widget.AbsListView;

import com.nd.android.pandareader.zone.personal.PersonalHelper;

final class SmsListScrollListener implements AbsListView.OnScrollListener {

	final SmsDetailActivity activity;

	SmsListScrollListener(SmsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(final AbsListView view, final int firstItem,
			final int itemCount, final int totalCount) {
	}

	@Override
	public final void onScrollStateChanged(final AbsListView view,
			final int scrollState) {
		if (this.activity.adapter != null) {
			this.activity.adapter.setMode(scrollState);
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			final int firstItem = view.getFirstVisiblePosition();
			final int lastItem = view.getLastVisiblePosition();
			// i is the adapter position, but getChildAt counts from the first visible row, so the
			// child index is i - firstItem. For example, positions 12 to 15 map to children 0 to
			// 3.
			for (int i = firstItem; i <= lastItem; ++i) {
				final View v = view.getChildAt(i - firstItem);
				if (v != null) {
					final Object tag = v.getTag();
					if (tag == null || !(tag instanceof SmsViewHolder)) {
						continue;
					}
					final SmsViewHolder holder = (SmsViewHolder) tag;
					// A visible other-side panel means the message was received, so the avatar
					// goes into the other-side image view; otherwise it goes into the own-side
					// view. Both use the entry's sendHeadImg URL.
					if (holder.otherPanel.getVisibility() == View.VISIBLE) {
						PersonalHelper.addPullDrawable(view, i,
								holder.otherAvatar, holder.otherAvatarLoaded,
								"sms_avatar", holder.entry.sendHeadImg, 1001,
								this.activity.defaultAvatar, null);
					} else {
						PersonalHelper.addPullDrawable(view, i,
								holder.mineAvatar, holder.mineAvatarLoaded,
								"sms_avatar", holder.entry.sendHeadImg, 1001,
								this.activity.defaultAvatar, null);
					}
				}
			}
		}
	}
}
