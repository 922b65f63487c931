/*
 * Tests MetaDetailRetractor, which pulls user-centre pages from the stub server, caches each page
 * in a file and reports back through OnRetractListener. Every test signs a fresh account in first
 * and out afterwards. The shared listener stores the last callback in answer, and
 * UserCentreTest.await pumps the main looper until it is set. The cache file for a request comes
 * from PersonalHelper.getNdDataPath with the retractor's code and the page values, so tests delete
 * or age that file to set up a missing or overdue cache.
 */
package com.nd.android.pandareader.zone.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdFavoriteData;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdPaymentData;
import com.nd.netprotocol.NdResultData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** The rules the user-centre pages rest on: the page cache and its expiry, refusals, kept messages. */
@RunWith(RobolectricTestRunner.class)
public class MetaDetailRetractorTest {
    /**
     * Last callback as {requestId, data or errorCode, flag}; tests reset it to null before each
     * pull they wait on. An AtomicReference so a value set on another thread is seen by the
     * polling loop.
     */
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

    @BeforeClass
    public static void startServer() {
        System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
    }

    @Before
    public void signIn() {
        // A name ending in low digits of nanoTime gives each test a new account, so favourites and
        // payments made in one test don't show in another.
        SessionManager.setSessionToken(UserCentreTest.signIn("retract" + System.nanoTime() % 1000000));
    }

    @After
    public void signOut() {
        SessionManager.clearSession();
    }

    /**
     * Request values for page pi at 20 rows a page; the same values select the cache file.
     */
    private static ContentValues page(int pi) {
        ContentValues values = new ContentValues();
        values.put("pi", pi);
        values.put("ps", 20);
        return values;
    }

    @Test
    public void aPulledPageIsCachedUntilItExpires() {
        MetaDetailRetractor retractor = MetaDetailRetractor.createRetractor(NdPaymentData.class, 1004);
        retractor.setOnRetractListener(listener);
        // Deleting first removes any file an earlier test left for this page.
        new File(PersonalHelper.getNdDataPath(1004, page(2))).delete();
        assertNull(retractor.getCacheData(page(2)));
        assertTrue(retractor.isOverdue(page(2)));

        retractor.pullNdData(page(2));
        UserCentreTest.await(() -> answer.get() != null);
        // The requestId reported is the code the retractor was created with.
        assertEquals(1004, ((Object[]) answer.get())[0]);

        NdPaymentData cached = (NdPaymentData) retractor.getCacheData(page(2));
        assertNotNull(cached);
        assertEquals(2, cached.pageInfo.pageIndex);
        assertFalse(retractor.isOverdue(page(2)));
        // Another page has its own cache.
        new File(PersonalHelper.getNdDataPath(1004, page(1))).delete();
        assertNull(retractor.getCacheData(page(1)));

        File file = new File(PersonalHelper.getNdDataPath(1004, page(2)));
        // Ageing the file one second past CACHE_EXPIRY makes it overdue, so expiry is judged from
        // the file's modification time.
        file.setLastModified(System.currentTimeMillis() - MetaDetailRetractor.CACHE_EXPIRY - 1000);
        assertTrue(retractor.isOverdue(page(2)));
        // An overdue cache is still shown while the fresh page loads.
        assertNotNull(retractor.getCacheData(page(2)));
    }

    @Test
    public void anOperationThatSucceededDropsTheCachesOfThePagesItChanged() {
        // Book 1001 is added to the server's favourites so the favourites page has a row to remove
        // later.
        UserCentreTest.fetch("http://reader.example/Service/Favorite.ashx?bookid=1001&sessionid=" + SessionManager.getSessionToken());
        MetaDetailRetractor favourites = MetaDetailRetractor.createRetractor(NdFavoriteData.class, 1003);
        favourites.setOnRetractListener(listener);
        favourites.pullNdData(page(1));
        UserCentreTest.await(() -> answer.get() != null);
        MetaDetailRetractor payments = MetaDetailRetractor.createRetractor(NdPaymentData.class, 1004);
        answer.set(null);
        payments.setOnRetractListener(listener);
        payments.pullNdData(page(1));
        UserCentreTest.await(() -> answer.get() != null);
        assertFalse(favourites.isOverdue(page(1)));

        // A refused operation leaves the caches.
        answer.set(null);
        // Book 9999 is not a favourite, so the server refuses and the favourites cache stays
        // fresh.
        MetaDetailRetractor.removeFavorite("9999", 5, null, listener);
        UserCentreTest.await(() -> answer.get() != null);
        assertFalse(favourites.isOverdue(page(1)));

        answer.set(null);
        MetaDetailRetractor.removeFavorite("1001", 5, null, listener);
        UserCentreTest.await(() -> answer.get() != null);
        // A successful removal marks only the favourites page overdue; the payments cache under
        // code 1004 is untouched.
        assertTrue(((NdResultData) ((Object[]) answer.get())[1]).result);
        assertTrue(favourites.isOverdue(page(1)));
        assertFalse(payments.isOverdue(page(1)));
    }

    @Test
    public void aRefusedPullIsReportedWithItsFlagAndNotCached() {
        // Signed out, the server refuses the pull.
        SessionManager.clearSession();
        MetaDetailRetractor retractor = MetaDetailRetractor.createRetractor(NdPaymentData.class, 1004);
        retractor.setOnRetractListener(listener);
        new File(PersonalHelper.getNdDataPath(1004, page(3))).delete();
        OnRetractListener.PullFlag flag = new OnRetractListener.PullFlag();
        retractor.pullNdData(page(3), flag);
        UserCentreTest.await(() -> answer.get() != null);
        Object[] got = (Object[]) answer.get();
        // 10000 is the success code of a resultState, so any other code is a refusal, and it still
        // comes through onPulled with its data.
        assertTrue(((BaseNdData) got[1]).resultState != 10000);
        // The flag passed to pullNdData comes back as the same object.
        assertSame(flag, got[2]);
        assertNull(retractor.getCacheData(page(3)));
    }

    @Test
    public void aCancelledPullIsNotReported() throws Exception {
        MetaDetailRetractor retractor = MetaDetailRetractor.createRetractor(NdPaymentData.class, 1004);
        retractor.setOnRetractListener(listener);
        retractor.pullNdData(page(1));
        // Cancelled right after starting, before any reply can be delivered on the main looper.
        retractor.cancel();
        Thread.sleep(500);
        // A condition that holds at once makes await idle the main looper once, delivering any
        // reply that arrived during the 500 ms sleep.
        UserCentreTest.await(() -> true);
        assertNull(answer.get());
    }

    @Test
    public void deletedMessagesAreKeptUntilCleaned() {
        MetaDetailRetractor retractor = MetaDetailRetractor.createRetractor(NdMessageData.class, 1013);
        // Clears any deleted entries already listed, so the checks see only this one.
        retractor.releaseDeleteMessageEntrys();
        NdMessageData.Entry gone = new NdMessageData.Entry();
        gone.autoId = "m1";
        gone.sendId = "u2";
        gone.recId = "u1";
        gone.flag = 2;
        retractor.addMessage(gone);
        assertTrue(retractor.getDeleteMessageEntrys().contains(gone));
        // As these two calls show, a cut-off a minute in the past keeps the entry just added,
        // while one a millisecond ahead of now removes it.
        retractor.cleanDeleteMessage(System.currentTimeMillis() - 60000);
        assertTrue(retractor.getDeleteMessageEntrys().contains(gone));
        retractor.cleanDeleteMessage(System.currentTimeMillis() + 1);
        assertFalse(retractor.getDeleteMessageEntrys().contains(gone));
    }
}
