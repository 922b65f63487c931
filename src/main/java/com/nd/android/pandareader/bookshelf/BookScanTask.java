/*
 * Inserts one shelf record for a path on its own thread, as started by
 * BookShelfManager.checkAndScan.
 */
package com.nd.android.pandareader.bookshelf;

import java.io.File;

final class BookScanTask implements Runnable {
    private final String path;
    private final long timeStamp;
    private final File file;

    BookScanTask(String path, long timeStamp, File file) {
        super();
        this.path = path;
        this.timeStamp = timeStamp;
        this.file = file;
    }

    public final void run() {
        // Holding the shared dbHelper lock serializes this insert with other code that locks it;
        // the record is NEW when the display filter accepts the file, else NONE.
        synchronized (BookShelfManager.dbHelper) {
            BookShelfManager.dbHelper.insert(BookShelfManager.createRecord(path, timeStamp,
                    BookShelfManager.getDisplayFilter().accept(file) ? ItemState.NEW : ItemState.NONE));
        }
    }
}
