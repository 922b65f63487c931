/*
 * Holds one bookshelf entry as read from or written to the book database: path, title, state, time
 * and label, all public and mutable.
 */
package com.nd.android.pandareader.bookshelf;

public final class BookRecord {
    public String path;
    public String title;
    public ItemState state;
    public long timestamp;
    public String label;

    public BookRecord(String path) {
        this.path = path;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(label).append("]-[").append(state).append("]-[");
        sb.append(timestamp).append("]: ").append(path);
        return sb.toString();
    }
}
