/*
 * Redraws the owner's comment-recommend list when a message with code 0 arrives, by notifying its
 * adapter. Any other code goes to the base Handler.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class ListRefreshHandler extends Handler {
    final ReadPanelController owner;

    ListRefreshHandler(ReadPanelController readPanelController) {
        owner = readPanelController;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // A null adapter means the list is not built yet, so the message is ignored.
                if (owner.commentRecommendAdapter != null) {
                    owner.commentRecommendAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                super.handleMessage(message);
                return;
        }
    }
}
