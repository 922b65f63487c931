/*
 * Builds and starts a TextViewerActivity for one chapter of an online magazine. A caller sets the
 * incoming Intent with setIntent, calls readIntent to resolve the magazine id, name, bookId and
 * saved position, then calls preloadChapter to load the chapter list through a
 * ChapterLaunchHandler. That handler stores the chapter count and names here, and its open message
 * calls openChapter. openChapter assembles the viewer Intent, requests neighbouring chapter names
 * when needed, records reading progress and starts the viewer with a transition chosen by
 * jumpState.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.bookread.ndb.entity.MagazineInfo;
import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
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

public final class TextReaderLauncher {
    /**
     * Divisor for the progress percent, and the bound that decides whether a following block of
     * names exists.
     */
    int chapterCount;
    /**
     * Absolute chapter index. Its value % 20 picks the slot in chapters.
     */
    int chapterIndex;
    /**
     * Names of the current block of chapters, set by ChapterLaunchHandler from getChapterNames.
     */
    List chapters;
    String bookId;
    String magazineName;
    long magazineId;
    /**
     * Incoming Intent. It must be set through setIntent before readIntent, preloadChapter or
     * openChapter, which read it without a null check.
     */
    Intent intent = null;
    Activity activity;
    ChapterLoadHandler loader;
    /**
     * Index of the current block of names. Neighbouring blocks are requested at chapterPosition -
     * 1 and + 1, and it is also the numerator of the progress percent.
     */
    int chapterPosition;
    long location;
    /**
     * -1 means no saved position. openChapter forwards location and sectOffset only when
     * sectOffset is at least 0.
     */
    int sectOffset = -1;
    /**
     * From the "action" extra; only 0 lets the saved position be forwarded.
     */
    int action;
    /**
     * Set to the chapter count on load, so it equals chapterIndex + 1 only on the final chapter.
     */
    int lastChapterIndex;

    public TextReaderLauncher(Activity parentActivity) {
        loader = new ChapterLaunchHandler(this);
        activity = parentActivity;
    }

    /**
     * Runs on an open message. It combines the incoming intent, the loader's state and this
     * object's fields into the viewer Intent for chapter index, then starts it.
     */
    void openChapter(int index) {
        chapterIndex = index;
        Intent intent = new Intent(activity, TextViewerActivity.class);
        intent.putExtra("key_auto_scroll", this.intent.getBooleanExtra("key_auto_scroll", false));
        intent.putExtra("key_auto_playbook", this.intent.getIntExtra("key_auto_playbook", 0));
        loader.getChapterPath(index);
        FileInfo fileInfo = BookFileUtils.getFileInfo(loader.getChapterPath(index), 0L);
        String path;
        if (fileInfo.mainExists) {
            path = fileInfo.mainPath;
        } else {
            path = fileInfo.backupPath;
        }
        intent.putExtra("absolutePath", path);
        intent.putExtra("ndb1_online", true);
        intent.putExtra("bookId", bookId);
        intent.putExtra("magazineId", magazineId);
        intent.putExtra("magazineName", magazineName);
        intent.putExtra("chapter_index", chapterIndex);
        intent.putExtra("chapterName", getChapterName());
        // Chapter names are held in blocks of 20; neighbours outside the block are fetched by page.
        String previousChapter = null;
        // At a block start (index % 20 == 0) the previous name lies in the earlier block, so no
        // lookup is done. Example: chapterIndex 45 uses slot 5, so the previous name is slot 4.
        if (chapterIndex % 20 != 0) {
            int chapterNameIndex = (chapterIndex % 20) - 1;
            if (chapters != null && chapters.size() > chapterNameIndex) {
                previousChapter = (String) chapters.get(chapterNameIndex);
            } else if (chapterPosition > 0) {
                ChapterLoadHandler previousLoader = new PreviousChapterHandler(this);
                previousLoader.setPageIndex(chapterPosition - 1);
                previousLoader.setMagazineName(magazineName);
                previousLoader.setPrimevalUrl(this.intent.getStringExtra("key_primeval_url"));
                previousLoader.requestChapters(magazineId, 1);
                previousLoader.sendEmptyMessageDelayed(ChapterLoadHandler.MSG_LOAD_PAGE, 100);
            }
        }
        intent.putExtra("previous_chapter", previousChapter);
        String nextChapter = null;
        // Example: chapterIndex 39 gives slot 20, past a 20-name block, so the following block is
        // requested instead.
        int chapterNameIndex = (chapterIndex % 20) + 1;
        if (chapters != null && chapters.size() > chapterNameIndex) {
            nextChapter = (String) chapters.get(chapterNameIndex);
        } else if (chapterPosition >= 0 && chapterPosition + 1 < chapterCount) {
            ChapterLoadHandler nextLoader = new NextChapterHandler(this);
            nextLoader.setPageIndex(chapterPosition + 1);
            nextLoader.setMagazineName(magazineName);
            nextLoader.setPrimevalUrl(this.intent.getStringExtra("key_primeval_url"));
            nextLoader.requestChapters(magazineId, 1);
            nextLoader.sendEmptyMessageDelayed(ChapterLoadHandler.MSG_LOAD_PAGE, 100);
        }
        intent.putExtra("next_chapter", nextChapter);
        boolean isLast = false;
        // Example: with 10 chapters, lastChapterIndex is 10, so only chapterIndex 9 is marked
        // last.
        if (lastChapterIndex == chapterIndex + 1) {
            isLast = true;
        }
        intent.putExtra("isLast", isLast);
        intent.putExtra("key_primeval_url", this.intent.getStringExtra("key_primeval_url"));
        // The saved position goes to the viewer only for action 0, opentype 0 and sectOffset >= 0.
        // Otherwise the viewer gets no location extras.
        if (action == 0) {
            if (this.intent.getIntExtra("opentype", 0) == 0 && sectOffset >= 0) {
                intent.putExtra("location", location);
                intent.putExtra("sectOffset", sectOffset);
            }
        }
        intent.putExtra("actualOffset", this.intent.getIntExtra("actualOffset", 0));
        intent.putExtra("code_des", loader.getCodeDes());
        intent.putExtra("code_payment_entity", loader.getPaymentEntity());
        intent.putExtra("code_destine_relative_directory", loader.getDestineRelativeDirectory());
        intent.putExtra("code_magazine_index_path", loader.getMagazineIndexPath());
        boolean isLastPay = false;
        // Marks a paid final chapter. This needs loaded names, the last chapter, and a price that
        // is neither empty nor "0". The next_chapter extra is then replaced with the purchase tip
        // text.
        if (!(chapters == null || chapters.isEmpty() || lastChapterIndex != chapterIndex + 1 || TextUtils.isEmpty(loader.getPrice()) || "0".equals(loader.getPrice()))) {
            isLastPay = true;
            nextChapter = activity.getString(R.string.purchase_tip);
            intent.putExtra("next_chapter", nextChapter);
        }
        intent.putExtra("key_purchase_hint", isLastPay);
        // jumpState chooses the path below: -2 reopens an existing TextViewerActivity or slides in
        // from the right, -1 slides in from the left, and any other value sets no transition.
        int jumpState = loader.getJumpState();
        intent.putExtra("key_jump_state", jumpState);
        // Failures while recording progress are only logged, so the viewer still opens if the
        // store or favorites fail.
        try {
            String urlKey;
            // Saves the chapter index and name for this bookId; the save is skipped when bookId is
            // null or index is negative.
            if (!(bookId == null || index < 0)) {
                MagazineStore.updateProgress(activity, bookId, index, getChapterName());
            }
            urlKey = MagazineKeyParser.buildKey(201, magazineId, magazineName);
            previousChapter = getChapterName();
            // index is reused for chapterPosition. Example: position 3 with chapterCount 10 gives
            // percent 0.3 and stored progress 30.
            index = chapterPosition;
            float percent = ((float) index) / ((float) chapterCount);
            FavoriteDao favoriteDao = new FavoriteDao();
            favoriteDao.open();
            // Deleting the key first leaves a single record for it after the insert.
            favoriteDao.delete(urlKey);
            FavoriteRecord favoriteRecord = new FavoriteRecord();
            favoriteRecord.setFilePath(urlKey);
            favoriteRecord.setLocation(0L);
            favoriteRecord.setChapterName(previousChapter);
            favoriteRecord.setProgress((int) (100.0f * percent));
            favoriteRecord.setReadTime(System.currentTimeMillis());
            favoriteRecord.setChapterIndex(index);
            favoriteDao.insert(favoriteRecord);
            favoriteDao.close();
        } catch (Throwable t) {
            Logger.error(t);
        }
        // When the caller is already a TextViewerActivity and jumpState is -2, the viewer is
        // reopened in place with the new Intent. No new activity or transition is started.
        if (jumpState == -2 && activity != null && (activity instanceof TextViewerActivity)) {
            ((TextViewerActivity) activity).reopen(null, intent);
            return;
        }
        activity.startActivity(intent);
        // The caller is finished after starting the viewer only when AppUtils.shouldCloseCaller
        // allows it.
        if (AppUtils.shouldCloseCaller(activity)) {
            activity.finish();
        }
        if (jumpState == -2) {
            // activity must be a BaseActivity here, or the cast throws. A text_view caller applies
            // the enter animation itself, and others use overridePendingTransition.
            if (((BaseActivity) activity).getActivityType() == ActivityType.text_view) {
                ((TextViewerActivity) activity).applyTransition(R.anim.in_from_right);
            } else {
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        } else if (jumpState != -1) {
        } else {
            if (((BaseActivity) activity).getActivityType() == ActivityType.text_view) {
                ((TextViewerActivity) activity).applyTransition(R.anim.in_from_left);
            } else {
                activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
    }

    // Reads a stored position of the form "``:<location>/<sectOffset>".
    private void parseLocation(MagazineRecord record) {
        // Example: "``:1200/35" yields location 1200 and sectOffset 35. Values without the prefix
        // are ignored. If only the sectOffset part fails to parse, location is already updated and
        // sectOffset keeps its old value.
        if (record != null) {
            String value = record.getLocationInfo();
            if (value == null || !value.startsWith("``:")) {
                return;
            }
            try {
                location = Long.parseLong(value.substring(3, value.lastIndexOf('/')));
                sectOffset = Integer.parseInt(value.substring(value.lastIndexOf('/') + 1));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the name at slot chapterIndex % 20, or null when no names are loaded or the block is
     * shorter. Example: chapterIndex 47 reads slot 7.
     */
    final String getChapterName() {
        int index = chapterIndex % 20;
        if (chapters == null || chapters.size() <= index) {
            return null;
        }
        return (String) chapters.get(index);
    }

    /**
     * A chapterIndex of -1 is treated as chapter 0. The parameter becomes the loader's start page,
     * and ChapterLaunchHandler reports the result back.
     */
    public final void preloadChapter(int chapterCount) {
        if (chapterIndex == -1) {
            chapterIndex = 0;
        }
        loader.setStartPage(chapterCount);
        loader.setChapterIndex(chapterIndex);
        loader.setMagazineName(magazineName);
        loader.setPrimevalUrl(intent.getStringExtra("key_primeval_url"));
        loader.loadChapters(magazineId, 100);
    }

    public final void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Resolves the magazine from three sources in order, using each later one only while
     * magazineId is still 0 or less: the stored record for bookId, the serialized "magazine"
     * extra, then the key in "absolutePath". Returns false when none yields an id; otherwise it
     * finds or creates a stored record when bookId is still null.
     */
    public final boolean readIntent() {
        action = intent.getIntExtra("action", 0);
        chapterIndex = intent.getIntExtra("chapter_index", 0);
        bookId = intent.getStringExtra("bookId");
        if (bookId != null) {
            MagazineRecord record = MagazineStore.findById(activity, bookId);
            if (record != null) {
                parseLocation(record);
                MagazineKeyParser parser = new MagazineKeyParser(record.getKey());
                // A record whose key is not type 201 is dropped by clearing bookId, so a matching
                // record is looked up by key further down.
                if (parser.getType() != 201) {
                    bookId = null;
                } else {
                    magazineId = parser.getMagazineId();
                    magazineName = parser.getMagazineName();
                }
            }
        }
        if (magazineId <= 0) {
            MagazineInfo mi = (MagazineInfo) intent.getSerializableExtra("magazine");
            if (mi != null) {
                magazineId = StringChecker.parseInt(mi.getId(), 0);
                magazineName = mi.getName();
            }
        }
        if (magazineId <= 0) {
            // The absolutePath key also supplies chapter index and position, overriding the
            // "chapter_index" extra read above.
            MagazineKeyParser parser = new MagazineKeyParser(intent.getStringExtra("absolutePath"));
            if (parser.getType() == 201) {
                magazineId = parser.getMagazineId();
                magazineName = parser.getMagazineName();
                chapterIndex = parser.getChapterIndex();
                location = parser.getLocation();
                sectOffset = parser.getSectOffset();
            }
        }
        if (magazineId <= 0) {
            return false;
        }
        if (bookId == null) {
            MagazineRecord item;
            String key;
            String strLocation;
            if (magazineName == null) {
                magazineName = null;
            } else {
                magazineName = magazineName.trim();
            }
            key = MagazineKeyParser.buildKey(201, magazineId, magazineName);
            item = MagazineStore.findByKey(activity, key);
            if (item != null) {
                bookId = item.getBookId();
                // The stored position is used only when no valid chapter index was supplied, i.e.
                // it is negative.
                if (chapterIndex < 0) {
                    parseLocation(item);
                }
            } else {
                // When no record exists, a new one is created with today's date and status 0, and
                // the bookId returned by the insert is kept.
                item = new MagazineRecord();
                item.setName(magazineName);
                item.setKey(key);
                item.init();
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                item.setDate(DateFormat.format(activity.getString(R.string.date_format), cal).toString());
                item.setStatus(0);
                bookId = MagazineStore.insert(activity, item);
            }
            // A numeric ndaction_chapter_index overrides the chapter and resets sectOffset and
            // location to 0. It applies only on this no-bookId path.
            if (StringChecker.isNumeric((strLocation = intent.getStringExtra("ndaction_chapter_index")))) {
                chapterIndex = Integer.parseInt(strLocation);
                sectOffset = 0;
                location = 0;
            }
        }
        return true;
    }
}
