package com.nd.android.pandareader.zone.personal;

/**
 * Tags a favorite request with its resource type so the reply handler can match it to its tab.
 */
class FavoriteFlag extends OnRetractListener.PullFlag {
	final FavoriteMetaDetail detail;
	public int resType;

	public FavoriteFlag(FavoriteMetaDetail detail, int i) {
		super();
		this.detail = detail;
		this.resType = i;
	}

}
