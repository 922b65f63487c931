/*
 * Serializable record for one chapter: title, file name and path, URL, order, size, download
 * status, paid flag, and site, item and page ids. The setters setChapterId, setName, setCoin and
 * setLicense write the same fields as the plain setters. So filePath, fileName and title,
 * downloadStatus and paid each have two writers, and the last call wins. Equality depends only on
 * the URL.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.text.TextUtils;

import java.io.Serializable;

public final class ChapterItemData implements Serializable {

    /**
     * Suffix for a chapter's local archive name.
     */
    public static String getZipExtension() {
        return ".zip";
    }

    private String title,subtitle,filePath,url;
    
    private String fileName = null;
    
    private String bookId=null;
    
    /**
     * downloadStatus also receives the coin price from setCoin; order and fileSize start at Java's
     * default 0.
     */
    private int order,fileSize,downloadStatus = 0;
    
    private boolean paid = false;
    
    public final String getUrl() {
        return url;
    }

    public final int getOrder() {
        return order;
    }

    public final String getTitle() {
        return title;
    }
    
    public final String getSubtitle() {
        return subtitle;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final int getFileSize() {
        return fileSize;
    }

    public final void setUrl(String s) {
        url = s;
    }

    public final void setTitle(String s) {
        title = s;
    }
    
    public final void setSubtitle(String s) {
        subtitle = s;
    }

    public final void setFilePath(String s) {
        filePath = s;
    }

    public final void setOrder(int i) {
        order = i;
    }

    public final void setFileSize(int i) {
        fileSize = i;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String s) {
        fileName = s;
    }

    public final boolean equals(Object obj)
    {
        // Items are equal only when this url is non-empty and matches the other's; an item without
        // a URL equals nothing, not even itself.
        boolean flag = false;
        if(obj != null && (obj instanceof ChapterItemData))
        {
            ChapterItemData chapteritemdata = (ChapterItemData)obj;
            if(!TextUtils.isEmpty(url) && url.equals(chapteritemdata.url))
                flag = true;
        }
        return flag;
    }

    public final String getBookId() {
        return bookId;
    }

    public final void setBookId(String s) {
        bookId = s;
    }

    public final int getDownloadStatus() {
        return downloadStatus;
    }

    public final void setDownloadStatus(int i) {
        downloadStatus = i;
    }

    public final boolean isPaid() {
        return paid;
    }

    /**
     * Any value other than 1, including 0 and negative numbers, clears the flag.
     */
    public final void setPaid(int i) {
        if(i == 1)
            paid = true;
        else
            paid = false;
    }

    private String siteId, itemId;

    private int pageIndex;

    public final String getSiteId() {
        return siteId;
    }

    public final void setSiteId(String s) {
        siteId = s;
    }

    public final int getPageIndex() {
        return pageIndex;
    }

    public final void setPageIndex(int i) {
        pageIndex = i;
    }

    public final String getItemId() {
        return itemId;
    }

    public final void setItemId(String s) {
        itemId = s;
    }

    /**
     * The catalogue's chapter id names the chapter's local file: download/&lt;book&gt;/&lt;id&gt;.zip.
     */
    public final void setChapterId(String s) {
        // Shares its field with setFilePath, so whichever runs last decides the path.
        filePath = s;
    }

    /**
     * The catalogue's chapter name is the chapter's file name on the server; the list shows it
     * without its first four characters (its number).
     */
    public final void setName(String s) {
        // Sets both fields at once; a later setTitle or setFileName changes only one of them.
        fileName = s;
        title = s;
    }

    /** The price in coins. */
    public final void setCoin(int i) {
        downloadStatus = i;
    }

    /** 1 for a chapter that must be paid for. */
    public final void setLicense(int i) {
        setPaid(i);
    }
}
