/*
 * Starts one account list call to Config.userCenterUrl. It registers three listeners that read
 * this object's package-private fields, builds a type 16 payload holding the padded IMSI, sends
 * it, and stores the ResponseData under the returned id. The outcome arrives later as event 0 or
 * -1 through the dispatcher. All listeners compare incoming ids with requestId, which is set from
 * the return value of send.
 */
package com.nd.sdk.session;

import android.content.Context;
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

public final class AccountListRequest {
	
	private Context context;
	EventDispatcher callback;
	RequestCallbacks requestManager;
	int requestId;
	HashMap pendingRequests = new HashMap();		
	ConfigPacket parsedResponse;
	
	private final String logTag = "AccountListActNoSession";
	
	private boolean active = true;
	 
	
	public void start(Context context, EventDispatcher callback) {
		this.context = context;
		this.callback = callback;
		requestManager = new RequestCallbacks();
		requestManager.add(new AccountListResponseListener(this));
		requestManager.add(new AccountListErrorListener(this));
		requestManager.add(new AccountListFailureListener(this));
		String tag = this.logTag + "";
		Log.d(tag, "begin request data!");
		ResponseData request = new ResponseData();
		HttpManager.getInstance();
		String url = Config.userCenterUrl;
		ConfigRequestBuilder builder = new ConfigRequestBuilder((short) 16, this.context);
		Log.d("TAG", "Set request parameters!");
		ParamMap params = new ParamMap();
		params.putNonNull("IMSI", CodecUtils.getEncodedImsi(this.context));
		byte[] data = builder.build(params);
		requestId = HttpManager.send(url, data, request, null, requestManager,
				this.context);
		// The response listener looks this entry up by id to read the reply, then removes it.
		this.pendingRequests.put(requestId, request);
		
	
	}

	
	
	public AccountListRequest() {
	}
}
