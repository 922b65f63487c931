package com.nd.android.pandareader.bookread.ndb.online.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.SimplePaymentEntity;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdDataHelper;

import org.w3c.dom.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an online magazine: its index (chapter names, files, price) and its chapter files. A
 * magazine is an id and a type (1 text chapters, 2 comic, 3 pages); its files live under
 * {@code /download/magazine/<type>_<id>/}: the index in blocks ({@code index_<block>.xml}, kept
 * as fetched) and chapter n as {@code <n>.txt} (text) or {@code <n>.ndb}. The index is fetched
 * from {@code ServerUrls.baseUrl + "Service/MagazineIndex.ashx?mt=4&id=&type=&pi=&ps="}, a page
 * of ps chapters in the Nd*Data envelope: data/{name, chapterCount, price, paymentCode,
 * description} and data/item {name, url, type} per chapter (type: the kind of a page of a page
 * magazine, 0 an ordinary page; 0 when left out).
 * <p>
 * Work runs in the background and reports to this handler: 10000 the chapter names of the page
 * asked for are in (obj: the page index), 10001 the network failed, 10002 a chapter file is ready
 * (obj: the chapter index), 10003 the server answered too slowly; 10004 asks this handler to load
 * the page set with setPageIndex. Names come in pages of 20.
 */
public class ChapterLoadHandler extends Handler {
    public static final int PAGE_SIZE = 20;

    public static final int MSG_LOADED = 10000;
    public static final int MSG_NETWORK_ERROR = 10001;
    public static final int MSG_OPEN = 10002;
    public static final int MSG_SLOW = 10003;
    public static final int MSG_LOAD_PAGE = 10004;

    /** Index entries fetched per request when the caller names none. */
    private static final int DEFAULT_BLOCK = 100;

    private static final String INDEX_URL = ServerUrls.baseUrl + "Service/MagazineIndex.ashx";

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The magazine whose chapter is being read: the one downloadChapter and preload fetch for. */
    private static long currentId;
    private static int currentType;
    private static int currentBlock = DEFAULT_BLOCK;

    private long magazineId;
    private int type = 1;
    private int blockSize = DEFAULT_BLOCK;
    private String magazineName;
    private String primevalUrl;
    private int pageIndex;
    private int chapterIndex;
    private int jumpState;
    private volatile int generation;
    private volatile boolean requesting;

    private final List<String> chapterNames = new ArrayList<String>();
    private int[] chapterTypes = new int[0];
    private int chapterCount;
    private String price;
    private String paymentCode;
    private String description;

    public ChapterLoadHandler() {
        super(Looper.getMainLooper());
    }

    /** One block of the index as the server sends it. */
    static final class IndexData extends BaseNdData {
        private static final long serialVersionUID = 1L;
        String name;
        int chapterCount;
        String price;
        String paymentCode;
        String description;
        final List<String> names = new ArrayList<String>();
        final List<String> urls = new ArrayList<String>();
        final List<Integer> types = new ArrayList<Integer>();

        IndexData(byte[] reply) {
            Element data = parse(reply);
            name = text(data, "name");
            chapterCount = intOf(data, "chapterCount");
            price = text(data, "price");
            paymentCode = text(data, "paymentCode");
            description = text(data, "description");
            for (Element e : children(data, "item")) {
                names.add(text(e, "name"));
                urls.add(text(e, "url"));
                types.add(intOf(e, "type"));
            }
        }
    }

    // --- where the files are

    private static String directory(int type, long id) {
        return "/download/magazine/" + type + "_" + id + "/";
    }

    /** The folder of a magazine's files (deleted when it is bought, so they are fetched again). */
    public static String getChapterFilePath(int type, long magazineId) {
        return directory(type, magazineId);
    }

    private static String indexPath(int type, long id, int block) {
        return directory(type, id) + "index_" + block + ".xml";
    }

    private static String chapterPath(int type, long id, int index) {
        return directory(type, id) + index + (type == 1 ? ".txt" : ".ndb");
    }

    /** The file of chapter index of this magazine (there or not). */
    public String getChapterPath(int index) {
        return chapterPath(type, magazineId, index);
    }

    /** The index block holding the price: deleted after a purchase so it is asked for again. */
    public String getMagazineIndexPath() {
        return indexPath(type, magazineId, 0);
    }

    public String getDestineRelativeDirectory() {
        return directory(type, magazineId);
    }

    // --- what to load

    public void setMagazine(long magazineId, int type) {
        this.magazineId = magazineId;
        this.type = type;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    /** The address the magazine was opened from; it goes with the requests as "from". */
    public void setPrimevalUrl(String primevalUrl) {
        this.primevalUrl = primevalUrl;
    }

    /** The page of 20 names to load (0 is the first). */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** The chapter to open: its page is the one loaded. */
    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
        this.pageIndex = Math.max(0, chapterIndex) / PAGE_SIZE;
    }

    /** The chapter being read: downloadChapter fetches the chapters of this magazine. */
    public void setCurrentChapter(int chapterIndex) {
        this.chapterIndex = chapterIndex;
        synchronized (ChapterLoadHandler.class) {
            currentId = magazineId;
            currentType = type;
            currentBlock = blockSize;
        }
    }

    /** How the reader moves to the chapter opened (-2 forward, -1 backward, else none). */
    public void setStartPage(int jumpState) {
        this.jumpState = jumpState;
    }

    public int getJumpState() {
        return jumpState;
    }

    /** Loads the page of names of the magazine (type) when 10004 arrives. */
    public void requestChapters(long magazineId, int type) {
        setMagazine(magazineId, type);
    }

    /** Loads the names of the page of the chapter set: 10000 follows. */
    public void initMagazine(long magazineId, int type, int blockSize) {
        setMagazine(magazineId, type);
        this.blockSize = blockSize;
        load(false);
    }

    /** Loads the names of the chapter set and that chapter's file: 10000, then 10002. */
    public void fetchIndex(long magazineId, int blockSize) {
        this.magazineId = magazineId;
        this.blockSize = blockSize;
        load(true);
    }

    /** As fetchIndex, for the text magazine of the reader. */
    public void loadChapters(long magazineId, int blockSize) {
        setMagazine(magazineId, 1);
        fetchIndex(magazineId, blockSize);
    }

    /** Forgets the loads asked for so far: their results are not reported. */
    public void cancelPending() {
        generation++;
        requesting = false;
        removeMessages(MSG_LOAD_PAGE);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LOAD_PAGE) {
            load(false);
        }
    }

    /**
     * Fetches the file of chapter index and reports 10002; false while another chapter is being
     * fetched.
     */
    public boolean requestChapter(final int index) {
        if (requesting) {
            return false;
        }
        requesting = true;
        chapterIndex = index;
        final int asked = generation;
        final long id = magazineId;
        final int magazineType = type;
        final int block = blockSize;
        final String from = primevalUrl;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int result = fetchChapter(magazineType, id, block, index, from);
                requesting = false;
                if (asked == generation) {
                    sendMessage(result == MSG_OPEN ? obtainMessage(MSG_OPEN, Integer.valueOf(index)) : obtainMessage(result));
                }
            }
        });
        return true;
    }

    /** Fetches chapter index of the magazine being read, unless it is there. */
    public static void downloadChapter(final int index) {
        final long id;
        final int magazineType;
        final int block;
        synchronized (ChapterLoadHandler.class) {
            id = currentId;
            magazineType = currentType;
            block = currentBlock;
        }
        if (id <= 0 || index < 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetchChapter(magazineType, id, block, index, null);
            }
        });
    }

    private void load(final boolean openChapter) {
        final int asked = generation;
        final long id = magazineId;
        final int magazineType = type;
        final int block = blockSize;
        final int page = pageIndex;
        final int chapter = chapterIndex;
        final String from = primevalUrl;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int first = page * PAGE_SIZE;
                IndexData data = index(magazineType, id, block, first / block, from);
                if (asked != generation) {
                    return;
                }
                if (data == null) {
                    sendEmptyMessage(DownloadManager.isNetworkAvailable() ? MSG_SLOW : MSG_NETWORK_ERROR);
                    return;
                }
                List<String> names = new ArrayList<String>();
                int offset = first % block;
                for (int i = offset; i < data.names.size() && i < offset + PAGE_SIZE; i++) {
                    names.add(data.names.get(i));
                }
                synchronized (ChapterLoadHandler.this) {
                    chapterNames.clear();
                    chapterNames.addAll(names);
                    int start = first / block * block;
                    chapterTypes = new int[start + data.types.size()];
                    for (int i = 0; i < data.types.size(); i++) {
                        chapterTypes[start + i] = data.types.get(i);
                    }
                    chapterCount = data.chapterCount;
                    price = data.price;
                    paymentCode = data.paymentCode;
                    description = data.description;
                    if (data.name != null && magazineName == null) {
                        magazineName = data.name;
                    }
                }
                sendMessage(obtainMessage(MSG_LOADED, Integer.valueOf(page)));
                if (openChapter) {
                    int result = fetchChapter(magazineType, id, block, chapter, from);
                    if (asked == generation) {
                        sendMessage(result == MSG_OPEN ? obtainMessage(MSG_OPEN, Integer.valueOf(chapter)) : obtainMessage(result));
                    }
                }
            }
        });
    }

    /** The index block, from its file or else from the server (then kept); null when neither. */
    private static IndexData index(int type, long id, int block, int blockIndex, String from) {
        File file = new File(BookFileUtils.resolvePath(indexPath(type, id, blockIndex)));
        if (file.isFile()) {
            try {
                IndexData cached = new IndexData(NdDataHelper.readBytes(new FileInputStream(file)));
                if (cached.resultState == 10000) {
                    return cached;
                }
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        StringBuilder url = new StringBuilder(INDEX_URL).append("?mt=4&id=").append(id).append("&type=").append(type)
                .append("&pi=").append(blockIndex + 1).append("&ps=").append(block);
        if (!TextUtils.isEmpty(from)) {
            url.append("&from=").append(encode(from));
        }
        byte[] reply = null;
        try {
            java.io.InputStream in = DownloadManager.getInstance(DownloadType.get).getInputStream(CommonUtils.buildUrl(url.toString()));
            reply = in == null ? null : NdDataHelper.readBytes(in);
        } catch (IOException e) {
            Logger.error(e);
        }
        if (reply == null) {
            return null;
        }
        IndexData data = new IndexData(reply);
        if (data.resultState != 10000) {
            return null;
        }
        BookFileUtils.write(file, reply);
        return data;
    }

    /** Fetches the file of chapter index unless it is there: 10002 when it is, else an error. */
    private static int fetchChapter(int type, long id, int block, int index, String from) {
        if (index < 0) {
            return MSG_NETWORK_ERROR;
        }
        String relative = chapterPath(type, id, index);
        if (BookFileUtils.exists(relative)) {
            return MSG_OPEN;
        }
        IndexData data = index(type, id, block, index / block, from);
        int at = index % block;
        if (data == null || at >= data.urls.size() || TextUtils.isEmpty(data.urls.get(at))) {
            return DownloadManager.isNetworkAvailable() ? MSG_SLOW : MSG_NETWORK_ERROR;
        }
        String path = BookFileUtils.resolvePath(relative, 20971520L);
        if (path == null) {
            return MSG_NETWORK_ERROR;
        }
        new File(path).getParentFile().mkdirs();
        ResultMessage result = DownloadManager.getInstance(DownloadType.get).download(data.urls.get(at), path);
        return result != null && result.getCode() == 0 ? MSG_OPEN : MSG_NETWORK_ERROR;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    // --- what was loaded

    /** The names of the page loaded last. */
    public synchronized List getChapterNames() {
        return new ArrayList<String>(chapterNames);
    }

    /**
     * The kind of each chapter (page) of the index block loaded last, by chapter index; chapters
     * before that block count as 0.
     */
    public synchronized int[] getChapterList() {
        return chapterTypes.clone();
    }

    /** The number of chapters of the magazine. */
    public synchronized int getChapterCount() {
        return chapterCount;
    }

    /** The number of pages of 20 names. */
    public synchronized int getPageCount() {
        return (chapterCount + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    public int getChapterTotal() {
        return getPageCount();
    }

    /** The price of the chapters after the free ones ("" or "0" when there is none). */
    public synchronized String getPrice() {
        return price;
    }

    public synchronized String getPaymentCode() {
        return paymentCode;
    }

    /** The text of the purchase hint. */
    public synchronized String getCodeDes() {
        return description;
    }

    public String getDescription() {
        return getCodeDes();
    }

    /**
     * What buying the magazine is: the magazine (its id and name), the price and payment code,
     * the resource type of its kind (9 text, 10 comic, 7 pages) and the file the first chapter
     * past those the index lists would be saved as; null when it costs nothing.
     */
    public synchronized PaymentEntity getPaymentEntity() {
        if (TextUtils.isEmpty(price) || "0".equals(price)) {
            return null;
        }
        SimplePaymentEntity entity = new SimplePaymentEntity();
        entity.setBookId(String.valueOf(magazineId));
        entity.setTitle(magazineName);
        entity.setPrice(price);
        entity.setPurchaseKey(paymentCode);
        entity.setUrl(primevalUrl);
        entity.setFileName(chapterPath(type, magazineId, chapterCount));
        entity.setResourceType(type == 1 ? 9 : type == 2 ? 10 : 7);
        return entity;
    }
}
