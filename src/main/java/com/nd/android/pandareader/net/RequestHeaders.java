package com.nd.android.pandareader.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers of the purchase POSTs, whose body is a gzip-compressed XML document.
 */
public final class RequestHeaders {

	private RequestHeaders() {
	}

	public static Map<String, String> build() {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("Content-Type", "text/xml; charset=utf-8");
		headers.put("Content-Encoding", "gzip");
		return headers;
	}
}
