package com.nd.android.pandareaderlib.parser.ndb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.nd.android.pandareaderlib.io.DataReader;
import com.nd.android.pandareaderlib.parser.ndb.index.NdbIndex;
import com.nd.android.pandareaderlib.parser.ndb.item.MagazineRecord;
import com.nd.android.pandareaderlib.parser.ndb.item.PageAction;
import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;
import com.nd.android.pandareaderlib.parser.ndb.item.PageLoader;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * An NDB book (the vendor's own format: text, comic or magazine) and the place in it that a
 * reader is at. Numbers are little-endian; a string is a short byte length then UTF-8.
 * <pre>
 * "NDB1"               magic
 * short  version
 * byte   type          1 text, 2 comic, 3 magazine
 * byte   layout        1 when a magazine is read a whole page at a time
 * string name, string bookId
 * short  n, n strings  the mobile keys of the devices the copy is licensed to
 * short  n, n × (string name, int offset)   chapters: text position or first page
 * short  n, n × int    file offsets of the page records (PageLoader)
 * short  catalogPage   -1 when the book has none
 * </pre>
 * A copy opens only on a device it is licensed to (isAuthorized); there is no other way in.
 */
public final class MobileKeyProvider {
    private static final byte[] MAGIC = {'N', 'D', 'B', '1'};

    private static MobileKeyProvider current;
    private static String deviceKey;

    private final String path;
    private DataReader reader;
    private boolean valid;
    private int version;
    private int type;
    private boolean wholeMode;
    private String name;
    private String bookId;
    private final List<String> licensedKeys = new ArrayList<String>();
    private final List<String> chapterNames = new ArrayList<String>();
    private int[] chapterOffsets = new int[0];
    private int[] pageOffsets = new int[0];
    private int catalogPage = -1;
    private final HashMap<Integer, PageLoader> pages = new HashMap<Integer, PageLoader>();
    private Context context;

    /** The page a reader is at. */
    public int pageIndex;
    /** The object of the page that is open, -1 for the page itself. */
    private int objectIndex = -1;

    private MobileKeyProvider(String path) {
        this.path = path;
    }

    /** Opens the book at path; a file that is no NDB book gives a document that is not valid. */
    public static MobileKeyProvider open(String path) {
        MobileKeyProvider book = new MobileKeyProvider(path);
        try {
            book.read();
            book.valid = true;
        } catch (IOException | RuntimeException e) {
            book.valid = false;
            if (book.reader != null) {
                try {
                    book.reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        synchronized (MobileKeyProvider.class) {
            current = book;
        }
        return book;
    }

    /** The book opened last, whose records load their content from it; null before any. */
    public static synchronized MobileKeyProvider getInstance() {
        return current;
    }

    /** Forgets the book opened last. */
    public static synchronized void init() {
        current = null;
    }

    /**
     * The device's key, the same on every call: the MD5 of the device id, as 32 upper-case hex
     * digits. Server requests are signed with it, and book copies are licensed to it.
     */
    public static synchronized String getMobileKey(Context context) {
        if (deviceKey == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest((id == null ? "" : id).getBytes("UTF-8"));
                StringBuilder hex = new StringBuilder(32);
                for (byte b : digest) {
                    hex.append(String.format(Locale.ENGLISH, "%02X", b & 0xFF));
                }
                deviceKey = hex.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return deviceKey;
    }

    private void read() throws IOException {
        reader = new DataReader(new File(path));
        byte[] magic = new byte[4];
        reader.read(magic);
        for (int i = 0; i < MAGIC.length; i++) {
            if (magic[i] != MAGIC[i]) {
                throw new IOException("no NDB book: " + path);
            }
        }
        version = reader.readShort();
        type = reader.readByte();
        wholeMode = reader.readByte() == 1;
        name = readString();
        bookId = readString();
        int keys = reader.readShort();
        for (int i = 0; i < keys; i++) {
            licensedKeys.add(readString());
        }
        int chapters = reader.readShort();
        chapterOffsets = new int[Math.max(0, chapters)];
        for (int i = 0; i < chapters; i++) {
            chapterNames.add(readString());
            chapterOffsets[i] = reader.readInt();
        }
        int pageCount = reader.readShort();
        pageOffsets = new int[Math.max(0, pageCount)];
        for (int i = 0; i < pageCount; i++) {
            pageOffsets[i] = reader.readInt();
        }
        catalogPage = reader.readShort();
    }

    private String readString() throws IOException {
        int length = reader.readShort();
        byte[] bytes = new byte[Math.max(0, length)];
        reader.read(bytes);
        return new String(bytes, "UTF-8");
    }

    public boolean isValid() {
        return valid;
    }

    /** True only when this copy is licensed to the device. */
    public boolean isAuthorized(Context context) {
        return valid && licensedKeys.contains(getMobileKey(context));
    }

    /** 1 text, 2 comic, 3 magazine. */
    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getBookId() {
        return bookId;
    }

    /** The id the library (MagazineStore) keeps this book under. */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public DataReader getReader() {
        return reader;
    }

    public List<String> getChapterNames() {
        return chapterNames;
    }

    public int[] getChapterOffsets() {
        return chapterOffsets;
    }

    /** The chapters of a text book and where each starts in the text. */
    public NdbIndex getIndex() {
        long[] offsets = new long[chapterOffsets.length];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = chapterOffsets[i];
        }
        return new NdbIndex(new ArrayList<String>(chapterNames), offsets);
    }

    /** The library record of this book, dated now in the given date format. */
    public MagazineRecord createRecord(String dateFormat) {
        MagazineRecord record = new MagazineRecord();
        record.init();
        record.setName(name);
        record.setKey(path);
        record.setDate(DateFormat.format(dateFormat, Calendar.getInstance()).toString());
        return record;
    }

    public int getPageCount() {
        return pageOffsets.length;
    }

    public boolean isWholeMode() {
        return wholeMode;
    }

    /** Page index of the book's table of contents, -1 when it has none. */
    public int getCatalogPage() {
        return catalogPage;
    }

    /** True once the book's tables are read. */
    public boolean isReady() {
        return valid;
    }

    /** The page at index (read on first use), null outside the book or when it cannot be read. */
    public synchronized PageLoader getPage(int index) {
        if (!valid || index < 0 || index >= pageOffsets.length) {
            return null;
        }
        PageLoader page = pages.get(index);
        if (page == null) {
            try {
                reader.seek(pageOffsets[index]);
                page = new PageLoader();
                page.parse(reader, version, true);
                pages.put(index, page);
            } catch (IOException e) {
                return null;
            }
        }
        return page;
    }

    /** True while the next page exists but has not been read yet. */
    public synchronized boolean isNextPending() {
        return hasNextPage() && !pages.containsKey(pageIndex + 1);
    }

    public synchronized boolean isPreviousPending() {
        return hasPreviousPage() && !pages.containsKey(pageIndex - 1);
    }

    public PageLoader getCurrentPage() {
        return getPage(pageIndex);
    }

    public String getPageLabel(int index) {
        PageLoader page = getPage(index);
        return page == null ? null : page.getLabel();
    }

    public String getPageTitle() {
        PageLoader page = getCurrentPage();
        return page == null ? null : page.getTitle();
    }

    /** The first hot spot of the page at index, null when it has none. */
    public PageAction getPageAction(int index) {
        PageLoader page = getPage(index);
        return page == null || page.getActions().isEmpty() ? null : page.getActions().get(0);
    }

    /** Goes to the page at index, with none of its objects open. */
    public void setPage(int index) {
        if (index < 0 || index >= pageOffsets.length) {
            throw new IndexOutOfBoundsException("page " + index + " of " + pageOffsets.length);
        }
        pageIndex = index;
        objectIndex = -1;
    }

    public boolean hasNextPage() {
        return pageIndex + 1 < pageOffsets.length;
    }

    public boolean hasPreviousPage() {
        return pageIndex > 0;
    }

    public boolean moveToNextPage() {
        if (!hasNextPage()) {
            return false;
        }
        setPage(pageIndex + 1);
        return true;
    }

    public boolean moveToPreviousPage() {
        if (!hasPreviousPage()) {
            return false;
        }
        setPage(pageIndex - 1);
        return true;
    }

    private int objectCount() {
        PageLoader page = getCurrentPage();
        return page == null ? 0 : page.getObjects().size();
    }

    /** The open object of the current page, the page itself when none is open. */
    public PageContent getCurrentObject() {
        PageLoader page = getCurrentPage();
        if (page == null || objectIndex < 0 || objectIndex >= page.getObjects().size()) {
            return page;
        }
        return page.getObjects().get(objectIndex);
    }

    public boolean hasNextObject() {
        return objectIndex + 1 < objectCount();
    }

    public boolean hasPreviousObject() {
        return objectIndex > 0;
    }

    public boolean nextObject() {
        if (!hasNextObject()) {
            return false;
        }
        objectIndex++;
        return true;
    }

    public boolean previousObject() {
        if (!hasPreviousObject()) {
            return false;
        }
        objectIndex--;
        return true;
    }

    /** Closes the open object; the page itself is shown. */
    public void resetObjects() {
        objectIndex = -1;
    }

    /**
     * What a hot spot leads to: a page (type 2) or an object of the current page, which becomes
     * the open object. Null when it leads nowhere in this book.
     */
    public PageContent resolve(PageAction action) {
        if (action == null) {
            return null;
        }
        if (action.type == PageAction.TYPE_PAGE) {
            return getPage(action.targetPage);
        }
        PageLoader page = getCurrentPage();
        if (page == null || action.targetObject < 0 || action.targetObject >= page.getObjects().size()) {
            return null;
        }
        objectIndex = action.targetObject;
        return page.getObjects().get(objectIndex);
    }

    /** Where the thumbnail of the current page was left: the open object's index, -1 none. */
    public int getThumbState() {
        return objectIndex;
    }

    /** The page pictures scaled to width x height; null for a page without one. */
    public Drawable[] createThumbnails(int width, int height) {
        Drawable[] thumbnails = new Drawable[pageOffsets.length];
        for (int i = 0; i < thumbnails.length; i++) {
            PageLoader page = getPage(i);
            Drawable image = page == null ? null : page.getDrawable();
            if (image != null) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                image.setBounds(0, 0, width, height);
                image.draw(new Canvas(bitmap));
                thumbnails[i] = context != null ? new BitmapDrawable(context.getResources(), bitmap)
                        : new BitmapDrawable(bitmap);
            }
        }
        return thumbnails;
    }
}
