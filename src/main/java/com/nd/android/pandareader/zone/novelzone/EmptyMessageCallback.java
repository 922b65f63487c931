package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.zone.chapter.CompletionCallback;

/**
 * Completion callback that notifies the handler with an empty message.
 */
final class EmptyMessageCallback implements CompletionCallback {

	final ROChapterMessageHandler owner;

    EmptyMessageCallback(ROChapterMessageHandler handler) {
    	this.owner = handler;
    }

    /**
     * Posts the empty message 4300.
     */
    @Override
    public final void onComplete() {
    	// 4300 is the what code the owning handler must recognise. Both sides have to agree on it.
    	owner.sendEmptyMessage(4300);
    }

}
