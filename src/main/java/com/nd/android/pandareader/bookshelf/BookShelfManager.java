/*
 * Keeps the bookshelf's per-path state, time and title in static in-memory tables backed by a book
 * database, and scans the internal and external book folders to fill both. A folder scan gathers
 * paths through the display filter, stamps them all with one time and writes them in a single
 * transaction; single files reached later are inserted as NEW. The methods that reset one entry
 * write the database first, then the caches through setState, then tell the listener through
 * notifyChanged. Lookups try the caches first and fall back to the database, copying any hit back
 * into a cache.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.info.BookInfo;
import com.nd.android.pandareader.bookread.info.BookInfoLoader;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public final class BookShelfManager {

    /**
     * Receives onItemChanged with a file or folder path; when null, notifyChanged does nothing.
     */
    private static BookShelfListener listener;
    /**
     * Maps absolute path to its Long time, mirroring the record timestamp; a missing key makes
     * getCachedTime fall back to the database.
     */
    private static Hashtable timestamps = new Hashtable();
    /**
     * Maps path to ItemState; refresh rebuilds it from the database, and checkAndScan treats any
     * key here as already known.
     */
    private static Hashtable states = new Hashtable();
    /**
     * Shared with BookScanTask, which synchronizes on this instance around its insert.
     */
    static BookDatabase dbHelper = new BookDatabase();
    /**
     * Path-to-title cache filled by createRecord, refresh and getTitle; refresh adds to it but
     * never clears it.
     */
    static HashMap titles = new HashMap();
    /**
     * Built lazily by getDisplayFilter and read only through that method.
     */
    private static FileFilter displayFilter;

    private static final int INIT_UNKNOWN = -1;
    private static final int INIT_COMPLETE = 1;
    /**
     * Stays -1 until needsFirstScan reads the saved preference, and becomes 1 once scanFolders
     * finds its first folder.
     */
    private static int initFlag = INIT_UNKNOWN;
    /**
     * Mirrors states, but only for paths BookInfoLoader reports as supported; clearReadStates
     * empties it without touching states.
     */
    private static Hashtable readStates = new Hashtable();

    public static FileFilter dirFilter = new ExcludedDirFilter();
    public static FileFilter fileFilter = new BookFileFilter();

    /**
     * Returns the cached or stored time; a path with neither is inserted on the spot as a NEW
     * record stamped now, so this lookup can write to the database.
     */
    public static long getTimestamp(File file) {
        String path = file.getAbsolutePath();
        long ts = getCachedTime(path);
        if (ts == 0) {
            insertRecord(file.getAbsolutePath());
            ts = getCachedTime(path);
        }
        return ts;
    }

    public static String getTitle(String path) {
        String title = "";
        if (titles != null) {
            if (!titles.containsKey(path)) {
                // Only uncached paths ending in ndl, in any case, are looked up in the database;
                // any other uncached path yields null, and the empty string comes back only when
                // titles is null.
                String suffix = path.toLowerCase();
                if (suffix.endsWith("ndl")) {
                    BookRecord record = dbHelper.findRecord(path);
                    if (record != null) {
                        titles.put(path, record.title);
                    }
                }
            }
            title = (String) titles.get(path);
        }
        return title;
    }

    /**
     * Clears states and timestamps and reloads both from every database record, so anything cached
     * but not stored is dropped; titles keeps old entries and gains non-empty stored ones.
     */
    public static void refresh() {
        if (states == null) {
            states = new Hashtable();
        } else {
            states.clear();
        }
        if (timestamps == null) {
            timestamps = new Hashtable();
        } else {
            timestamps.clear();
        }
        ArrayList records = dbHelper.getAllRecords();
        if (records != null && !records.isEmpty()) {
            Iterator iterator = records.iterator();
            while (iterator.hasNext()) {
                BookRecord record = (BookRecord) iterator.next();
                // setState also copies the state into readStates for supported paths.
                setState(record.path, record.state);
                timestamps.put(record.path, record.timestamp);
                if (record != null && !TextUtils.isEmpty(record.title)) {
                    titles.put(record.path, record.title);
                }
            }
        }
    }

    /**
     * A scanLevel of 0 does nothing; 1 records directories and files, any other value only
     * directories, as collectFiles decides.
     */
    public static void scanFolders(int scanLevel) {
        if (0 != scanLevel) {
            refresh();
            String str = BookFileUtils.getRootPath();
            if (!TextUtils.isEmpty(str)) {
                boolean isMainPath = false;
                String curFolderPath = "";
                // When the root is the internal path, the internal folder is scanned and then the
                // external one too; otherwise only the external folder is scanned.
                if (str.equals(BookFileUtils.getInternalPath())) {
                    curFolderPath = BookFileUtils.getInternalPath();
                    isMainPath = true;
                } else {
                    curFolderPath = BookFileUtils.getExternalPath();
                }
                File curFolder = new File(curFolderPath);
                if (curFolder.exists()) {
                    insertFiles(curFolder.listFiles(getDisplayFilter()), scanLevel);
                    // The init flag is set and saved only when this first folder exists, so a
                    // missing folder keeps needsFirstScan returning true.
                    initFlag = INIT_COMPLETE;
                    SharedPreferences pSharedPreferences = ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING",
                            Context.MODE_PRIVATE);
                    Editor edit = pSharedPreferences.edit().putInt("bookshelf_item_init", INIT_COMPLETE);
                    edit.commit();
                }
                // The external folder is scanned as well when the root is the internal one
                if (isMainPath) {
                    curFolderPath = BookFileUtils.getExternalPath();
                    File sdFolder = new File(curFolderPath);
                    if (sdFolder.exists()) {
                        insertFiles(sdFolder.listFiles(getDisplayFilter()),
                                scanLevel);
                    }
                }
            }
        }
    }

    public static void setListener(BookShelfListener listener) {
        BookShelfManager.listener = listener;
    }

    /**
     * Sets a default book's state to NONE on the passed object only; the database and the caches
     * are left as they are.
     */
    public static void clearDefaultBookState(BookRecord newRecord) {
        if (newRecord != null && !TextUtils.isEmpty(newRecord.path) && isDefaultBook(new File(newRecord.path))) {
            newRecord.state = ItemState.NONE;
        }
    }

    /**
     * Walks the tree recursively, stopping at anything the config does not classify as NeedDisplay
     * or whose path already has a cached time, so a known folder is not descended into; each new
     * file becomes a NEW record via insertRecord.
     */
    public static void scanFiles(File file, FilterConfig filterConfig) {
        if (file.exists() && DisplayResult.NeedDisplay == filterConfig.classify(file)
                && timestamps.get(file.getAbsolutePath()) == null) {
            if (file.isFile()) {
                insertRecord(file.getAbsolutePath());
            } else {
                File[] files = file.listFiles();
                // listFiles returns null for an unreadable folder, which the loop guard treats as
                // empty.
                for (int i = 0; files != null && i < files.length; i++) {
                    scanFiles(files[i], filterConfig);
                }
            }
        }
    }

    /**
     * Adds a directory, or a file only when scanLevel is 1, to hs_files and caches it as NONE with
     * the shared timestamp; nothing reaches the database until insertBatch. Children come through
     * the display filter, so excluded ones are neither cached nor descended into.
     */
    private static void collectFiles(File file, HashSet hs_files, int scanLevel, long timestamp) {
        if (file != null && file.exists() && (file.isDirectory() || file.isFile() && 1 == scanLevel)) {
            String path = file.getAbsolutePath();
            hs_files.add(path);
            setState(path, ItemState.NONE);
            timestamps.put(path, timestamp);
            if (file.isDirectory()) {
                File[] childs = file.listFiles(getDisplayFilter());
                if (childs != null) {
                    for (int i = 0; i < childs.length; i++) {
                        collectFiles(childs[i], hs_files, scanLevel, timestamp);
                    }
                }
            }
        }
    }

    /**
     * Empty paths and null states are ignored.
     */
    private static void setState(String path, ItemState state) {
        if (!TextUtils.isEmpty(path) && state != null) {
            states.put(path, state);
            if (BookInfoLoader.isSupported(path)) {
                readStates.put(path, state);
            }
        }
    }

    /**
     * An empty packageName does nothing. Books are added as NONE, then every record of the package
     * is read back to refresh the time and state caches, and the listener is told once, with the
     * parent folder path.
     */
    public static void addBooksFromFolder(String parentFolderPath, String packageName) {
        final ItemState state = ItemState.NONE;

        if (!TextUtils.isEmpty(packageName)) {
            dbHelper.addPackageBooks(parentFolderPath, packageName, state);
            ArrayList records = dbHelper.getRecordsByPackage(packageName);
            if (records != null && !records.isEmpty()) {
                Iterator iterator = records.iterator();
                while (iterator.hasNext()) {
                    BookRecord record = (BookRecord) iterator.next();
                    if (record != null) {
                        timestamps.put(record.path, record.timestamp);
                        states.put(record.path, record.state);
                        // Only records whose title equals the package name, ignoring case, and
                        // whose format is supported enter readStates.
                        if (record.title.equalsIgnoreCase(packageName) && BookInfoLoader.isSupported(record.path)) {
                            readStates.put(record.path, record.state);
                        }
                    }
                }
            }
            notifyChanged(parentFolderPath);
        }
    }

    /**
     * Applies synced items in one transaction: each relative path is resolved, its time is taken
     * from the cache or else from the database through the same connection, and the item is
     * removed when action is 1, otherwise stored, cached and announced.
     */
    public static void applyChanges(ArrayList syncItems, BookShelfListener manager) {
        if (syncItems != null && !syncItems.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();

                Iterator iterator = syncItems.iterator();

                while (iterator.hasNext()) {
                    ScanItem item = (ScanItem) iterator.next();
                    if (item != null) {
                        String path = BookFileUtils.resolvePath(item.relativePath);
                        long time = 0L;
                        if (!TextUtils.isEmpty(path)) {
                            Long ts = (Long) timestamps.get(path);
                            if (ts != null) {
                                time = ts.longValue();
                            } else {
                                BookRecord record = dbHelper.queryRecord(path, db);
                                if (record != null) {
                                    time = record.timestamp;
                                    timestamps.put(path, time);
                                }
                            }
                        }
                        // Keep the newer of the stored and the reported time
                        if (manager != null) {
                            // Example: a stored time of 1000 and a listener time of 1500 give
                            // 1500, while 900 keeps 1000; an unresolved path starts from 0.
                            long localTimestamp = manager.getTimestamp(item.bookId);
                            if (localTimestamp > time) {
                                time = localTimestamp;
                            }
                        }
                        BookRecord record = createRecord(path, time, item.state);
                        // A removal deletes only the database row; createRecord above has still
                        // run, and the caches keep the path.
                        if (item.action == 1) {
                            dbHelper.removeRecord(db, path);
                        } else {
                            dbHelper.insertOrUpdate(db, record);
                            setState(record.path, record.state);
                            notifyChanged(path);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // An exception ends the loop before setTransactionSuccessful, so endTransaction
                // rolls back every row changed in this call, while cache updates already made
                // stay.
                Logger.error(e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }

                dbHelper.closeDatabase(db);
            }
        }
    }

    /**
     * Inserts records for the given paths within one transaction.
     */
    private static void insertBatch(HashSet hs_files, long timestamp) {
        // All paths share the one timestamp that collectFiles already cached; any exception rolls
        // back the whole batch.
        if (hs_files != null && !hs_files.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                Iterator iterator = hs_files.iterator();
                while (iterator.hasNext()) {
                    String path = (String) iterator.next();
                    BookRecord record = createRecord(path, timestamp, ItemState.NONE);
                    dbHelper.batchInsert(db, record);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
                dbHelper.closeDatabase(db);
            }
        }
    }

    private static void insertFiles(File[] files, int scanLevel) {
        if (files != null && files.length > 0) {
            // One timestamp serves the whole call, and the HashSet drops paths reached twice.
            long timestamp = System.currentTimeMillis();
            HashSet pathsSet = new HashSet();
            for (int i = 0; i < files.length; i++) {
                collectFiles(files[i], pathsSet, scanLevel, timestamp);
            }
            insertBatch(pathsSet, timestamp);
        }
    }

    /**
     * Returns true only for an existing path that is cached as NEW, or is uncached while every is
     * true; in that second case the record is written on a background thread while the cache is
     * set to NEW at once.
     */
    public static boolean checkAndScan(String path, boolean every) {
        boolean ready = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                boolean needScan = false;
                ready = true;
                if (states.containsKey(path)) {
                    needScan = states.get(path) == ItemState.NEW;
                    if (!needScan) {
                        ready = false;
                    }
                } else if (every) {
                    long timeStamp = System.currentTimeMillis();
                    // The thread may store NONE when the display filter rejects the file, while
                    // the cache keeps NEW until refresh. With every false, an uncached existing
                    // path returns false and nothing starts.
                    new Thread(new BookScanTask(path, timeStamp, file)).start();
                    setState(path, ItemState.NEW);
                    timestamps.put(path, timeStamp);
                } else {
                    ready = false;
                }
            }
        }
        return ready;
    }

    /**
     * The title, and its titles entry, is set only when the format is supported and its info
     * loads; label is left null.
     */
    static BookRecord createRecord(String path, long timestamp, ItemState st) {
        BookRecord record = new BookRecord(path);
        record.timestamp = timestamp;
        record.state = st;
        if (BookInfoLoader.isSupported(record.path)) {
            BookInfo bookInfo = BookInfoLoader.load(record.path);
            if (bookInfo != null) {
                record.title = bookInfo.getName();
                titles.put(record.path, record.title);
            }
        }
        return record;
    }

    /**
     * Unlike clearFileState and resetState, this writes NONE and notifies even when the entry is
     * already NONE.
     */
    public static void resetFile(File file) {
        if (file != null) {
            String path = file.getAbsolutePath();
            dbHelper.updateState(path, ItemState.NONE);
            setState(path, ItemState.NONE);
            notifyChanged(path);
        }
    }

    public static final void removeTitle(String source) {
        titles.remove(source);
    }

    /**
     * Records come keyed by their old path; a path starting with oldPrefix has it replaced, e.g.
     * old /a/b and new /c turn /a/b/x.txt into /c/x.txt, and the row is updated by the old key.
     */
    public static void renamePathPrefix(String oldPrefix, String newPrefix) {
        HashMap records = dbHelper.getRecordsByPrefix(oldPrefix);
        if (records != null && !records.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                Iterator iterator = records.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (entry != null) {
                        String key = (String) entry.getKey();
                        BookRecord value = (BookRecord) entry.getValue();
                        if (value != null && !TextUtils.isEmpty(value.path)) {
                            value.path = value.path.startsWith(oldPrefix) ? newPrefix + value.path.substring(oldPrefix.length()) : value.path;
                            dbHelper.updateRecord(db, key, value);
                            // The old key's state is dropped and the new path cached with its
                            // state and time; these cache changes happen before the commit and are
                            // not undone on rollback.
                            if (states != null) {
                                states.remove(key);
                                setState(value.path, value.state);
                                timestamps.put(value.path, value.timestamp);
                            }
                        }
                    }

                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }

                dbHelper.closeDatabase(db);
            }
        }
    }

    public static final boolean needsFirstScan() {
        if (initFlag == INIT_UNKNOWN) {
            SharedPreferences pSharedPreferences = ApplicationInit.appContext.getSharedPreferences(
                    "SYSTEM_SETTING", Context.MODE_PRIVATE);
            // The preference defaults to 0, which matches neither constant: without a saved value
            // this returns true and, as 0 is no longer -1, the preference is not read again in
            // this process.
            initFlag = pSharedPreferences.getInt("bookshelf_item_init", 0);
        }
        return (initFlag != INIT_COMPLETE);
    }

    public static void clearReadStates() {
        readStates.clear();
    }

    public static void clearFileState(File file) {
        if (file != null) {
            String path = file.getAbsolutePath();
            ItemState stat = (ItemState) states.get(path);
            // A path missing from states reads as null, which is not NONE, so it is still written.
            if (stat != ItemState.NONE) {
                dbHelper.updateState(file.getAbsolutePath(), ItemState.NONE);
                setState(path, ItemState.NONE);
                notifyChanged(path);
            }
        }
    }

    /**
     * Writes synchronously on the calling thread, then caches NEW and the time; unlike the reset
     * methods it does not notify the listener.
     */
    public static void insertRecord(String path) {
        long timestamp = System.currentTimeMillis();
        Logger.error("insert begin " + System.currentTimeMillis());
        dbHelper.insert(createRecord(path, timestamp, ItemState.NEW));
        Logger.error("insert end  " + System.currentTimeMillis());
        setState(path, ItemState.NEW);
        timestamps.put(path, timestamp);
    }

    public static FileFilter getDisplayFilter() {
        if (displayFilter == null) {
            // Double-checked locking on BookShelfLock.class builds the filter once from three
            // resource string arrays.
            synchronized (BookShelfLock.class) {
                if (displayFilter == null) {
                    Resources res = ApplicationInit.appContext.getResources();
                    String[] excludePaths = res.getStringArray(R.array.bookShelfFilter);
                    String[] excludePackages = res.getStringArray(R.array.bookShelfIncludeFolder);
                    String[] includePublishTypes = res.getStringArray(R.array.list_file);
                    FilterConfig config = new FilterConfig(excludePaths, excludePackages, includePublishTypes);
                    displayFilter = new DisplayFilter(config);
                }
            }
        }
        return displayFilter;
    }

    private static boolean isDefaultBook(File fileLoad) {
        // A default book lies directly in the root folder, compared ignoring case, and its
        // lowercased name equals an entry of default_books_name as stored.
        if (fileLoad != null && fileLoad.getParentFile().getAbsolutePath().toLowerCase().equals(BookFileUtils.getRootPath().toLowerCase())) {
            String[] array =
                    ApplicationInit.appContext.getResources().getStringArray(R.array.default_books_name);
            for (int i = 0; i < array.length; i++) {
                if (fileLoad.getName().toLowerCase().equals(array[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On a database hit only states is filled; timestamps and readStates stay as they were.
     */
    public static boolean isCached(String path) {
        boolean cached = states.containsKey(path);
        if (!cached) {
            BookRecord record = dbHelper.findRecord(path);
            if (record != null) {
                cached = true;
                states.put(path, record.state);
            }
        }
        return cached;
    }

    public static void resetState(String chidrenPath) {
        if (!TextUtils.isEmpty(chidrenPath)) {
            ItemState nst = (ItemState) states.get(chidrenPath);
            // Skips the write when the cached state is already NONE; an uncached path reads as
            // null and is written.
            if (nst != ItemState.NONE) {
                dbHelper.updateState(chidrenPath, ItemState.NONE);
                setState(chidrenPath, ItemState.NONE);
                notifyChanged(chidrenPath);
            }
        }
    }

    /**
     * Keeps an order of the shelf for the time sort (FileTimeComparator, newest first): the files
     * get times one millisecond apart in that order, stored with their records.
     */
    public static void keepOrder(java.util.List files, boolean oldestFirst) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < files.size(); i++) {
            String path = ((File) files.get(i)).getAbsolutePath();
            // Example with three files and now 1000: oldestFirst gives 997, 998, 999, so the last
            // file sorts first; otherwise 1000, 999, 998 keeps the given order.
            long time = oldestFirst ? now - files.size() + i : now - i;
            dbHelper.updateTimestamp(path, time);
            timestamps.put(path, time);
        }
    }

    /**
     * Drops the path from the state and time caches and deletes its record; its titles entry stays
     * until removeTitle.
     */
    public static void forgetPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            states.remove(path);
            readStates.remove(path);
            timestamps.remove(path);
            dbHelper.deleteRecord(path);
        }
    }

    /**
     * Returns 0 for an empty or unknown path, which getTimestamp reads as not yet stored; a
     * database hit is copied into the cache.
     */
    private static long getCachedTime(String path) {
        if (!TextUtils.isEmpty(path)) {
            Long ts = (Long) timestamps.get(path);
            if (ts != null) {
                return ts.longValue();
            } else {
                BookRecord record = dbHelper.findRecord(path);
                if (record != null) {
                    long time = record.timestamp;
                    timestamps.put(path, time);
                    return time;
                }
            }
        }
        return 0;
    }

    private static void notifyChanged(String path) {
        if (listener != null) {
            listener.onItemChanged(path);
        }
    }
}
