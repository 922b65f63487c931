package com.nd.net.http;

/**
 * Told when the server answers a request with a status other than success; status is the HTTP
 * status code (never 0).
 */
public interface OnRequestStatusListener {

	void onStatusChanged(int requestID, int status);
}
