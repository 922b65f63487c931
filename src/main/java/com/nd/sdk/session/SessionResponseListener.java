/*
 * Handles completion of the session request. It ignores other ids, takes the stored ResponseData
 * and releases the callbacks. Empty data, an invalid packet or any non-zero sequence code dispatch
 * -1 with null. On code 0 it reads SessionId from the packet, stores it in Config.sessionId and
 * dispatches 0 with that value.
 */
package com.nd.sdk.session;

import android.util.Log;

import com.nd.net.http.ResponseData;
import com.nd.net.http.HttpManager;
import com.nd.net.http.OnRequestCompleteListener;
import com.nd.sdk.config.Config;
import com.nd.payload.ConfigPacket;

final class SessionResponseListener implements OnRequestCompleteListener {
	
	SessionRequest owner;
	
	SessionResponseListener(SessionRequest owner) {
		this.owner = owner;
	}
	
    @Override
    public void onComplete(int requestID, int requestStatus) {
        if (requestID != this.owner.requestId) {
            return;
        }
 		ResponseData request = (ResponseData) this.owner.pendingRequests.get(requestID);
 		try {
			HttpManager.getInstance();
			HttpManager.release(this.owner.requestId, this.owner.requestManager);
			this.owner.pendingRequests.remove(this.owner.requestId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (request.getData() == null || request.getData().length == 0) {
			this.owner.callback.dispatch(-1, null);
            return;
		}
		this.owner.parsedResponse = new ConfigPacket(request.getData());
		if (!this.owner.parsedResponse.isValid()) {
			Log.e("MakeSessionStateAct", "Invalid data!");
			this.owner.callback.dispatch(-1, null);
			return;
		}
		int code = owner.parsedResponse.getSequence();
		switch (code) {
			case 0: {
				Log.d("MakeSessionStateAct", ("success request data!"));
				// Config.sessionId takes whatever the packet returns for SessionId, and the
				// listener receives that same value.
				String tmpValue = this.owner.parsedResponse.getJsonValue("SessionId");
				String sessionId = Config.sessionId = tmpValue;
				this.owner.callback.dispatch(0, sessionId);
				break;
			}
			default: {
				Log.e("MakeSessionStateAct", ("this error code is " + code));
				this.owner.callback.dispatch(-1, null);
				break;
			}
		}
    }
}
