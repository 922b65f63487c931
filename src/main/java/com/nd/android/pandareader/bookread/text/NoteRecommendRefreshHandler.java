/*
 * Redraws the owner's note-recommend list when a message with code 0 arrives, by notifying its
 * adapter. Any other code goes to the base Handler.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class NoteRecommendRefreshHandler extends Handler {
    final ReadPanelController owner;

    NoteRecommendRefreshHandler(ReadPanelController readPanelController) {
        owner = readPanelController;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // When the adapter is still null the message does nothing.
                if (owner.noteRecommendAdapter != null) {
                    owner.noteRecommendAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                super.handleMessage(message);
                return;
        }
    }
}
