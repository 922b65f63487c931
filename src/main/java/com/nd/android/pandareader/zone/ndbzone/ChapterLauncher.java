/*
 * Works out which online magazine and chapter to open from the launch arguments, starts loading
 * the chapter list, and later builds the text-viewer intent for a chosen chapter. startLoading
 * must run first: it sets chapterIndex to -1 and calls resolveMagazine, which fills bookId,
 * magazineId, magazineName, chapterIndex and the offset fields. It draws on the library record,
 * the magazine argument, the file-path key and the favorites table, then hands the result to the
 * loader. launchChapter reads the same fields, plus chapterNames, pageIndex and pageCount, to pick
 * neighbouring titles from a 20-name page. When a neighbour lies off that page, it queues a load
 * of the adjacent page.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.entity.MagazineInfo;
import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.parser.ndb.item.MagazineRecord;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareaderlib.util.file.FileInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ChapterLauncher {
  // The current chapter index
  int chapterIndex;

  // Total number of chapters.
  int chapterCount;

  // Total number of pages.
  int pageCount;

  // Preserved current page index.
  int pageIndex;

  // Stores the list of chapters extracted from a file for display.
  List chapterNames;

  // The activity that owns this launcher.
  Activity activity;

  // Book ID
  String bookId = null;

  // Magazine ID
  long magazineId;

  // Magazine Name
  String magazineName = null;

  /**
   * Reading position sent to the viewer together with sectOffset; it is set from the file-path key
   * and reset to 0 by a numeric chapter argument.
   */
  long location;

  /**
   * Starts at -2, so launchChapter's openMode 0 test (sectOffset >= 0) fails unless the file-path
   * key or a chapter argument has set it.
   */
  int sectOffset = -2;

  /**
   * Read from favorites column 15 when the opentype argument is 0; at -1, launchChapter falls back
   * to the actualOffset argument, which defaults to 0.
   */
  int actualOffset = -1;

  // Handle loading pages from remote.
  ChapterLoadHandler loader;

  /**
   * In mode 0, saved positions come from the library record and favorites; in mode 1, location and
   * sectOffset are sent only when reopening the chapter that is already current.
   */
  int openMode;

  // Args passed from the launcher.
  Bundle args;

  /**
   * Static, so all launchers share it; clearPendingActivity nulls it, and while it is non-null
   * launchChapter posts a ChapterFinishHandler message 1000 ms after starting the viewer.
   */
  static Activity pendingActivity;

  public ChapterLauncher(Activity activity, Bundle args) {
    super();
    // Created here so the loader exists before startLoading and launchChapter call it.
    loader = new ChapterResultHandler(this);
    this.activity = activity;
    this.args = args;
  }

  /**
   * Opens the given chapter in the text viewer.
   */
  static void launchChapter(ChapterLauncher launcher, int index) {
    boolean purchaseHint = true;
    launcher.loader.getChapterPath(index);
    FileInfo fileInfo = BookFileUtils.getFileInfo(launcher.loader.getChapterPath(index), 0L);
    // The main copy wins when it exists; otherwise the backup path is used, whether or not that
    // file exists.
    String path = fileInfo.mainExists ? fileInfo.mainPath : fileInfo.backupPath;
    Context context = launcher.activity.getBaseContext();
    Intent intent = new Intent(context, TextViewerActivity.class);
    intent.putExtra("absolutePath", path);
    intent.putExtra("ndb1_online", true);
    intent.putExtra("bookId", launcher.bookId);
    intent.putExtra("magazineId", launcher.magazineId);
    intent.putExtra("magazineName", launcher.magazineName);
    // Offsets go to the viewer only in mode 0 and only when at least one was found; with the
    // defaults -2 and -1, neither counts as found.
    if (launcher.openMode == 0
        && (launcher.sectOffset >= 0 || launcher.actualOffset >= 0)) {
      intent.putExtra("location", launcher.location);
      intent.putExtra("sectOffset", launcher.sectOffset);
      // No offset came from favorites, so the caller's actualOffset argument, or 0, is passed
      // instead.
      if (launcher.actualOffset < 0) {
        intent.putExtra("actualOffset", launcher.args.getInt("actualOffset", 0));
      } else {
        intent.putExtra("actualOffset", launcher.actualOffset);
      }
    } else if (launcher.openMode == 1 && launcher.chapterIndex == index) {
      // Mode 1 compares against the chapter index as it stood before this launch, which is why
      // chapterIndex is overwritten only afterwards.
      intent.putExtra("location", launcher.location);
      intent.putExtra("sectOffset", launcher.sectOffset);
    }
    launcher.chapterIndex = index;
    intent.putExtra("chapter_index", index);

    // Chapter names are listed 20 to a page.
    int position = launcher.chapterIndex % 20;
    // Example: chapter 45 gives position 45 % 20 = 5; a null list, or one with 5 or fewer names,
    // sends a null title.
    intent.putExtra("chapterName",
        launcher.chapterNames != null && launcher.chapterNames.size() > position
            ? (String) launcher.chapterNames.get(position) : null);

    int previous = launcher.chapterIndex % 20;
    String previousChapter;
    // Position 0 is the first slot of a page, so there is no previous title on it and nothing is
    // fetched.
    if (previous == 0) {
      previousChapter = null;
    } else {
      previous--;
      if (launcher.chapterNames != null && launcher.chapterNames.size() > previous) {
        previousChapter = (String) launcher.chapterNames.get(previous);
      } else {
        // Load the previous page of chapter names.
        if (launcher.pageIndex > 0) {
          // The previous page of names is requested after 100 ms only if one exists (pageIndex >
          // 0); the title stays null in either case.
          ChapterLoadHandler handler = new ChapterPrefetchHandler(launcher);
          handler.setPageIndex(launcher.pageIndex - 1);
          handler.setMagazineName(launcher.magazineName);
          handler.setPrimevalUrl(launcher.args.getString("key_primeval_url"));
          handler.setMagazine(launcher.magazineId, 1);
          handler.sendEmptyMessageDelayed(ChapterLoadHandler.MSG_LOAD_PAGE, 100L);
        }
        previousChapter = null;
      }
    }
    intent.putExtra("previous_chapter", previousChapter);

    // Example: chapter 39 gives next = 39 % 20 + 1 = 20, past the last slot of a 20-name list, so
    // the following page is requested if pageIndex + 1 < pageCount.
    int next = launcher.chapterIndex % 20 + 1;
    String nextChapter;
    if (launcher.chapterNames != null && launcher.chapterNames.size() > next) {
      nextChapter = (String) launcher.chapterNames.get(next);
    } else {
      // Load the next page of chapter names.
      if (launcher.pageIndex >= 0 && launcher.pageIndex + 1 < launcher.pageCount) {
        // Same 100 ms page request as above, but for pageIndex + 1 and through
        // ChapterPrefetchRelayHandler.
        ChapterLoadHandler handler = new ChapterPrefetchRelayHandler(launcher);
        handler.setPageIndex(launcher.pageIndex + 1);
        handler.setMagazineName(launcher.magazineName);
        handler.setPrimevalUrl(launcher.args.getString("key_primeval_url"));
        handler.setMagazine(launcher.magazineId, 1);
        handler.sendEmptyMessageDelayed(ChapterLoadHandler.MSG_LOAD_PAGE, 100L);
      }
      nextChapter = null;
    }
    intent.putExtra("next_chapter", nextChapter);
    // Example: with chapterCount 12, only index 11 is flagged as last.
    intent.putExtra("isLast", launcher.chapterCount == index + 1);
    intent.putExtra("key_primeval_url", launcher.args.getString("key_primeval_url"));
    intent.putExtra("code_des", launcher.loader.getCodeDes());
    intent.putExtra("code_payment_entity", launcher.loader.getPaymentEntity());
    intent.putExtra("code_destine_relative_directory",
        launcher.loader.getDestineRelativeDirectory());
    intent.putExtra("code_magazine_index_path", launcher.loader.getMagazineIndexPath());
    intent.putExtra("key_auto_scroll", launcher.args.getBoolean("key_auto_scroll", false));
    intent.putExtra("key_auto_playbook", launcher.args.getInt("key_auto_playbook", 0));
    intent.putExtra("key_auto_playbook_from_bookshop",
        launcher.args.getInt("key_auto_playbook_from_bookshop", 0));
    // On the last chapter, with names loaded and a price that is neither empty nor "0", the
    // purchase tip replaces next_chapter and key_purchase_hint stays true; every other case sends
    // false.
    if (launcher.chapterNames != null && !launcher.chapterNames.isEmpty()
        && launcher.chapterCount == index + 1
        && !TextUtils.isEmpty(launcher.loader.getPrice())
        && !"0".equals(launcher.loader.getPrice())) {
      intent.putExtra("next_chapter",
          launcher.activity.getBaseContext().getString(R.string.purchase_tip));
    } else {
      purchaseHint = false;
    }
    intent.putExtra("key_purchase_hint", purchaseHint);
    launcher.activity.startActivity(intent);
    // When launched from the chapter-list activity, that activity is closed so the viewer takes
    // its place.
    if (launcher.activity != null && launcher.activity instanceof NdbType1OnlineActivity) {
      launcher.activity.finish();
    }
    // Called right after startActivity so the slide animation applies to this transition.
    launcher.activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    if (pendingActivity != null) {
      new ChapterFinishHandler(launcher).sendEmptyMessageDelayed(0, 1000L);
    }
    if (launcher.activity instanceof BaseActivity) {
      ((BaseActivity) launcher.activity).hideWaiting();
    }
  }

  /**
   * Once the reference is null, later launches post no ChapterFinishHandler message.
   */
  static void clearPendingActivity() {
    pendingActivity = null;
  }

  /**
   * Resolves a magazine for opening.
   *
   * @return {@code true} if this instance is ready upon return.
   */
  private boolean resolveMagazine() {
    // Look for books first.
    bookId = args.getString("bookId");
    // A bookId names a library record; its key is used only when it parses as type 201, and any
    // other type clears bookId so the key lookup further down runs.
    if (bookId != null) {
      MagazineRecord magRecord = MagazineStore.findById(activity.getBaseContext(),
          bookId);
      if (magRecord != null) {
        MagazineKeyParser mkp = new MagazineKeyParser(magRecord.getKey());
        if (mkp.getType() == 201) {
          magazineId = mkp.getMagazineId();
          magazineName = mkp.getMagazineName();
          // The record's chapter is taken only in mode 0.
          if (openMode == 0) {
            chapterIndex = magRecord.getChapterIndex();
          }
        } else {
          bookId = null;
        }
      }
    }

    // Check with possible magazine passed as argument.
    if (magazineId <= 0) {
      // Tried only when the record gave no positive id; parseInt uses a default of 0, which leaves
      // the id unresolved.
      MagazineInfo mag = (MagazineInfo) args
          .getSerializable("magazine");
      if (mag != null) {
        magazineId = StringChecker.parseInt(mag.getId(), 0);
        magazineName = mag.getName();
      }
    }

    // Still not resolved? Check the file path.
    if (magazineId <= 0) {
      // Last source: the absolutePath argument parsed as a key, which can also carry the chapter,
      // location and sectOffset.
      String path = args.getString("absolutePath");
      MagazineKeyParser mkp = new MagazineKeyParser(path);
      if (mkp.getType() == 201) {
        magazineId = mkp.getMagazineId();
        magazineName = mkp.getMagazineName();
        chapterIndex = mkp.getChapterIndex();
        location = mkp.getLocation();
        sectOffset = mkp.getSectOffset();
      }
    }

    // No source gave a positive id, so startLoading only hides the waiting view.
    if (magazineId <= 0) {
      return false;
    }

    // A bookId that survived the record check skips the key lookup, favorites and the chapter
    // argument.
    if (bookId == null) {
      // Trim magazine name before building the key.
      magazineName = magazineName == null ? null : magazineName.trim();
      String key = MagazineKeyParser.buildKey(201,
          magazineId, magazineName);

      // We may have the book in library already.
      MagazineRecord existing = MagazineStore.findByKey(activity
          .getBaseContext(), key);
      // An existing library entry supplies bookId; the chapter is restored only if none was found
      // yet (-1) and the mode is 0.
      if (existing != null) {
        bookId = existing.getBookId();
        if (chapterIndex < 0 && openMode == 0) {
          Cursor query = null;
          FavoriteDao favorite = new FavoriteDao();
          try {
            favorite.open();
            // Only the first row is read: column 0 as a key path, column 9 as the chapter and
            // column 15 as the offset.
            query = favorite.query(
                String.valueOf(magazineId),
                2);
            if (query != null && query.getCount() > 0) {
              query.moveToFirst();
              String path = query.getString(0);
              int index = query
                  .getInt(9);
              MagazineKeyParser mkp = new MagazineKeyParser(
                  path);
              // The favorite's chapter is used only when its path parses as a type-201 key;
              // otherwise the library record's chapter is used.
              if (mkp.getType() == 201) {
                chapterIndex = index;
                if (args.getInt("opentype", 0) == 0) {
                  actualOffset = query
                      .getInt(15);
                }
              } else {
                chapterIndex = existing.getChapterIndex();
              }
            } else {
              chapterIndex = existing.getChapterIndex();
            }
          } catch (Exception e) {
            Logger.error(e);
          } finally {
            FavoriteDao.closeCursor(query);
            favorite.close();
          }
        }
      } else {
        // No library entry yet, so a record dated now is inserted and the id it returns becomes
        // bookId.
        MagazineRecord magRecord = new MagazineRecord();
        magRecord.setName(magazineName);
        magRecord.setKey(key);
        magRecord.init();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        magRecord
            .setDate(DateFormat
                .format(
                    activity
                        .getString(R.string.date_format),
                    calendar).toString());
        magRecord.setStatus(0);
        bookId = MagazineStore.insert(activity, magRecord);
        // Unlike the branch above, there is no chapterIndex < 0 test here, and an empty favorites
        // result leaves chapterIndex unchanged.
        if (openMode == 0) {
          Cursor query = null;
          FavoriteDao favorite = new FavoriteDao();
          try {
            favorite.open();
            query = favorite.query(
                String.valueOf(magazineId),
                2);
            if (query != null && query.getCount() > 0) {
              query.moveToFirst();
              String path = query.getString(0);
              int index = query
                  .getInt(9);
              MagazineKeyParser mkp = new MagazineKeyParser(
                  path);
              if (mkp.getType() == 201) {
                chapterIndex = index;
                if (args.getInt("opentype", 0) == 0) {
                  actualOffset = query
                      .getInt(15);
                }
              } else {
                chapterIndex = magRecord.getChapterIndex();
              }
            }
          } catch (Exception e) {
            Logger.error(e);
          } finally {
            FavoriteDao.closeCursor(query);
            favorite.close();
          }
        }
      }

      // An explicit numeric chapter argument overrides every earlier source and resets
      // sectOffset and location to 0.
      String chapter = args
          .getString("ndaction_chapter_index");
      if (StringChecker.isNumeric(chapter)) {
        chapterIndex = Integer.parseInt(chapter);
        sectOffset = 0;
        location = 0;
      }
    }
    return true;
  }

  /**
   * Starts loading the chapter list.
   */
  public void startLoading() {
    // -1 means "no chapter found" to resolveMagazine's checks and to the fallback below.
    chapterIndex = -1;
    if (!resolveMagazine()) {
      if (activity != null && activity instanceof BaseActivity) {
        ((BaseActivity) activity).hideWaiting();
      }
    } else {
      // Nothing supplied a chapter, so loading starts from the first one.
      if (chapterIndex == -1) {
        chapterIndex = 0;
      }
      loader.setChapterIndex(chapterIndex);
      loader.setMagazineName(magazineName);
      loader.setPrimevalUrl(args.getString("key_primeval_url"));
      loader.loadChapters(magazineId, 100);
    }
  }
}
