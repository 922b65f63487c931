package com.nd.net.http;

/**
 * Told when a request sent through {@link HttpManager#send} has its whole reply; the reply bytes
 * are in the request's {@link ResponseData}. status is the HTTP status code.
 */
public interface OnRequestCompleteListener {

	void onComplete(int requestID, int status);
}
