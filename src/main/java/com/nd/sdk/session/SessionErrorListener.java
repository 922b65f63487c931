/*
 * Sends event -1 to the owner's dispatcher when its own request reports a non-zero status; other
 * request ids are ignored.
 */
package com.nd.sdk.session;

import com.nd.net.http.OnRequestStatusListener;

final class SessionErrorListener implements OnRequestStatusListener {
	
	SessionRequest owner;
	
	SessionErrorListener(SessionRequest owner) {
		this.owner = owner;
	}
	
	@Override
	public void onStatusChanged(int requestID, int status) {
		if (status != 0 && requestID == this.owner.requestId) {
			this.owner.callback.dispatch(-1, null);
		}
	}
}
