/*
 * Handles completion of the account list request. It ignores other ids, takes the stored
 * ResponseData, releases the callbacks and drops the map entry. It then dispatches -1 for empty
 * data, an invalid packet or any non-zero sequence code, and 0 with no parameter when the code is
 * 0. Errors during release are printed and processing goes on.
 */
package com.nd.sdk.session;

import android.util.Log;

import com.nd.net.http.ResponseData;
import com.nd.net.http.HttpManager;
import com.nd.net.http.OnRequestCompleteListener;
import com.nd.payload.ConfigPacket;

final class AccountListResponseListener implements OnRequestCompleteListener {
	
	AccountListRequest owner;
	
	AccountListResponseListener(AccountListRequest owner) {
		this.owner = owner;
	}
	
    @Override
    public void onComplete(int requestID, int requestStatus) {
        if (requestID != this.owner.requestId) {
            return;
        }
 		// The entry is read before the release step removes it from the map.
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
			Log.e("AccountListActNoSession", "Invalid data!");
			this.owner.callback.dispatch(-1, null);
			return;
		}
		int code = owner.parsedResponse.getSequence();
		switch (code) {
			case 0: {
				Log.d("AccountListActNoSession", ("success request data!"));
				this.owner.callback.dispatch(0, null);
				break;
			}
			case 2: {
				Log.e("AccountListActNoSession", ("this error code is " + code));
				this.owner.callback.dispatch(-1, null);
				break;
			}
			default: {
				Log.e("AccountListActNoSession", ("this error code is " + code));
				this.owner.callback.dispatch(-1, null);
				break;
			}
		}
    }
}
