package com.nd.android.pandareader.zone.novelzone;

/**
 * Worker thread that runs the activity's chapter click handling for a list position.
 */
final class PageLoadThread extends Thread {

	final ROChapterActivity activity;
    private final int page;

    /**
     * Creates a new worker thread.
     */
    PageLoadThread(ROChapterActivity activity, int page) {
    	this.activity = activity;
        this.page = page;
    }

    /**
     * Invokes the activity's click handling logic for the requested position.
     */
    @Override
    public final void run() {
    	// Runs onChapterClick on this worker thread, not the UI thread, with a list position as
    	// argument.
    	activity.onChapterClick(page);
    }

}
