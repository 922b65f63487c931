/*
 * Drives UserGradeActivity and SmsDetailActivity under Robolectric and hands XML replies built by
 * reply() straight to their pull listeners' onPulled. The tests cover the signed-out tab starting
 * UserLoginActivity for a result, and the tab reloading after a sign-in result. They also cover
 * the personal data filling the name, coins and entry counts, and a conversation listing its
 * messages oldest first. tearDown clears the session so no user carries over between tests.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookread.text.ReadOnlineChapterTest;
import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdPersonalData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The account tab and a conversation of its messages, fed the user-centre replies as their pull
 * listeners receive them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

	/**
	 * Wraps the given data in the root, resultState and data envelope that the NdPersonalData and
	 * NdMessageData constructors parse, with result code 10000. The bytes are UTF-8 to match the
	 * encoding the header declares.
	 */
	private static byte[] reply(String data) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><resultState><code>10000</code></resultState><data>"
				+ data + "</data></root>").getBytes(StandardCharsets.UTF_8);
	}

	@After
	public void tearDown() {
		SessionManager.setUser(null, null);
		ApplicationInit.sessionId = null;
	}

	@Test
	public void signedOutTheTabOffersLogin() {
		UserGradeActivity tab = Robolectric.buildActivity(UserGradeActivity.class).setup().get();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_login).getVisibility());
		tab.findViewById(R.id.meta_login).performClick();
		ShadowActivity.IntentForResult login = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1100, login.requestCode);
	}

	@Test
	public void aRegistrationThatSignedInReloadsTheTabWithTheUser() throws Exception {
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
		ActivityController<UserGradeActivity> controller = Robolectric.buildActivity(UserGradeActivity.class).setup();
		// The register screen signs the new account in itself and answers RESULT_OK without data.
		ReadOnlineChapterTest.signIn();
		// Pausing, delivering the result and resuming follows the lifecycle of returning from
		// another screen. onActivityResult is called by reflection with request code 1, RESULT_OK
		// and null data.
		controller.pause();
		ReflectionHelpers.callInstanceMethod(controller.get(), "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 1),
				ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK), ReflectionHelpers.ClassParameter.from(Intent.class, null));
		controller.resume();
		TextView name = (TextView) controller.get().findViewById(R.id.name);
		// Up to 50 rounds, each advancing the main looper by 100 ms and sleeping 50 ms of real
		// time, so that a background load can post back. The loop stops as soon as the name
		// matches.
		for (int i = 0; i < 50 && !SessionManager.getUserName().equals(name.getText().toString()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertEquals(SessionManager.getUserName(), name.getText().toString());
	}

	@Test
	public void signedInTheTabShowsTheUserAndTheEntriesWithCounts() {
		LoginParam user = new LoginParam();
		user.setUserName("r1");
		SessionManager.setUser("r1", user);
		UserGradeActivity tab = Robolectric.buildActivity(UserGradeActivity.class).setup().get();
		// The reply carries nickName Reader One, account r1, 35 coins and one entry titled
		// Messages with count 2. The asserts expect the nickName rather than the account in the
		// name view, and the count 2 shown as text.
		new UserGradePullListener(tab).onPulled(1001, new NdPersonalData(reply("<userId>u1</userId>"
				+ "<nickName>Reader One</nickName><account>r1</account><userTotalCoin>35</userTotalCoin><signIn>false</signIn>"
				+ "<entryList><item><meta>message</meta><title>Messages</title><noCount>2</noCount></item></entryList>")), null);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_pager).getVisibility());
		assertEquals("Reader One", ((TextView) tab.findViewById(R.id.name)).getText().toString());
		assertEquals("35", ((TextView) tab.findViewById(R.id.overage)).getText().toString());
		assertEquals("Messages", ((TextView) tab.metaLayout.findViewById(R.id.selector)).getText().toString());
		assertEquals("2", ((TextView) tab.metaLayout.findViewById(R.id.num)).getText().toString());
	}

	@Test
	public void aConversationShowsItsMessagesOldestFirst() {
		// The detail is a message from u2 (Ann) to u1, and the header shows the sender's nickname.
		NdMessageData.Entry detail = new NdMessageData.Entry();
		detail.sendId = "u2";
		detail.recId = "u1";
		detail.sendNickName = "Ann";
		Intent intent = new Intent().putExtra("detail", detail).putExtra("user_id", "u1").putExtra("nickname", "Reader One");
		SmsDetailActivity conversation = Robolectric.buildActivity(SmsDetailActivity.class, intent).setup().get();
		assertEquals("Ann", ((TextView) conversation.findViewById(R.id.name_label)).getText().toString());
		// The reply lists m2, sent at 2000, before m1, sent at 1000. Expecting Hello at index 0
		// means the screen reverses the reply's order.
		conversation.retractListener.onPulled(1014, new NdMessageData(reply(
				"<pageInfo><pageIndex>1</pageIndex><pageNum>1</pageNum><recordNum>2</recordNum></pageInfo>"
				+ "<item><autoId>m2</autoId><sendId>u1</sendId><recId>u2</recId><content>Hi Ann</content><sendTime>2000</sendTime></item>"
				+ "<item><autoId>m1</autoId><sendId>u2</sendId><recId>u1</recId><content>Hello</content><sendTime>1000</sendTime></item>")),
				null);
		// Runs the UI updates that were posted to the main looper before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) conversation.findViewById(R.id.lv_more);
		// The adapter count includes header rows, so they are subtracted to count messages only.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("Hello", ((NdMessageData.Entry) conversation.messages.get(0)).content);
	}
}
