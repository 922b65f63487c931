package com.nd.android.pandareader.bookread.book;

/**
 * One chapter of an online book's catalogue: its id (also the name of its downloaded file) and
 * the URL it is fetched from.
 */
public final class BookChapter {
    private final String id;
    private final String url;

    public BookChapter(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
