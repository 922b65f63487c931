package com.nd.android.pandareader.favorite;

/**
 * The stores that keep data by book path (FavoriteDao, BookMarkDao, the shelf's
 * BookShelfListener and the cloud shelf). FirstRunChecker tells them of every rename and delete so
 * they can move or drop what they keep for the path (and, for a folder, for what lies below
 * it).
 */
public interface PathListener {
    void onRenamed(String oldPath, String newPath);

    void onDeleted(String path);
}
