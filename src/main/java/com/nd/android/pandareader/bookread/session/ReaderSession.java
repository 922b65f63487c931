package com.nd.android.pandareader.bookread.session;

import android.os.Handler;
import android.os.Looper;

import com.nd.android.pandareader.bookread.callback.ReaderCallback;
import com.nd.android.pandareader.zone.chapter.BatchDownloadManager;
import com.nd.android.pandareader.zone.chapter.ChapterDownloader;

import java.io.File;

/**
 * The book being read right now: which online book (by id) and, when known, its file. The
 * session is busy while a batch chapter download of that book runs; a reader that closes stops
 * it first.
 */
public final class ReaderSession {
    private static ReaderSession instance;

    private String bookId;
    private File currentBook;
    private boolean reading;

    private ReaderSession() {
    }

    public static synchronized ReaderSession getInstance() {
        if (instance == null) {
            instance = new ReaderSession();
        }
        return instance;
    }

    /** Begins reading the online book with that id. */
    public synchronized void start(String bookId) {
        this.bookId = bookId;
        this.reading = true;
    }

    public synchronized void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public synchronized void setCurrentBook(File book) {
        this.currentBook = book;
        this.reading = book != null || bookId != null;
    }

    /** The file of the book being read, null when not known. */
    public synchronized File getCurrentBook() {
        return currentBook;
    }

    public synchronized boolean isReading() {
        return reading;
    }

    /** Forgets the book; a new one is set next. */
    public synchronized void reset() {
        bookId = null;
        currentBook = null;
        reading = false;
    }

    /** Ends the session when the reader closes. */
    public synchronized void release() {
        reset();
    }

    /** True while a batch download of the session's book runs. */
    public synchronized boolean isBusy() {
        return bookId != null && BatchDownloadManager.isTaskRunning() && BatchDownloadManager.hasProgress(bookId);
    }

    /**
     * Stops the session's batch download. The callback hears onLoadStarted at once and
     * onLoadFinished on the main thread once the download has ended; when none runs, only
     * onLoadFinished.
     */
    public void stop(final ReaderCallback callback) {
        final ChapterDownloader task = isBusy() ? BatchDownloadManager.getTask() : null;
        if (task == null) {
            if (callback != null) {
                callback.onLoadFinished();
            }
            return;
        }
        if (callback != null) {
            callback.onLoadStarted();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("ReaderSession.stop") {
            @Override
            public void run() {
                task.stop(false);
                try {
                    task.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadFinished();
                        }
                    });
                }
            }
        }.start();
    }
}
