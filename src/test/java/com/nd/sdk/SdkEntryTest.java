/*
 * Points ServerUrls at StubServer and signs a reader in. It then calls SdkEntry.requestSession
 * with the reader's session id and waits for the EventDispatcher listener. A RewardInfo request
 * made with the returned session id must name the cached signed-in user. tearDown clears the user
 * and the session id so later tests start signed out.
 */
package com.nd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookread.text.ReadOnlineChapterTest;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The user-centre session packet, against the stub server: the reader's session becomes a new one of the same account. */
@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {

	@After
	public void tearDown() {
		SessionManager.setUser(null, null);
		ApplicationInit.sessionId = null;
	}

	@Test
	public void sessionRequestSendsTheReadersSessionAndReturnsANewOneOfTheAccount() throws Exception {
		// The system property sends server requests to the stub server; StubServer.start() is
		// called again later to build the RewardInfo URL.
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
		ReadOnlineChapterTest.signIn();
		// Holds the listener's code and parameter, since the lambda cannot assign locals.
		final Object[] result = new Object[2];
		EventDispatcher dispatcher = new EventDispatcher();
		dispatcher.setListener((code, param) -> {
			result[0] = code;
			result[1] = param;
		});
		SdkEntry.requestSession(RuntimeEnvironment.getApplication(), ApplicationInit.sessionId, dispatcher);
		// Polls at most 100 times, 50 ms apart, idling the main looper so the listener can run.
		for (int i = 0; i < 100 && result[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Code 0 is the expected result, and result[1] is then used as the new session id.
		assertEquals(0, result[0]);
		String card = DownloadManager.getInstance(DownloadType.get)
				.fetch(StubServer.start() + "Service/RewardInfo.ashx?sessionid=" + result[1], -1);
		// The reply is the assertion message, so a failure shows what the server returned.
		assertTrue(card, card.contains("<userName>" + SessionManager.getCachedUserName() + "</userName>"));
	}
}
