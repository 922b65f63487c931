package com.nd.net.http;

/**
 * Told when a request fails without a reply (no connection, broken transfer); errorCode is -1.
 */
public interface OnRequestErrorListener {

	void onError(int requestID, int errorCode, Exception error);
}
