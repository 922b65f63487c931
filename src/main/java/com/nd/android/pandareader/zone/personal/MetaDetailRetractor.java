package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdPersonalData;
import com.nd.netprotocol.NdResultData;

import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Fetches the data of the user-centre pages. Every request is a GET of
 * {@code ServerUrls.baseUrl + "Service/UserCenter.ashx?mt=4&code=<request code>"}, plus
 * {@code &meta=<entry meta>} when a page entry is set, plus the request's parameters, with the
 * client's common parameters (CommonUtils.buildUrl); every reply is in the Nd*Data envelope.
 * <pre>
 * 1002 account (NdAccoundData)           1003 favourites: resType, pi, ps (NdFavoriteData)
 * 1004 payments: pi, ps (NdPaymentData)  1005 book top: pi, ps (NdBookTopData)
 * 1006 my tickets (NdMyTicketData)       1007 monthly tickets: pi, ps (NdMonthTicketData)
 * 1008 urge info (NdMyUrgeInfoData)      1009, 1010 urge updates: pi, ps (NdUrgeUpdateData)
 * 1012 orders: pi, ps (NdLeyinOrderData) 1013 messages: pi, ps (NdMessageData)
 * 1014 one conversation: autoid, sendid, nickname, pi, ps (NdMessageData)
 * -1   the page of a template entry (meta names it)
 * 2002 rename: nickname      2003 send: recid, nickname, content      2004 mark read: sendid, recid
 * 2005 exchange urges: urge  3001 delete a message: autoid, sendid, recid
 * 3002 delete a conversation: autoid, sendid, recid                  3003 delete all messages
 * 3004 delete a favourite: bookid, resType                           3005 clear favourites: resType
 * </pre>
 * (the operations 2002 to 3005 answer NdResultData). A page pull runs in the background and its
 * answer reaches the listener on the main thread: onPulled with the request code, the data and the
 * flag given with the pull, or onError with ERROR_NETWORK when no reply came. A successful page
 * (resultState 10000) is kept as its cache file (PersonalHelper.getNdDataPath), which is overdue
 * after CACHE_EXPIRY; an operation that succeeded drops the caches of the pages it changed.
 * <p>
 * The retractor also keeps what the user did to messages before the server shows it: messages
 * deleted (flag 2) or read (flag 4) and messages being sent (flag 1), so that the lists can hide or
 * show them meanwhile.
 */
public class MetaDetailRetractor {

    public static final String SERVICE = ServerUrls.baseUrl + "Service/UserCenter.ashx";

    /** No reply, or one that is not the expected data. */
    public static final int ERROR_NETWORK = -100;

    /** The request lacks what it needs. */
    public static final int ERROR_ARGS = -104;

    /** A page's cache file is overdue this long after it was written. */
    public static final long CACHE_EXPIRY = 30L * 60L * 1000L;

    /**
     * What a listener that takes a tag of any kind hears (OnRetractListener.onPulled(int,
     * BaseNdData, Object)): a page pulled or read from the cache, or neither.
     */
    public static final int TASK_ID_PULL_SUCCESS = 0;
    public static final int TASK_ID_PULL_FAILURE = 1;
    public static final int TASK_ID_CACHE_SUCCESS = 2;
    public static final int TASK_ID_CACHE_FAILURE = 3;

    static final String ID_SENDED = "__msg_sended";

    static final String ID_WAITTING_SEND = "__msg_waitting_send";

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** A message the user deleted, read or is sending, with when that happened. */
    private static final class Record {
        final NdMessageData.Entry entry;
        final long time;

        Record(NdMessageData.Entry entry, long time) {
            this.entry = entry;
            this.time = time;
        }
    }

    private static final List<Record> messages = new ArrayList<Record>();

    private Class<? extends BaseNdData> dataClass;
    private int requestCode;
    private OnRetractListener listener;
    private NdPersonalData.Entry metadata;
    private final List<Future<?>> futures = new ArrayList<Future<?>>();
    private int generation;

    protected MetaDetailRetractor(Class<? extends BaseNdData> dataClass, int requestCode) {
        this.dataClass = dataClass;
        this.requestCode = requestCode;
    }

    /** A retractor of the data class for requestCode, or null without a class. */
    public static MetaDetailRetractor createRetractor(Class<? extends BaseNdData> dataClass, int requestCode) {
        return dataClass == null ? null : new MetaDetailRetractor(dataClass, requestCode);
    }

    /** The page entry whose data is fetched (its meta goes with every request). */
    public void setMetadata(NdPersonalData.Entry metadata) {
        this.metadata = metadata;
    }

    public void setOnRetractListener(OnRetractListener listener) {
        this.listener = listener;
    }

    /** Switches to another request; pulls already made keep their own. */
    public void reset(Class<? extends BaseNdData> dataClass, int requestCode, OnRetractListener listener) {
        this.dataClass = dataClass;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    /** The cached data of the request with values, or null. */
    public BaseNdData getCacheData(ContentValues values) {
        File file = new File(PersonalHelper.getNdDataPath(requestCode, values));
        if (!file.isFile()) {
            return null;
        }
        try {
            byte[] reply = NdDataHelper.readBytes(new FileInputStream(file));
            BaseNdData data = parse(dataClass, reply);
            return data != null && data.resultState == 10000 ? data : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Keeps data as the cached page of the request with values; listener (if any) hears how it went. */
    public void cacheData(BaseNdData data, ContentValues values, OnRetractListener listener) {
        boolean cached = data != null && data.getReply() != null;
        if (cached) {
            BookFileUtils.write(new File(PersonalHelper.getNdDataPath(requestCode, values)), data.getReply());
        }
        if (listener != null) {
            listener.onPulled(cached ? TASK_ID_CACHE_SUCCESS : TASK_ID_CACHE_FAILURE, data, (Object) values);
        }
    }

    /** Whether the cache of the request with values is missing or older than CACHE_EXPIRY. */
    public boolean isOverdue(ContentValues values) {
        File file = new File(PersonalHelper.getNdDataPath(requestCode, values));
        return !file.isFile() || System.currentTimeMillis() - file.lastModified() > CACHE_EXPIRY;
    }

    public Future pullNdData(ContentValues values) {
        return pull(values, null, listener);
    }

    /** A pull whose answer carries flag. */
    public Future pullNdData(ContentValues values, OnRetractListener.PullFlag flag) {
        return pull(values, flag, listener);
    }

    /** A pull answered to listener instead of the retractor's listener. */
    public Future pullNdData(ContentValues values, OnRetractListener listener) {
        return pull(values, null, listener);
    }

    private synchronized Future pull(final ContentValues values, final OnRetractListener.PullFlag flag,
            final OnRetractListener target) {
        final Class<? extends BaseNdData> cls = dataClass;
        final int code = requestCode;
        final String url = buildUrl(code, metadata, values);
        final String cachePath = PersonalHelper.getNdDataPath(code, values);
        final int pullGeneration = generation;
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                byte[] reply = request(url);
                final BaseNdData data = reply == null ? null : parse(cls, reply);
                if (data != null && data.resultState == 10000) {
                    BookFileUtils.write(new File(cachePath), reply);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (MetaDetailRetractor.this) {
                            if (pullGeneration != generation) {
                                return;
                            }
                        }
                        if (target == null) {
                            return;
                        }
                        if (data == null) {
                            target.onError(code, ERROR_NETWORK, flag);
                        } else {
                            target.onPulled(code, data, flag);
                        }
                    }
                });
            }
        });
        futures.add(future);
        return future;
    }

    /** Cancels the pulls made so far: their answers are dropped. */
    public synchronized void cancel() {
        generation++;
        for (Future<?> future : futures) {
            future.cancel(true);
        }
        futures.clear();
    }

    /** Cancels the pulls and forgets the listener. */
    public void release() {
        cancel();
        listener = null;
    }

    // --- messages the user acted on ---

    /** Keeps a message the user deleted (flag 2), read (flag 4) or is sending (flag 1). */
    public void addMessage(NdMessageData.Entry entry) {
        if (entry == null) {
            return;
        }
        synchronized (messages) {
            removeRecords(entry, entry.flag);
            messages.add(new Record(entry, System.currentTimeMillis()));
        }
    }

    /** Forgets a kept message of the entry's flag once the server shows what was done to it. */
    public void deleteMessage(NdMessageData.Entry entry) {
        if (entry == null) {
            return;
        }
        synchronized (messages) {
            removeRecords(entry, entry.flag);
        }
    }

    /** Keeps every message of a deleted conversation between sendId and recId as deleted. */
    public void addDeleteMessage(String sendId, String recId, List list) {
        if (list == null) {
            return;
        }
        for (Object o : new ArrayList(list)) {
            NdMessageData.Entry entry = (NdMessageData.Entry) o;
            if (entry != null && inConversation(entry, sendId, recId)) {
                entry.flag = 2;
                addMessage(entry);
            }
        }
    }

    /** The messages the user deleted that the server may still list. */
    public ArrayList getDeleteMessageEntrys() {
        return entries(2, null, null, null);
    }

    /** Forgets the deleted messages kept since before time. */
    public void cleanDeleteMessage(long time) {
        synchronized (messages) {
            for (Iterator<Record> it = messages.iterator(); it.hasNext();) {
                Record record = it.next();
                if (record.entry.flag == 2 && record.time < time) {
                    it.remove();
                }
            }
        }
    }

    public void releaseDeleteMessageEntrys() {
        removeFlag(2);
    }

    public void releaseSendMessageEntrys() {
        removeFlag(1);
    }

    /** The messages from sendId to recId being sent or whose sending failed. */
    public ArrayList getSendMessageEntrys(String sendId, String recId) {
        return entries(1, sendId, recId, Boolean.FALSE);
    }

    /** The messages from sendId to recId the server took, not yet in a fetched page. */
    public ArrayList getResponeMessageEntrys(String sendId, String recId) {
        return entries(1, sendId, recId, Boolean.TRUE);
    }

    /** Replaces the kept message being sent that matches old with entry. */
    public void updateSendMessage(NdMessageData.Entry old, NdMessageData.Entry entry) {
        if (old == null || entry == null) {
            return;
        }
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                Record record = messages.get(i);
                if (record.entry.flag == 1 && record.entry.equalSendMessage(old)) {
                    messages.set(i, new Record(entry, record.time));
                    return;
                }
            }
            messages.add(new Record(entry, System.currentTimeMillis()));
        }
    }

    private static void removeRecords(NdMessageData.Entry entry, int flag) {
        for (Iterator<Record> it = messages.iterator(); it.hasNext();) {
            NdMessageData.Entry kept = it.next().entry;
            if (kept.flag == flag && (kept == entry || kept.equals(entry)
                    || (flag == 1 && kept.equalSendMessage(entry)))) {
                it.remove();
            }
        }
    }

    private static void removeFlag(int flag) {
        synchronized (messages) {
            for (Iterator<Record> it = messages.iterator(); it.hasNext();) {
                if (it.next().entry.flag == flag) {
                    it.remove();
                }
            }
        }
    }

    private static ArrayList entries(int flag, String sendId, String recId, Boolean sent) {
        ArrayList list = new ArrayList();
        synchronized (messages) {
            for (Record record : messages) {
                NdMessageData.Entry entry = record.entry;
                if (entry.flag != flag) {
                    continue;
                }
                if (sendId != null && !(sendId.equals(entry.sendId) && TextUtils.equals(recId, entry.recId))) {
                    continue;
                }
                if (sent != null && sent.booleanValue() != ID_SENDED.equals(entry.autoId)) {
                    continue;
                }
                list.add(entry);
            }
        }
        return list;
    }

    private static boolean inConversation(NdMessageData.Entry entry, String sendId, String recId) {
        return (TextUtils.equals(entry.sendId, sendId) && TextUtils.equals(entry.recId, recId))
                || (TextUtils.equals(entry.sendId, recId) && TextUtils.equals(entry.recId, sendId));
    }

    /** Whether a message names both its sender and its recipient. */
    public static boolean checkMsgId(String sendId, String recId) {
        return !TextUtils.isEmpty(sendId) && !TextUtils.isEmpty(recId);
    }

    // --- one-shot operations ---

    public static Future reNickName(String nickName, OnRetractListener listener) {
        return operate(2002, listener, "nickname", nickName);
    }

    /** Sends content to the user recId (nickName). */
    public static Future sendMeaasge(String recId, String nickName, String content, OnRetractListener listener) {
        if (TextUtils.isEmpty(recId) || TextUtils.isEmpty(content)) {
            return fail(2003, ERROR_ARGS, listener, null);
        }
        return operate(2003, listener, "recid", recId, "nickname", nickName, "content", content);
    }

    /** Marks the messages from sendId to recId read. */
    public static Future updateMessageState(String sendId, String recId, OnRetractListener listener) {
        return operate(2004, listener, "sendid", sendId, "recid", recId);
    }

    /** Exchanges urge points: spends the entry's urge value. */
    public static Future urgeUpdateCount(int urge, OnRetractListener listener) {
        return operate(2005, listener, "urge", String.valueOf(urge));
    }

    public static Future removeMyMessage(String autoId, String sendId, String recId, OnRetractListener listener) {
        return operate(3001, listener, "autoid", autoId, "sendid", sendId, "recid", recId);
    }

    /** Deletes the conversation of the message autoId between sendId and recId. */
    public static Future removeMyMessageList(String autoId, String sendId, String recId, OnRetractListener listener) {
        return operate(3002, listener, "autoid", autoId, "sendid", sendId, "recid", recId);
    }

    public static Future removeAllMessage(OnRetractListener listener) {
        return operate(3003, listener);
    }

    public static Future removeFavorite(String bookId, int resType, OnRetractListener.PullFlag flag,
            OnRetractListener listener) {
        return operate(3004, flag, listener, "bookid", bookId, "resType", String.valueOf(resType));
    }

    public static Future removeAllFavorite(int resType, OnRetractListener.PullFlag flag, OnRetractListener listener) {
        return operate(3005, flag, listener, "resType", String.valueOf(resType));
    }

    private static Future operate(int code, OnRetractListener listener, String... params) {
        return operate(code, null, listener, params);
    }

    private static Future operate(final int code, final OnRetractListener.PullFlag flag,
            final OnRetractListener listener, String... params) {
        ContentValues values = new ContentValues();
        for (int i = 0; i + 1 < params.length; i += 2) {
            values.put(params[i], params[i + 1]);
        }
        final String url = buildUrl(code, null, values);
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                byte[] reply = request(url);
                final BaseNdData data = reply == null ? null : parse(NdResultData.class, reply);
                if (data != null && data.resultState == 10000 && ((NdResultData) data).result) {
                    for (int changed : changedPages(code)) {
                        PersonalHelper.dropNdData(changed);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (data == null) {
                            listener.onError(code, ERROR_NETWORK, flag);
                        } else {
                            listener.onPulled(code, data, flag);
                        }
                    }
                });
            }
        });
    }

    /** The pages an operation changes: their caches go once it succeeded, so they are fetched again. */
    static int[] changedPages(int code) {
        switch (code) {
        case 2002:
            return new int[] { 1002 };
        case 2003:
        case 2004:
        case 3001:
        case 3002:
        case 3003:
            return new int[] { 1013, 1014 };
        case 2005:
            return new int[] { 1002, 1004, 1008 };
        case 3004:
        case 3005:
            return new int[] { 1003 };
        default:
            return new int[0];
        }
    }

    private static Future fail(final int code, final int error, final OnRetractListener listener,
            final OnRetractListener.PullFlag flag) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(code, error, flag);
                        }
                    }
                });
            }
        });
    }

    // --- requests ---

    /** The address of request code for the page entry with values. */
    static String buildUrl(int code, NdPersonalData.Entry metadata, ContentValues values) {
        StringBuilder url = new StringBuilder(SERVICE).append("?mt=4&code=").append(code);
        if (metadata != null && !TextUtils.isEmpty(metadata.meta)) {
            url.append("&meta=").append(encode(metadata.meta));
        }
        if (values != null) {
            for (Map.Entry<String, Object> e : values.valueSet()) {
                url.append('&').append(e.getKey()).append('=').append(encode(String.valueOf(e.getValue())));
            }
        }
        return CommonUtils.buildUrl(url.toString());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static byte[] request(String url) {
        InputStream in = DownloadManager.getInstance(DownloadType.get).getInputStream(url);
        if (in == null) {
            return null;
        }
        try {
            return NdDataHelper.readBytes(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The reply read as cls (each Nd*Data has a constructor taking the reply), or null. */
    static BaseNdData parse(Class<? extends BaseNdData> cls, byte[] reply) {
        try {
            BaseNdData data = cls.getConstructor(byte[].class).newInstance(reply);
            return data.resultState == -1 ? null : data;
        } catch (Exception e) {
            return null;
        }
    }
}
