package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.content.Intent;

import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.PathListener;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;

/**
 * Connects BookShelfManager's book records with the rest of the app: it announces a changed shelf
 * item, answers when a book was last read, and keeps the records in step when shelf files are
 * renamed or deleted.
 */
public class BookShelfListener implements PathListener {
    /** Broadcast (inside this app) when a shelf item's state changed; the extra "path" names it. */
    public static final String ACTION_ITEM_CHANGED = "com.nd.android.pandareader.SHELF_ITEM_CHANGED";

    private final Context context;

    public BookShelfListener(Context context) {
        this.context = context;
    }

    public void onItemChanged(String path) {
        if (context != null) {
            Intent intent = new Intent(ACTION_ITEM_CHANGED);
            intent.setPackage(context.getPackageName());
            intent.putExtra("path", path);
            context.sendBroadcast(intent);
        }
    }

    /** When the online book with that id was last read, 0 when it never was. */
    public long getTimestamp(String bookId) {
        FavoriteDao dao = new FavoriteDao();
        dao.open();
        try {
            FavoriteRecord record = dao.findByBookId(bookId);
            return record == null ? 0 : record.getReadTime();
        } finally {
            dao.close();
        }
    }

    @Override
    public void onRenamed(String oldPath, String newPath) {
        BookShelfManager.renamePathPrefix(oldPath, newPath);
    }

    @Override
    public void onDeleted(String path) {
        BookShelfManager.forgetPath(path);
    }
}
