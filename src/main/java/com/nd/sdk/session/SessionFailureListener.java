/*
 * Sends event -1 to the owner's dispatcher when its own request reports an error with a non-zero
 * code; a zero code or another request id is ignored.
 */
package com.nd.sdk.session;

import com.nd.net.http.OnRequestErrorListener;

final class SessionFailureListener implements OnRequestErrorListener {
	
	SessionRequest owner;
	
	SessionFailureListener(SessionRequest owner) {
		this.owner = owner;
	}
	
	@Override
	public void onError(int requestID, int errorCode, Exception error) {
		if (requestID == this.owner.requestId && errorCode != 0) {
			this.owner.callback.dispatch(-1, null);
		}
	}
}
