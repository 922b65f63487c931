package com.nd.android.pandareaderlib.parser.ndb.item;

/**
 * A book in the magazine library (MagazineStore): its library id, key (a file path or a book key
 * built by MagazineKeyParser), name, the date it was added, the chapter and position last read
 * ("``:&lt;location&gt;/&lt;sectOffset&gt;"), its status (0 new) and where it came from.
 */
public class MagazineRecord {
    private String bookId;
    private String key;
    private String name;
    private String date;
    private int chapterIndex;
    private String locationInfo;
    private int status;
    private String author;
    private String imageUrl;
    private String url;
    private String sourceUrl;

    /** Starts a new record: no library id, no chapter read (-1), position 0, status 0. */
    public void init() {
        bookId = null;
        chapterIndex = -1;
        locationInfo = "``:0/0";
        status = 0;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
}
