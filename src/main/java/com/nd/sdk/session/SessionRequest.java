/*
 * Starts a session request to Config.userCenterUrl with a type 51 payload. The payload holds the
 * given session id, the padded IMSI and IMEI, fixed platform values, the screen size in pixels,
 * the device model and the OS release. Like the account list request, it registers three listeners
 * on its own RequestCallbacks and stores the ResponseData under the id returned by send. It
 * reports only through the dispatcher.
 */
package com.nd.sdk.session;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nd.net.http.ResponseData;
import com.nd.net.http.HttpManager;
import com.nd.net.http.RequestCallbacks;
import com.nd.sdk.EventDispatcher;
import com.nd.sdk.config.CodecUtils;
import com.nd.sdk.config.Config;
import com.nd.sdk.config.ParamMap;
import com.nd.payload.ConfigPacket;
import com.nd.payload.ConfigRequestBuilder;

import java.util.HashMap;

public final class SessionRequest {
	
	private Context context;
	private String sessionId;
	EventDispatcher callback;
	RequestCallbacks requestManager;
	int requestId;
	HashMap pendingRequests = new HashMap();		
	ConfigPacket parsedResponse;
	
	private final String logTag = "MakeSessionStateAct";
	
	private boolean active = true;
	 
	
	public void start(Context context, String sessionId, EventDispatcher callback) {
		this.context = context;
		this.callback = callback;
		this.sessionId = sessionId;
		requestManager = new RequestCallbacks();
		requestManager.add(new SessionResponseListener(this));
		requestManager.add(new SessionErrorListener(this));
		requestManager.add(new SessionFailureListener(this));
		String tag = this.logTag + "";
		Log.d(tag, "begin request data!");
		ResponseData request = new ResponseData();
		HttpManager.getInstance();
		String url = Config.userCenterUrl;
		ConfigRequestBuilder builder = new ConfigRequestBuilder((short) 51, this.context);
		Log.d("TAG", "Set request parameters!");
		ParamMap params = new ParamMap();
		// putNonNull stores a null session id as an empty string, so the key is still sent.
		params.putNonNull("PandaBookSID", this.sessionId);
		params.putNonNull("IMSI", CodecUtils.getEncodedImsi(this.context));
		// The IMEI is sent with two random letters after every second digit.
		String deviceId = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		String imei;
		// The padding follows getEncodedImsi, so 1234567 becomes something like 12ab34cd56ef7. A
		// null device id stays null and is sent as an empty value.
		if (deviceId != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < deviceId.length(); i++) {
				buffer.append(deviceId.charAt(i));
				if (i % 2 == 1) {
					buffer.append((char) CodecUtils.randomLetter());
					buffer.append((char) CodecUtils.randomLetter());
				}
			}
			imei = buffer.toString();
		} else {
			imei = null;
		}
		params.putNonNull("IMEI", imei);
		params.putNonNull("Platform", String.valueOf(8));
		// Both sizes come from the application context's display metrics, in pixels, as they stand
		// when the request is built.
		params.putNonNull("ScreenWidth", String.valueOf(this.context.getApplicationContext().getResources().getDisplayMetrics().widthPixels));
		params.putNonNull("ScreenHeight", String.valueOf(this.context.getApplicationContext().getResources().getDisplayMetrics().heightPixels));
		params.putNonNull("PhoneType", Build.MODEL);
		params.putNonNull("PlatformVersion", "2.0.0");
		params.putNonNull("OsVersion",  Build.VERSION.RELEASE);
		byte[] data = builder.build(params);
		requestId = HttpManager.send(url, data, request, null, requestManager,
				this.context);
		// The response listener looks this entry up by id to read the reply, then removes it.
		this.pendingRequests.put(requestId, request);
		
	
	}

	
	
	public SessionRequest() {
	}
}
