package com.nd.android.pandareader.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers of the batch purchase requests, whose body is gzip-compressed XML.
 */
public final class RequestHeaders {
	private RequestHeaders() {
	}

	public static Map<String, String> build() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml; charset=utf-8");
		headers.put("Content-Encoding", "gzip");
		return headers;
	}
}
