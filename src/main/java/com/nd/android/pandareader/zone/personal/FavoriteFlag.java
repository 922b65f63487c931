package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;

/**
 * Tags a favorite request with its resource type so the reply handler can match it to its tab.
 */
class FavoriteFlag extends OnRetractListener.PullFlag {
	final FavoriteMetaDetail detail;
	public int resType;
	/** The request the flag goes with, when its page is to be cached as it comes. */
	ContentValues cv;

	public FavoriteFlag(FavoriteMetaDetail detail, int i) {
		super();
		this.detail = detail;
		this.resType = i;
	}

}
