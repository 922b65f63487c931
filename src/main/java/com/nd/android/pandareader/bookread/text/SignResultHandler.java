/*
 * Dispatches sign-in messages by code: 1000 loads the sign status, 1100 starts signing, 1200
 * carries a sign-detail result, 1300 carries a sign result and 1400 hides the sign panel. Results
 * arrive in message.obj and are cast to the matching data type; any other code is silently
 * ignored.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdSignData;
import com.nd.netprotocol.NdSignDetailData;

final class SignResultHandler extends Handler {
    final ReadPanelController owner;

    SignResultHandler(ReadPanelController readPanelController) {
        owner = readPanelController;
    }

    private void handleDetailResult(Message message) {
        NdSignDetailData ndSignDetailData = (NdSignDetailData) message.obj;
        // Only state 10000 counts as a usable detail result; a null object or any other state
        // falls through to the network-error toast.
        if (ndSignDetailData != null && ndSignDetailData.getResultState() == 10000) {
            // A logged-in user with enable equal to 0 takes the signed path; otherwise the sign
            // panel opens, and the pending-slide flag is passed along.
            if (SessionManager.hasUser() && ndSignDetailData.getEnable() == 0) {
                // The signed result is shown only when a slide was pending, and the flag is
                // cleared first so a repeated message does not show it again.
                if (owner.slidePending) {
                    owner.clearSlidePending();
                    owner.showSignedResult(ndSignDetailData);
                }
                // The last sign time is recorded on the signed path even when nothing is shown.
                NdDataHelper.setLastSignTime(System.currentTimeMillis());
                return;
            }
            owner.showSignPanel(ndSignDetailData, owner.slidePending);
            return;
        }
        ToastUtil.show(R.string.network_error);
    }

    private void handleSignResult(Message message) {
        NdSignData ndSignData = (NdSignData) message.obj;
        // A null result, or a state other than 10000 and 10001, re-enables the sign button so it
        // can be tapped again.
        if (ndSignData == null
                || (ndSignData.getResultState() != 10000 && ndSignData.getResultState() != 10001)) {
            if (owner.signButton != null) {
                owner.signButton.setClickable(true);
                owner.signButton.setText(R.string.comment_sign);
            }
            ToastUtil.show(R.string.comment_sign_network_error);
        } else if (ndSignData.getResultState() == 10000 || ndSignData.getResultState() == 10001) {
            owner.playSignAnimation(ndSignData.getToastText());
            BaseBrowserActivity.onSignSucceeded();
        }
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1000:
                owner.loadSignStatus();
                return;
            case 1100:
                owner.startSign();
                return;
            case 1200:
                handleDetailResult(message);
                return;
            case 1300:
                handleSignResult(message);
                return;
            case 1400:
                owner.hideSignPanel();
                return;
            // Unknown codes return without calling the base Handler.
            default:
                return;
        }
    }
}
