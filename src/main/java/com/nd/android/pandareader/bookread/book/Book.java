/*
 * Holds one book's catalogue and reading-progress record. It is passed between components as a
 * Parcelable and saved to or loaded from a six-line text file named info. writeToParcel packs a
 * subset of the fields into a Bundle under string keys, and the Parcel constructor reads the same
 * keys back, so the two key lists must stay in step. saveInfo writes the lines in a fixed order,
 * and readInfoFile and loadInfo read them back in that same order. Both readers return null when
 * the file is absent, a number line does not parse, or the id or name line is missing.
 */
package com.nd.android.pandareader.bookread.book;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareaderlib.util.file.FileInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * 图书信息记录。
 */
public class Book implements Parcelable {
    /**
     * Android finds the Parcelable factory through this public static field, which must be named
     * CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new BookParcelCreator();

    private String bookId = null;
    private String name = null;// 图书名称
    private String summary = null;// 图书简介
    private String size = null;// 图书大小
    private String type = null;
    private String downloadUrl = null;// 图书下载链接
    private String coverUrl = null;
    private String author = null;// 作者
    private String updateTime = null;// 更新时间
    private String categoryId = null; // 分类id
    private String categoryName = null; // 分类名
    private String siteId = null; // 站点id
    private String siteName = null; // 站点名
    private int downloadState = 0;
    private int version = 1;

    private boolean vip = false;
    /**
     * Defaults to 5 until setPreloadCount is called; it is neither parcelled nor written to the
     * info file.
     */
    private int preloadCount = 5;
    /**
     * Saved as the fifth info-file line but not parcelled; getChaptersUrl returns this same value.
     */
    private String filePath = null;

    /**
     * The only int that travels through both the Parcel and the info file; it stays 0 when the
     * third info line is absent.
     */
    private int lastReadChapterIndex = 0;
    private BookChapter[] chapters = null;
    private int currentChapterIndex = -1;
    /**
     * Saved as the sixth info-file line but not parcelled, so a Book rebuilt from a Parcel has
     * readPosition 0.
     */
    private int readPosition;
    /** The chapter a comment is about (not parcelled). */
    private String chapterName = null;
    /** The online catalogue's folder, chapter count and record count for the book (not parcelled). */
    private String bookDir = null;
    private int chapterCount;
    private int recordCount;

    public Book() {

    }

    /**
     * Reads back the single Bundle written by writeToParcel. Fields that have no key there, such
     * as filePath, readPosition and preloadCount, keep their defaults, and a missing boolean or
     * int key reads as false or 0.
     */
    public Book(Parcel in) {
        Bundle mPara = in.readBundle();
        name = mPara.getString("name");
        bookId = mPara.getString("id");
        summary = mPara.getString("summary");
        size = mPara.getString("size");
        type = mPara.getString("type");

        downloadUrl = mPara.getString("downloadURL");
        author = mPara.getString("author");
        updateTime = mPara.getString("updateTime");
        categoryId = mPara.getString("cid");
        categoryName = mPara.getString("cname");
        siteId = mPara.getString("siteID");
        siteName = mPara.getString("siteName");
        vip = mPara.getBoolean("isVip");
        lastReadChapterIndex = mPara.getInt("lastReadChapterIndex");
    }

    public final String getFilePath() {
        return filePath;
    }

    public final void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final String getBookId() {
        return bookId;
    }

    public final void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    public final void setBookId(String id) {
        this.bookId = id;
    }

    public final void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public final void setBookDir(String bookDir) {
        this.bookDir = bookDir;
    }

    public final void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public final void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public final String getChapterName() {
        return chapterName;
    }

    public final void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public final String getName() {
        return name;
    }

    /** An online book's file path is its chapter catalogue's URL (the reader's chapter list reads it so). */
    public final String getChaptersUrl() {
        return filePath;
    }

    public final String getBookName() {
        return name;
    }

    public final void setLastReadChapterIndex(int lastReadChapterIndex) {
        this.lastReadChapterIndex = lastReadChapterIndex;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getSiteId() {
        return siteId;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final int getPreloadCount() {
        return preloadCount;
    }

    public final void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public final int getLastReadChapterIndex() {
        return lastReadChapterIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each key must match the one read in the Parcel constructor, e.g. bookId goes under "id"
        // and categoryId under "cid".
        Bundle mPara = new android.os.Bundle();
        mPara.putString("name", name);
        mPara.putString("id", bookId);
        mPara.putString("summary", summary);
        mPara.putString("size", size);
        mPara.putString("type", type);
        mPara.putString("downloadURL", downloadUrl);

        mPara.putString("author", author);
        mPara.putString("updateTime", updateTime);
        mPara.putString("cid", categoryId);
        mPara.putString("cname", categoryName);
        mPara.putString("siteID", siteId);
        mPara.putString("siteName", siteName);
        mPara.putBoolean("isVip", vip);

        mPara.putInt("lastReadChapterIndex", lastReadChapterIndex);
        dest.writeBundle(mPara);
    }

    // info 文件逐行保存: id、名称、最后阅读章节、站点id、路径、阅读位置
    public static Book readInfoFile(File file) {
        // A missing file gives null without opening a reader.
        if (!file.exists()) return null;

        Book info = new Book();
        try {
            BufferedReader rdr = new BufferedReader(new FileReader(file));
            try {
                info.bookId = rdr.readLine();
                info.name = rdr.readLine();
                String num = rdr.readLine();
                // Integer.valueOf throws NumberFormatException on a non-numeric line, which the
                // catch below turns into a null result; a missing line leaves the default 0.
                if (num != null) info.lastReadChapterIndex = Integer
                        .valueOf(num);
                info.siteId = rdr.readLine();
                info.filePath = rdr.readLine();
                num = rdr.readLine();
                if (num != null) info.readPosition = Integer.valueOf(num);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            } finally {
                try {
                    rdr.close();
                } catch (Exception ex) {
                    Logger.warn(ex);
                }
            }
        } catch (Exception ex) {
            // A failure to open the file lands here; info then has a null id and name, so the
            // check below returns null.
            Logger.error(ex);
        }
        // Id and name are the only required lines; a file holding just those two lines still
        // yields a Book.
        if (info.name == null || info.bookId == null) return null;
        return info;
    }

    /**
     * Writes info to the info file under the book's download folder and returns false only when
     * opening or writing fails. The folder is the main copy if it exists, else the backup, else a
     * new folder under the root path.
     */
    public static boolean saveInfo(String bookpath, Book info) {
        String downloadPath = "/download/" + bookpath;
        FileInfo fileInfo = BookFileUtils.getFileInfo(downloadPath, 0L);

        String savePath;
        if (fileInfo.mainExists) {
            savePath = fileInfo.mainPath;
        } else if (fileInfo.backupExists) {
            savePath = fileInfo.backupPath;
        } else {
            savePath = BookFileUtils.getRootPath() + downloadPath;

            if (!new File(savePath).exists()) {
                // mkdir creates only the last folder level, so the parent of savePath has to exist
                // for the write below to succeed.
                new File(savePath).mkdir();
            }
        }
        savePath = savePath + "/info";
        savePath = AppUtils.normalizePath(savePath);

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(savePath));
            // Line order must match the readers: id, name, last chapter, site id, path, position.
            // String concatenation writes a null field as the text null, which reads back as a
            // non-null string.
            writer.write(info.bookId + '\n');
            writer.write(info.name + '\n');
            writer.write(info.lastReadChapterIndex + "\n");
            writer.write(info.siteId + "\n");
            writer.write(info.filePath + "\n");
            writer.write(info.readPosition + "\n");
            writer.flush();
        } catch (Exception ex) {
            Logger.error(ex);
            return false;
        } finally {
            // writer stays null when FileWriter fails, so close is attempted only on a writer that
            // was opened.
            if (writer != null) try {
                writer.close();
            } catch (Exception ex) {
                Logger.warn(ex);
            }
        }

        return true;
    }

    /**
     * Parses exactly as readInfoFile does, but locates the file from a book path:
     * findExistingPath's result is used when it is non-null, otherwise the bare /download/.../info
     * path is tried as given.
     */
    public static Book loadInfo(String bookpath) {
        Book info = new Book();
        String folderpath = BookFileUtils.findExistingPath("/download/" + bookpath + "/info");
        if (folderpath == null) {
            folderpath = "/download/" + bookpath + "/info";
        }
        File file = new File(folderpath);

        if (!file.exists()) return null;

        try {
            BufferedReader rdr = new BufferedReader(new FileReader(file));
            try {
                info.bookId = rdr.readLine();
                info.name = rdr.readLine();
                String num = rdr.readLine();
                if (num != null) info.lastReadChapterIndex = Integer
                        .valueOf(num);
                info.siteId = rdr.readLine();
                info.filePath = rdr.readLine();
                num = rdr.readLine();
                if (num != null) info.readPosition = Integer.valueOf(num);
            } catch (Exception ex) {
                Logger.error(ex);
                return null;
            } finally {
                try {
                    rdr.close();
                } catch (Exception ex) {
                    Logger.warn(ex);
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }

        if (info.name == null || info.bookId == null) return null;

        return info;
    }
}
