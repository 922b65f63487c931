/*
 * Keeps one API object created from the application context and answers whether sharing is
 * supported. Both checks return false when creation threw and api stayed null. The timeline check
 * also requires api.c() to be at least 0x21020001.
 */
package com.nd.android.pandareader.wxapi;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.Logger;
import com.tencent.mm.sdk.openapi.f;
import com.tencent.mm.sdk.openapi.o;

public final class WXApiManager {
	
	private f	api;
	
	public static WXApiManager getInstance() {
		return WXApiManagerHolder.instance;
	}
	
	public boolean isSupported() {
		return api != null && api.a() && api.b();
	}
	
	public boolean isTimelineSupported() {
		return api != null && api.a() && api.b() && api.c() >= 0x21020001;
	}
	
	WXApiManager() {
		try {
			// A failure is logged and leaves api null.
			this.api = o.a(ApplicationInit.appContext, "YOUR_WEIXIN_APP_ID");			
		} catch (Exception e) {
		    Logger.error(e);
		}
	}
}
