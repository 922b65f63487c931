/*
 * Holds the state of one online book being read: its catalogue page, the chapters on it and the
 * current download. loadPage replaces the page fields from a CatalogFetcher. downloadChapter maps
 * a chapter number onto a ten-chapter page, loads that page if needed, downloads the chapter as a
 * zip and records it on the bookshelf. openBook opens a downloaded .txt or .zip file. loadPage and
 * downloadChapter lock the session and so do not overlap, while cancelDownload does not lock and
 * can stop a download from another thread.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.nd.android.pandareader.bookread.book.BookChapter;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.browser.compressfile.ArchiveUtils;
import com.nd.android.pandareader.common.data.BookShelfSync;
import com.nd.android.pandareader.download.ChapterDownloader;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.home.msg.CatalogFetcher;

import java.io.IOException;

public final class NovelZoneSession {
  private static NovelZoneSession instance = null;
  private Activity activity;
  private String categoryId;
  private String bookUrl;
  private String bookName;
  private String bookDir;
  private int recordCount;
  /**
   * Only the chapters of currentPage; replaced on each loadPage.
   */
  private BookChapter[] chapters;
  private int chapterCount;
  private int currentPage;
  private int pageSize;
  private int chapterIndex;
  private String localPath;
  private boolean loading;
  private ChapterDownloader downloadTask;

  public static NovelZoneSession getInstance() {
    return instance != null?instance:null;
  }

  public static void clearInstance() {
    instance = null;
  }

  /**
   * Only paths ending in .txt or .zip open anything; other endings do nothing.
   */
  public static void openBook(Activity activity, String localPath) {
    Bundle myBundle = new Bundle();
    Intent intent;
    Cursor favoriteRecord;
    if(localPath.endsWith(".txt")) {
      intent = new Intent(activity, TextViewerActivity.class);
      myBundle.putString("absolutePath", localPath);
      FavoriteDao dao = new FavoriteDao();
      dao.open();
      // When the favourites store has a record for this path, columns 2, 3 and 15 of its first row
      // are passed on as the reading position.
      favoriteRecord = dao.queryByPath(localPath);
      if(favoriteRecord != null && favoriteRecord.getCount() > 0) {
        favoriteRecord.moveToFirst();
        myBundle.putLong("location", favoriteRecord.getLong(2));
        myBundle.putInt("sectOffset", favoriteRecord.getInt(3));
        myBundle.putInt("actualOffset", favoriteRecord.getInt(15));
      }

      if(favoriteRecord != null) {
        favoriteRecord.close();
      }

      dao.close();
      myBundle.putString("from", "online");
      intent.putExtras(myBundle);
      activity.startActivity(intent);
    } else if(localPath.endsWith(".zip")) {
      try {
        intent = ArchiveUtils.buildIntent(activity, localPath, myBundle);
        if(intent == null) {
          return;
        }

        // Request code 0; a null intent from ArchiveUtils means nothing opens.
        activity.startActivityForResult(intent, 0);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public final synchronized void loadPage(int pageIndex) {
    // A call waits while a fetch or a chapter download runs. The fetch is synchronous, and the
    // paging fields are replaced once it returns.
    if(!this.loading) {
      this.loading = true;
      this.currentPage = pageIndex;
      CatalogFetcher fetcher = new CatalogFetcher(this.activity);
      this.chapters = fetcher.fetchChapters(this.bookUrl, this.categoryId, pageIndex);
      this.chapterCount = fetcher.getChapterCount();
      this.pageSize = fetcher.getPageSize();
      this.recordCount = fetcher.getRecordCount();
      this.loading = false;
    }
  }

  public final synchronized boolean downloadChapter(int chapterIndex, boolean reload) {
    boolean result = false;
    // A reload keeps the stored chapterIndex, and saveRecord then records that value rather than
    // the argument.
    if(!reload) {
      this.chapterIndex = chapterIndex;
    }

    // Ten chapters per catalog page
    int pageIndex = (chapterIndex - 1) / 10 + 1;
    if(pageIndex != this.currentPage) {
      this.loadPage(pageIndex);
    }

    if(this.chapters != null) {
      int index = (chapterIndex - 1) % 10;
      // A last page may hold fewer than ten chapters; an index past its end makes the call return
      // false.
      if(index < this.chapters.length) {
        this.downloadTask = new ChapterDownloader(this.activity, this.chapters[index].getUrl(), "/download/" + this.bookDir, this.chapters[index].getId() + ".zip");
        if(this.downloadTask.download()) {
          this.localPath = this.downloadTask.getFilePath();
          BookShelfSync shelfSync = new BookShelfSync();
          shelfSync.open(this.activity);
          // Deleting before saving leaves a single bookshelf record for this file.
          shelfSync.deleteRecord(this.getLocalPath(), (String)null);
          shelfSync.saveRecord(this.getLocalPath(), (String)null, this.getCategoryId(), this.getBookDir(), this.getChapterIndex());
          shelfSync.close();
          return true;
        }
      }
    }

    return result;
  }

  /**
   * Leaves downloadTask set, so a later call acts on the same task again.
   */
  public final void cancelDownload() {
    if(this.downloadTask != null) {
      this.downloadTask.cancel();
      this.downloadTask.close();
    }

  }

  public final BookChapter[] getChapters() {
    return this.chapters;
  }

  public final int getCurrentPage() {
    return this.currentPage;
  }

  public final int getChapterCount() {
    return this.chapterCount;
  }

  public final String getBookDir() {
    return this.bookDir;
  }

  public final String getCategoryId() {
    return this.categoryId;
  }

  public final String getBookName() {
    return this.bookName;
  }

  public final String getLocalPath() {
    return this.localPath;
  }

  public final int getRecordCount() {
    return this.recordCount;
  }

  public final int getChapterIndex() {
    return this.chapterIndex;
  }

  public final String getBookUrl() {
    return this.bookUrl;
  }
}
