package com.nd.android.pandareader.zone.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.nd.android.pandareader.zone.OnlineServer;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdPaymentData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the user-centre pages rest on: the page cache and its expiry, errors, kept messages. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = OnlineServer.SANDBOX)
public class MetaDetailRetractorTest {
    private final AtomicReference<Object> answer = new AtomicReference<>();
    private final OnRetractListener listener = new OnRetractListener() {
        @Override
        public void onPulled(int requestId, BaseNdData data, PullFlag flag) {
            answer.set(new Object[] {requestId, data, flag});
        }

        @Override
        public void onError(int requestId, int errorCode, PullFlag flag) {
            answer.set(new Object[] {requestId, errorCode, flag});
        }
    };

    /** The server must be named before the app builds its addresses. */
    @BeforeClass
    public static void startServer() throws Exception {
        OnlineServer.start();
    }

    @Before
    public void setUp() throws Exception {
        OnlineServer.start();
        OnlineServer.reset();
    }

    private static ContentValues page(int pi) {
        ContentValues values = new ContentValues();
        values.put("pi", pi);
        values.put("ps", 20);
        return values;
    }

    @Test
    public void aPulledPageIsCachedUntilItExpires() {
        OnlineServer.reply("/Service/UserCenter.ashx", p -> OnlineServer.xml(10000,
                "<pageInfo><pageIndex>" + p.get("pi") + "</pageIndex><pageNum>2</pageNum></pageInfo><item><subName>x</subName></item>"));
        MetaDetailRetractor retractor = MetaDetailRetractor.createRetractor(NdPaymentData.class, 1004);
        retractor.setOnRetractListener(listener);
        assertNull(retractor.getCacheData(page(2)));
        assertTrue(retractor.isOverdue(page(2)));

        retractor.pullNdData(page(2));
        OnlineServer.await(() -> answer.get() != null);
        assertEquals(1004, ((Object[]) answer.get())[0]);
        assertEquals("2", OnlineServer.requests.get(0).get("pi"));

        NdPaymentData cached = (NdPaymentData) retractor.getCacheData(page(2));
        assertNotNull(cached);
        assertEquals(1, cached.entryList.size());
        assertFalse(retractor.isOverdue(page(2)));
        // Another page has its own cache.
        assertNull(retractor.getCacheData(page(1)));

        File file = new File(PersonalHelper.getNdDataPath(1004, page(2)));
        file.setLastModified(System.currentTimeMillis() - MetaDetailRetractor.CACHE_EXPIRY - 1000);
        assertTrue(retractor.isOverdue(page(2)));
        // An overdue cache is still shown while the fresh page loads.
        assertNotNull(retractor.getCacheData(page(2)));
    }

    @Test
    public void aFailedPullReportsTheErrorWithItsFlag() {
        MetaDetailRetractor retractor = MetaDetailRetractor.createRetractor(NdPaymentData.class, 1004);
        retractor.setOnRetractListener(listener);
        OnRetractListener.PullFlag flag = new OnRetractListener.PullFlag();
        retractor.pullNdData(page(1), flag);
        OnlineServer.await(() -> answer.get() != null);
        Object[] got = (Object[]) answer.get();
        assertEquals(MetaDetailRetractor.ERROR_NETWORK, got[1]);
        assertSame(flag, got[2]);
        assertNull(retractor.getCacheData(page(1)));
    }

    @Test
    public void aCancelledPullIsNotReported() throws Exception {
        OnlineServer.reply("/Service/UserCenter.ashx", p -> OnlineServer.xml(10000, ""));
        MetaDetailRetractor retractor = MetaDetailRetractor.createRetractor(NdPaymentData.class, 1004);
        retractor.setOnRetractListener(listener);
        retractor.pullNdData(page(1));
        retractor.cancel();
        OnlineServer.await(() -> !OnlineServer.requests.isEmpty());
        Thread.sleep(200);
        OnlineServer.await(() -> true);
        assertNull(answer.get());
    }

    @Test
    public void deletedMessagesAreKeptUntilCleaned() {
        MetaDetailRetractor retractor = MetaDetailRetractor.createRetractor(NdMessageData.class, 1013);
        retractor.releaseDeleteMessageEntrys();
        NdMessageData.Entry gone = new NdMessageData.Entry();
        gone.autoId = "m1";
        gone.sendId = "u2";
        gone.recId = "u1";
        gone.flag = 2;
        retractor.addMessage(gone);
        assertTrue(retractor.getDeleteMessageEntrys().contains(gone));
        retractor.cleanDeleteMessage(System.currentTimeMillis() - 60000);
        assertTrue(retractor.getDeleteMessageEntrys().contains(gone));
        retractor.cleanDeleteMessage(System.currentTimeMillis() + 1);
        assertFalse(retractor.getDeleteMessageEntrys().contains(gone));
    }
}
