/*
 * Class loading creates the single WXApiManager on the first getInstance call.
 */
package com.nd.android.pandareader.wxapi;

final class WXApiManagerHolder {
	public final static WXApiManager instance = new WXApiManager();
}
