/*
 * Redraws the owner's detail-recommend list when a message with code 0 arrives, by notifying its
 * adapter. Any other code goes to the base Handler.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class DetailRecommendRefreshHandler extends Handler {
    final ReadPanelController owner;

    DetailRecommendRefreshHandler(ReadPanelController readPanelController) {
        owner = readPanelController;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // The adapter may not exist yet; in that case the message is dropped, because
                // there is nothing to redraw.
                if (owner.detailRecommendAdapter != null) {
                    owner.detailRecommendAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                super.handleMessage(message);
                return;
        }
    }
}
