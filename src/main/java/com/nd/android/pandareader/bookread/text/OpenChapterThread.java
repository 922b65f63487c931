/*
 * Worker thread that opens the chapter list for the activity of its owner, started when no
 * purchased chapter IDs are cached.
 */
package com.nd.android.pandareader.bookread.text;

final class OpenChapterThread extends Thread {
    final OpenBookClickListener owner;
    OpenChapterThread(OpenBookClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TextViewerActivity.openChapterList(this.owner.activity);
    }
}
