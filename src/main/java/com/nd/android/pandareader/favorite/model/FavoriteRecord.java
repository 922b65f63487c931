package com.nd.android.pandareader.favorite.model;

/**
 * One reading-history row of FavoriteDao. The fields follow the column order of that table:
 * path, book name, location, section offset, actual offset, read time, book id, progress,
 * chapter name, chapter index, chapter id, folder name, position, action URL, extra info,
 * book type and favorite type.
 */
public class FavoriteRecord {
    private String filePath;
    private String bookName;
    private long location;
    private int sectOffset;
    private int actualOffset;
    private long readTime;
    private String bookId;
    private int progress;
    private String chapterName;
    private int chapterIndex;
    private long chapterId;
    private String folderName;
    private int position;
    private String actionUrl;
    private String extraInfo;
    /** 0 online novel, 1 comic, 2 book, 3 magazine; -1 when the source is unknown. */
    private int bookType = -1;
    private int favoriteType;

    public String getFilePath() {
        return filePath;
    }

    /** A local file path or a book key built by MagazineKeyParser. */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public long getLocation() {
        return location;
    }

    public void setLocation(long location) {
        this.location = location;
    }

    /** The section, page or page index the reader was at. */
    public int getSectOffset() {
        return sectOffset;
    }

    public void setSectOffset(int sectOffset) {
        this.sectOffset = sectOffset;
    }

    public int getActualOffset() {
        return actualOffset;
    }

    public void setActualOffset(int actualOffset) {
        this.actualOffset = actualOffset;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /** Percent read, 0 to 100. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The ndaction URL the book was read from, or null for a local file. */
    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getFavoriteType() {
        return favoriteType;
    }

    public void setFavoriteType(int favoriteType) {
        this.favoriteType = favoriteType;
    }
}
