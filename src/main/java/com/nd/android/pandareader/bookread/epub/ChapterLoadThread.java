/*
 * Opens the EPUB at the activity's file path off the UI thread and stores its chapter list on the
 * activity. Only after that does it post message 0, so the handler always sees the list.
 */
package com.nd.android.pandareader.bookread.epub;

final class ChapterLoadThread extends Thread {
    final EpubInfoActivity activity;

    ChapterLoadThread(EpubInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        EpubReader epubReader = EpubReader.open(activity.filePath);
        epubReader.setChapterIndex(activity.lastReadIndex);
        activity.chapterList = epubReader.getChapterList();
        activity.handler.sendEmptyMessage(0);
    }
}
