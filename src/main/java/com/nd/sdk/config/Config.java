/*
 * Process-wide static settings that SDK classes read and write: platform, charset, cached key,
 * last session id and the user center URL.
 */
package com.nd.sdk.config;


public final class Config {
	
	public static int platform = 0;
		
	public static String charset = "utf-8";
	
	public static byte[] keyBytes = null;
	
	public static String sessionId = null;	
	
	public static String userCenterUrl=com.nd.android.pandareader.ServerUrls.server("http://service.example/usercenter/UP.aspx");
}
