/*
 * Opens one online magazine column whose chapters are text. Static helpers build the intents for a
 * first open, a chapter list, or a move to the next or previous chapter, and openReader hands one
 * chapter to TextViewerActivity. onCreate sets up the screen from the action extra, then
 * loadContent runs loadBookInfo to find the magazine's id, name, bookId and chapter, and either
 * shows the chapter list at once or fetches the index. The list comes in pages of 20 chapters:
 * pageIndex is the page shown and chapterTotal the page count. The static textViewerActivity
 * remembers a reader that started this activity, for openReader.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookread.ndb.entity.MagazineInfo;
import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.content.ContentViewerActivity;
import com.nd.android.pandareader.favorite.BookMarkDao;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.payment.PurchaseHintActivity;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.parser.ndb.item.MagazineRecord;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareaderlib.util.file.FileInfo;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 栏目文件（在线）
 */
public class NdbType1OnlineActivity extends ContentViewerActivity {
    /**
     * Set once the loader accepts a chapter request from the list; after that, further taps only
     * bring up the waiting view instead of asking again.
     */
    private boolean chapterRequested = false;
    /**
     * Section offset in the chapter. On a first open, openReader passes offsets only when this or
     * actualOffset is zero or more, so the -2 start counts as none.
     */
    int sectOffset = -2;
    /**
     * Reading offset taken from the favorites row; while it is negative, openReader falls back to
     * the actualOffset extra of the incoming intent.
     */
    int actualOffset = -1;

    /**
     * The action.
     */
    int action;
    /**
     * Chapter-list page in use, counted from 0; onItemClick multiplies it by 20 to get a chapter,
     * and openReader prefetches the pages on either side of it.
     */
    int pageIndex;
    /**
     * Chapter counted from 0 across the whole magazine; -1 means not yet known, and loadContent
     * turns a leftover -1 into 0.
     */
    int chapterIndex;
    String bookId;
    String magazineName;
    long magazineId;
    /**
     * Position within the chapter, passed to the reader together with sectOffset.
     */
    long location;
    /**
     * When true, loadContent starts the magazine and shows the chapter list; when false, it
     * fetches the index instead.
     */
    boolean needsInitialLoad;
    // number of chapter list pages, 20 chapters each
    int chapterTotal;
    /**
     * Total number of chapters; openReader marks index bookChapterCount - 1 as the last, so with
     * 10 chapters index 9 is last.
     */
    int bookChapterCount;

    /**
     * Loader shared by loading, item clicks and jumps; openReader also reads the chapter path and
     * payment details from it.
     */
    ChapterLoadHandler loader = new PageLoadHandler(this);
    /**
     * Names of the chapters on the loaded list page, indexed by position within that page (0 to
     * 19).
     */
    List chapterNames;
    ChapterListAdapter pageAdapter;

    /**
     * A TextViewerActivity that started this activity. While one is held, openReader posts a
     * delayed DismissHandler message, and clearTextViewerActivity forgets it.
     */
    static Activity textViewerActivity;

    /**
     * Saves a position id made of the channel and section offset as the read position of the
     * intent's bookId; any failure is only logged.
     */
    public static void recordReadPosition(Context context, Intent intent, long channelId, int sectOffset) {
        try {
            String itemId = "``:" + channelId + "/" + sectOffset;
            MagazineStore.saveReadPosition(context, intent.getStringExtra("bookId"), itemId);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A read action ("readbook") for a text magazine that is not on the device: it is read online
     * (action 0) by its id, named by the name= of the action's address. The action's section,
     * counted from 1, is the chapter. False without an id.
     */
    public static boolean openOnline(Activity activity, long id, ActionParser parser) {
        if (id <= 0) {
            return false;
        }
        MagazineInfo info = new MagazineInfo();
        info.setId(String.valueOf(id));
        String url = parser.getUrl();
        // The name and address are kept only when the address has a query string; otherwise the
        // info carries just the id.
        if (url != null && url.indexOf('?') >= 0) {
            info.setName(Uri.parse(url).getQueryParameter("name"));
            info.setUrl(url);
        }
        Intent intent = new Intent(activity, NdbType1OnlineActivity.class);
        intent.putExtra("magazine", info);
        intent.putExtra("key_primeval_url", parser.toString());
        // A history entry's own link opens where the entry was left, not at the link's chapter.
        String section = parser.getFavoriteType() == 0 ? null : parser.getSection();
        // The section must be numeric, at most 8 characters so it parses as an int, and positive;
        // section 3 becomes chapter index 2.
        if (StringChecker.isNumeric(section) && section.length() < 9 && Integer.parseInt(section) > 0) {
            intent.putExtra("ndaction_chapter_index", String.valueOf(Integer.parseInt(section) - 1));
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * Opens the chapter list (action 1) with a copy of the given extras, at their chapter_index or
     * 0, for a result with request code 9990. A calling reader is remembered in textViewerActivity
     * so openReader can dismiss it later; any other caller is finished when
     * AppUtils.shouldCloseCaller says so.
     */
    public static void openChapterFromBundle(Activity activity, Bundle extras) {
        int chapterIndex = extras.getInt("chapter_index", 0);
        Intent intent = new Intent(activity, NdbType1OnlineActivity.class);
        Bundle bundle = new Bundle(extras);
        bundle.putInt("action", 1);
        intent.putExtras(bundle);

        intent.putExtra("chapter_index", chapterIndex);
        activity.startActivityForResult(intent, 9990);
        if (activity instanceof TextViewerActivity) {
            textViewerActivity = activity;
        } else if (AppUtils.shouldCloseCaller(activity)) {
            activity.finish();
        }
    }

    /**
     * Moves from the calling reader's intent to another chapter: action 1 keeps the chapter, 2
     * goes one forward, 3 goes one back, and any other action does nothing. For moves, offset is
     * passed to the launcher; for action 1, it picks the slide animation.
     */
    public static void openChapter(Activity activity, Intent callIntent, int action, int offset) {
        int chapterIndex = callIntent.getIntExtra("chapter_index", 0);
        Intent intent = new Intent(activity, NdbType1OnlineActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("bookId", callIntent.getStringExtra("bookId"));
        intent.putExtra("key_primeval_url", callIntent.getStringExtra("key_primeval_url"));
        switch (action) {
            case 1:
                break;
            case 2:
                // A missing isLast extra counts as the last chapter. On the last chapter, the
                // purchase hint opens when the calling activity's own intent has
                // key_purchase_hint, the flag openReader puts on reader intents; otherwise a toast
                // says it is the last chapter.
                boolean isFinished = callIntent.getBooleanExtra("isLast", true);
                if (!isFinished)
                    chapterIndex++;
                else {
                    if (activity.getIntent().getBooleanExtra("key_purchase_hint", false)) {
                        Intent jumpIntent = new Intent(activity, PurchaseHintActivity.class);
                        jumpIntent.putExtra("code_des", activity.getIntent().getStringExtra("code_des"));
                        jumpIntent.putExtra("code_payment_entity", (Parcelable) activity.getIntent().getParcelableExtra("code_payment_entity"));
                        jumpIntent.putExtra("code_destine_relative_directory", activity.getIntent().getStringExtra("code_destine_relative_directory"));
                        activity.startActivityForResult(jumpIntent, 10020);
                    } else {
                        ToastUtil.show(R.string.last_chapter);
                    }
                    return;
                }
                break;
            case 3:
                // Chapter 0 has nothing before it, so only a toast shows.
                if (chapterIndex > 0) {
                    chapterIndex--;
                } else {
                    ToastUtil.show(R.string.first_chapter);
                    return;
                }
                break;
            default:
                return;
        }
        intent.putExtra("chapter_index", chapterIndex);
        // Next and previous do not start this activity: a TextReaderLauncher reads the built
        // intent and preloads the chapter with offset, and the next move also carries the
        // auto-scroll settings. Action 1 starts the list activity, sliding in from the right for
        // offset -2 and from the left for -1.
        switch (action) {
            case 2:
                intent.putExtra("key_auto_scroll", callIntent.getBooleanExtra("key_auto_scroll", false));
                intent.putExtra("key_auto_playbook", callIntent.getIntExtra("key_auto_playbook", 0));
                // falls through
            case 3:
                TextReaderLauncher launcher = new TextReaderLauncher(activity);
                launcher.setIntent(intent);
                // If the launcher cannot read the intent, the first-chapter toast shows and
                // nothing loads.
                if (!launcher.readIntent()) {
                    ToastUtil.show(R.string.first_chapter);
                    return;
                } else {
                    launcher.preloadChapter(offset);
                }
                break;
            default:
                activity.startActivity(intent);
                if (offset == -2)
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                else if (offset == -1)
                    activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                if (activity instanceof TextViewerActivity) {
                    textViewerActivity = activity;
                } else if (AppUtils.shouldCloseCaller(activity)) {
                    activity.finish();
                }
                break;
        }
    }

    /**
     * Starts TextViewerActivity on one chapter and closes this activity. The intent gets the
     * chapter file, the magazine ids, any saved position, the names of the chapters before and
     * after, whether this is the last chapter, the loader's payment details and the auto-scroll
     * settings. Missing neighbour names trigger a prefetch of the adjacent list page, and a
     * remembered earlier reader is dismissed a second later.
     */
    static void openReader(NdbType1OnlineActivity activity, int chapterIndex) {
        boolean purchaseHint = true;
        activity.loader.getChapterPath(chapterIndex);
        FileInfo pathInfo = BookFileUtils.getFileInfo(activity.loader.getChapterPath(chapterIndex), 0L);
        // The main file path is used when that file exists, otherwise the backup path.
        String path = pathInfo.mainExists ? pathInfo.mainPath : pathInfo.backupPath;
        Intent intent = new Intent(activity.getBaseContext(), TextViewerActivity.class);
        intent.putExtra("absolutePath", path);
        intent.putExtra("ndb1_online", true);
        intent.putExtra("bookId", activity.bookId);
        intent.putExtra("magazineId", activity.magazineId);
        intent.putExtra("magazineName", activity.magazineName);
        // A first open (action 0) passes the saved position only when an offset is known; with
        // actualOffset still negative, the value comes from the incoming intent, 0 by default. A
        // list open (action 1) passes it only for the chapter it was asked for, so a different
        // chapter picked from the list starts without it.
        if (activity.action == 0 && (activity.sectOffset >= 0 || activity.actualOffset >= 0)) {
            intent.putExtra("location", activity.location);
            intent.putExtra("sectOffset", activity.sectOffset);
            if (activity.actualOffset < 0) {
                intent.putExtra("actualOffset", activity.getIntent().getIntExtra("actualOffset", 0));
            } else {
                intent.putExtra("actualOffset", activity.actualOffset);
            }
        } else if (activity.action == 1 && activity.chapterIndex == chapterIndex) {
            intent.putExtra("location", activity.location);
            intent.putExtra("sectOffset", activity.sectOffset);
        }
        // chapterIndex is updated before the neighbour lookups, which all work from it.
        activity.chapterIndex = chapterIndex;
        intent.putExtra("chapter_index", chapterIndex);
        // position of the chapter within its page of 20
        int position = activity.chapterIndex % 20;
        intent.putExtra("chapterName",
                activity.chapterNames != null && activity.chapterNames.size() > position ? (String) activity.chapterNames.get(position) : null);
        int previousPosition = activity.chapterIndex % 20;
        String previousChapter;
        // The first chapter of a list page gets no previous name. Otherwise, when the name just
        // before it is not in chapterNames and an earlier list page exists, a PrefetchHandler
        // loads page pageIndex - 1 after 100 ms, and the previous name stays null.
        if (previousPosition == 0) {
            previousChapter = null;
        } else {
            previousPosition--;
            if (activity.chapterNames != null && activity.chapterNames.size() > previousPosition) {
                previousChapter = (String) activity.chapterNames.get(previousPosition);
            } else {
                if (activity.pageIndex > 0) {
                    ChapterLoadHandler prevLoader = new PrefetchHandler(activity);
                    prevLoader.setPageIndex(activity.pageIndex - 1);
                    prevLoader.setMagazineName(activity.magazineName);
                    prevLoader.setPrimevalUrl(activity.getIntent().getStringExtra("key_primeval_url"));
                    prevLoader.setMagazine(activity.magazineId, 1);
                    prevLoader.sendEmptyMessageDelayed(ChapterLoadHandler.MSG_LOAD_PAGE, 100L);
                }
                previousChapter = null;
            }
        }
        intent.putExtra("previous_chapter", previousChapter);
        // Chapter 43 sits at position 3, so the next name is entry 4. Position 19 asks for entry
        // 20, which a page of 20 lacks; a PrefetchRelayHandler then loads page pageIndex + 1 after
        // 100 ms if that page exists, and next_chapter stays null.
        int nextPosition = activity.chapterIndex % 20 + 1;
        String nextChapter;
        if (activity.chapterNames != null && activity.chapterNames.size() > nextPosition) {
            nextChapter = (String) activity.chapterNames.get(nextPosition);
        } else {
            if (activity.pageIndex >= 0 && activity.pageIndex + 1 < activity.chapterTotal) {
                ChapterLoadHandler nextLoader = new PrefetchRelayHandler(activity);
                nextLoader.setPageIndex(activity.pageIndex + 1);
                nextLoader.setMagazineName(activity.magazineName);
                nextLoader.setPrimevalUrl(activity.getIntent().getStringExtra("key_primeval_url"));
                nextLoader.setMagazine(activity.magazineId, 1);
                nextLoader.sendEmptyMessageDelayed(ChapterLoadHandler.MSG_LOAD_PAGE, 100L);
            }
            nextChapter = null;
        }
        intent.putExtra("next_chapter", nextChapter);
        // With 10 chapters, index 9 is the last.
        intent.putExtra("isLast", activity.bookChapterCount == chapterIndex + 1);
        intent.putExtra("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
        intent.putExtra("code_des", activity.loader.getDescription());
        intent.putExtra("code_payment_entity", activity.loader.getPaymentEntity());
        intent.putExtra("code_destine_relative_directory", activity.loader.getDestineRelativeDirectory());
        intent.putExtra("code_magazine_index_path", activity.loader.getMagazineIndexPath());
        intent.putExtra("key_auto_scroll", activity.getIntent().getBooleanExtra("key_auto_scroll", false));
        intent.putExtra("key_auto_playbook", activity.getIntent().getIntExtra("key_auto_playbook", 0));
        // On the last chapter of a priced magazine (price neither empty nor "0") with names
        // loaded, the next-chapter text becomes the purchase tip and key_purchase_hint is true;
        // openChapter reads that flag when asked to go past the last chapter.
        if (activity.chapterNames != null && !activity.chapterNames.isEmpty() && activity.bookChapterCount == chapterIndex + 1
                && !TextUtils.isEmpty(activity.loader.getPrice()) && !"0".equals(activity.loader.getPrice())) {
            intent.putExtra("next_chapter", activity.getBaseContext().getString(R.string.purchase_tip));
        } else {
            purchaseHint = false;
        }
        intent.putExtra("key_purchase_hint", purchaseHint);
        activity.hideWaiting();
        // This activity finishes right after the reader starts; if an earlier reader is
        // remembered, a DismissHandler message follows 1000 ms later.
        activity.startActivity(intent);
        activity.finish();
        if (textViewerActivity != null) {
            new DismissHandler(activity).sendEmptyMessageDelayed(0, 1000L);
        }
    }

    /**
     * Takes a list page index, not a chapter, and wraps it: with 5 pages, -1 becomes 4 and 5
     * becomes 0. A load starts, with the waiting view, only for a page in range other than the one
     * shown; with no pages nothing happens, since every value is then out of range.
     */
    private void goToChapter(int chapterIndex) {
        if (chapterIndex < 0) {
            chapterIndex = chapterTotal - 1;
        } else {
            if (chapterIndex >= chapterTotal) {
                chapterIndex = 0;
            }
        }
        if ((chapterIndex >= 0 && chapterIndex < chapterTotal) && chapterIndex != pageIndex) {
            Logger.debug(chapterIndex);
            loader.setPageIndex(chapterIndex);
            loader.sendEmptyMessage(ChapterLoadHandler.MSG_LOAD_PAGE);
            showWaiting(true, 0);
        }
    }

    static void showFirstContentView(NdbType1OnlineActivity activity) {
        activity.showContentView(0);
    }

    static void clearTextViewerActivity() {
        textViewerActivity = null;
    }

    /**
     * Finds the magazine and where to start reading, returning false only when no positive
     * magazine id turns up. Sources are tried in order: the stored record for the bookId extra,
     * the magazine extra, then a key in the absolutePath extra. Without a bookId, the record is
     * looked up by a key built from id and name, and created if missing. The starting chapter then
     * comes from the favorites or the record, and a new record with no favorite row (or, for
     * opentype 1, no bookmark row) sets needsInitialLoad.
     */
    private boolean loadBookInfo() {
        Cursor cursor = null;
        bookId = getIntent().getStringExtra("bookId");
        if (bookId != null) {
            MagazineRecord magazineRecord = MagazineStore.findById(getBaseContext(), bookId);
            if (magazineRecord != null) {
                MagazineKeyParser itemKey = new MagazineKeyParser(magazineRecord.getKey());
                // Only a key of type 201 is used; any other key clears bookId, so the record is
                // looked up again by the built key below.
                if (itemKey.getType() == 201) {
                    magazineId = itemKey.getMagazineId();
                    magazineName = itemKey.getMagazineName();
                    // The stored chapter is taken only on a first open; other actions keep the
                    // chapter from their intent.
                    if (action == 0) {
                        this.chapterIndex = magazineRecord.getChapterIndex();
                    }
                } else {
                    bookId = null;
                }
            }
        }
        if (magazineId <= 0) {
            MagazineInfo magazine = (MagazineInfo) getIntent().getSerializableExtra("magazine");
            if (magazine != null) {
                magazineId = StringChecker.parseInt(magazine.getId(), 0);
                magazineName = magazine.getName();
            }
        }
        // The key in the path can also carry the chapter, position and section offset.
        if (magazineId <= 0) {
            String key = getIntent().getStringExtra("absolutePath");
            MagazineKeyParser itemKey = new MagazineKeyParser(key);
            if (itemKey.getType() == 201) {
                magazineId = itemKey.getMagazineId();
                magazineName = itemKey.getMagazineName();
                chapterIndex = itemKey.getChapterIndex();
                location = itemKey.getLocation();
                sectOffset = itemKey.getSectOffset();
            }
        }
        if (magazineId <= 0) {
            return false;
        }
        if (bookId == null) {
            // The name is trimmed before building the key, so a name with stray spaces builds the
            // same key as the trimmed name.
            if (magazineName != null) {
                magazineName = magazineName.trim();
            }
            String itemKey = MagazineKeyParser.buildKey(201, magazineId, magazineName);
            MagazineRecord magazineRecord = MagazineStore.findByKey(getBaseContext(), itemKey);
            if (magazineRecord != null) {
                bookId = magazineRecord.getBookId();
                // Only a first open with no chapter yet reads the favorites. A row whose key has
                // type 201 gives the chapter from column 9 and, when opentype is 0, the offset
                // from column 15; otherwise the record's chapter is used.
                if (chapterIndex < 0 && action == 0) {
                    FavoriteDao favoriteDao = new FavoriteDao();
                    try {
                        favoriteDao.open();
                        cursor = favoriteDao.query(String.valueOf(magazineId), 2);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String key = cursor.getString(0);
                            int chapterIndex = cursor.getInt(9);
                            MagazineKeyParser mkp = new MagazineKeyParser(key);
                            if (mkp.getType() == 201) {
                                this.chapterIndex = chapterIndex;
                                if (getIntent().getIntExtra("opentype", 0) == 0) {
                                    actualOffset = cursor.getInt(15);
                                }
                            } else {
                                this.chapterIndex = magazineRecord.getChapterIndex();
                            }
                        } else {
                            this.chapterIndex = magazineRecord.getChapterIndex();
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        favoriteDao.close();
                    }
                }
            } else {
                // With no record yet, one is inserted with today's date in the app's date format
                // and status 0, and its new id becomes bookId.
                magazineRecord = new MagazineRecord();
                magazineRecord.setName(magazineName);
                magazineRecord.setKey(itemKey);
                magazineRecord.init();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                magazineRecord.setDate(DateFormat.format(getString(R.string.date_format), calendar).toString());
                magazineRecord.setStatus(0);
                this.bookId = MagazineStore.insert(this, magazineRecord);
                if (action == 0) {
                    // With opentype 1, the bookmarks decide: none for this magazine means the list
                    // shows first. Otherwise the favorites give the chapter, and having none also
                    // means the list shows first.
                    if (getIntent().getIntExtra("opentype", 0) == 1) {
                        BookMarkDao bookMarkDao = new BookMarkDao();
                        try {
                            bookMarkDao.open();
                            cursor = bookMarkDao.query(String.valueOf(magazineId));
                            if (cursor == null || cursor.getCount() == 0) {
                                needsInitialLoad = true;
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                            bookMarkDao.close();
                        }
                    } else {
                        FavoriteDao favoriteDao = new FavoriteDao();
                        try {
                            favoriteDao.open();
                            cursor = favoriteDao.query(String.valueOf(magazineId), 2);
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                String key = cursor.getString(0);
                                int chapterIndex = cursor.getInt(9);
                                MagazineKeyParser mkp = new MagazineKeyParser(key);
                                if (mkp.getType() == 201) {
                                    this.chapterIndex = chapterIndex;
                                } else {
                                    this.chapterIndex = magazineRecord.getChapterIndex();
                                }
                            } else {
                                needsInitialLoad = true;
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                            favoriteDao.close();
                        }
                    }

                }
            }
            // A numeric ndaction_chapter_index overrides the chapter. sectOffset and location
            // reset to 0.
            String sectId = getIntent().getStringExtra("ndaction_chapter_index");
            // This runs only inside the bookId == null branch, so a record found through the
            // bookId extra keeps its stored chapter and offsets.
            if (StringChecker.isNumeric(sectId)) {
                chapterIndex = Integer.parseInt(sectId);
                sectOffset = 0;
                location = 0;
            }
        }
        return true;
    }

    @Override
    protected final void onShown() {
        super.onShown();
    }

    /**
     * The chapter is pageIndex * 20 + position, so row 5 on page 2 is chapter 45. Only the first
     * request the loader accepts goes through; a refused request or any later tap shows the
     * waiting view instead.
     */
    @Override
    protected final void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
        super.onItemClick(arg0, arg1, arg2, arg3);
        pageAdapter.setSelectedIndex(arg2);
        pageAdapter.notifyDataSetChanged();
        int targetChapterIndex = pageIndex * 20 + arg2;
        if (chapterRequested || !loader.requestChapter(targetChapterIndex)) {
            showWaiting(true, 0);
        } else {
            chapterRequested = true;
        }
    }

    /**
     * content is a page number counted from 1, so 3 opens page index 2, and text that is not a
     * number opens the last page. The result is clamped to 0 through chapterTotal - 1, pending
     * loader work is dropped, and goToChapter loads the page. Empty text does nothing.
     */
    @Override
    protected final void onJumpTo(String content) {
        super.onJumpTo(content);
        if (!content.equals("")) {
            loader.cancelPending();
            int chapterIndex = 0;
            try {
                chapterIndex = Integer.parseInt(content);
                chapterIndex--;
            } catch (NumberFormatException e) {
                chapterIndex = chapterTotal - 1;
                Logger.warn(e);
            }
            if (chapterIndex <= 0) {
                chapterIndex = 0;
            } else if (chapterIndex >= chapterTotal) {
                chapterIndex = chapterTotal - 1;
            }
            goToChapter(chapterIndex);
        }
    }

    @Override
    protected final void onIdle() {
    }

    /**
     * Called at the end of onCreate. Without a magazine id, the activity closes. A chapter still
     * at -1 starts at 0. The loader gets the chapter, name and source address, then either starts
     * the magazine and shows the list, or fetches the index.
     */
    @Override
    protected final void loadContent() {
        super.loadContent();
        if (!loadBookInfo()) {
            finish();
            hideWaiting();
            return;
        }
        if (chapterIndex == -1) {
            chapterIndex = 0;
        }
        loader.setChapterIndex(chapterIndex);
        loader.setMagazineName(magazineName);
        loader.setPrimevalUrl(getIntent().getStringExtra("key_primeval_url"));
        if (needsInitialLoad) {
            loader.initMagazine(magazineId, 1, 100);
            setDisplayMode(1);
            pageAdapter = new ChapterListAdapter(this);
            listView.setAdapter(pageAdapter);
            showContentView(0);
        } else {
            loader.fetchIndex(magazineId, 100);
        }
    }

    @Override
    protected final boolean onBackKey() {
        finish();
        return true;
    }

    @Override
    protected final void onCloseClick() {
        super.onCloseClick();
        finish();
    }

    /**
     * The previous and next buttons step one list page, wrapping at either end through
     * goToChapter.
     */
    @Override
    protected final void onPrevClick(View arg0) {
        super.onPrevClick(arg0);
        goToChapter(pageIndex - 1);
    }

    @Override
    protected final void onNextClick(View arg0) {
        super.onNextClick(arg0);
        goToChapter(pageIndex + 1);
    }

    @Override
    protected final void onHidden() {
        super.onHidden();
    }

    @Override
    protected final void onPositionSet(int pos) {
        super.onPositionSet(pos);
    }

    /**
     * Statistics arguments from the intent extras, always with type 1, and chapterIndex -1 when
     * that extra is absent.
     */
    @Override
    protected final Bundle createStatArgs() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("bookName", getIntent().getStringExtra("filepath"));
        bundle.putString("bookID", getIntent().getStringExtra("markBookId"));
        bundle.putString("url", getIntent().getStringExtra("key_primeval_url"));
        bundle.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
        bundle.putString("chapterName", getIntent().getStringExtra("chapterName"));
        return bundle;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.ndbtype1_online;
    }

    /**
     * Like createStatArgs, but with neither a file path nor an address the type is 0 and only the
     * booknoteids extra is sent, as the book name.
     */
    @Override
    protected final Bundle createStatArgsFromExtras() {
        Bundle bundle = new Bundle();
        String fileName = getIntent().getStringExtra("filepath");
        String markBookId = getIntent().getStringExtra("markBookId");
        String url = getIntent().getStringExtra("key_primeval_url");
        int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
        String chapterName = getIntent().getStringExtra("chapterName");
        if (TextUtils.isEmpty(fileName) && TextUtils.isEmpty(url)) {
            bundle.putInt("type", 0);
            bundle.putString("bookName", getIntent().getStringExtra("booknoteids"));
        } else {
            bundle.putInt("type", 1);
            bundle.putString("bookName", fileName);
            bundle.putString("bookID", markBookId);
            bundle.putString("url", url);
            bundle.putInt("chapterIndex", chapterIndex);
            bundle.putString("chapterName", chapterName);
        }
        return bundle;
    }

    /**
     * For request 4101 the activity always finishes; on RESULT_OK, the magazine's index file is
     * deleted first when it exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4101) {
            if (RESULT_OK == resultCode) {
                File file = new File(BookFileUtils.resolvePath(loader.getMagazineIndexPath()));
                if (file.exists())
                    file.delete();
            }
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The action extra, 0 when absent, picks the setup. Action 0 is a first open whose chapter
     * loadBookInfo finds; 1 shows the chapter list at chapter_index; 2 and 3 use the reader's
     * orientation and fetch the index for chapter_index. Any other value changes nothing before
     * loadContent runs.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        chapterRequested = false;
        showWaiting(0);
        Intent intent = getIntent();
        this.action = intent.getIntExtra("action", 0);
        switch (action) {
            default:
                break;
            case 0:
                chapterIndex = -1;
                setScreen(0, false);
                setDisplayMode(0);
                break;
            case 1:
                setScreen(0, false);
                chapterIndex = intent.getIntExtra("chapter_index", 0);
                needsInitialLoad = true;
                break;
            case 2:
            case 3:
                setScreen(SettingManager.getInstance().getOrientationMode(), false);
                chapterIndex = intent.getIntExtra("chapter_index", 0);
                needsInitialLoad = false;
                setDisplayMode(0);
                break;
        }
        loadContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSkinChanged(boolean changed) {
        super.onSkinChanged(changed);
    }
}
