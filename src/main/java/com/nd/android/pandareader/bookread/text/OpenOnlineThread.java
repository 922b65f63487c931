/*
 * Worker thread that opens the chapter list for the activity, started from the online branch of
 * the contents click.
 */
package com.nd.android.pandareader.bookread.text;

final class OpenOnlineThread extends Thread {
    final OpenBookClickListener owner;
    OpenOnlineThread(OpenBookClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TextViewerActivity.openChapterList(this.owner.activity);
    }
}
