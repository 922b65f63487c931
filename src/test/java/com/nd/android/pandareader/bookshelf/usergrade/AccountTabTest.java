package com.nd.android.pandareader.bookshelf.usergrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.zone.OnlineServer;
import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdMessageData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** The account tab and a conversation of its messages, against the user-centre service. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = OnlineServer.SANDBOX)
public class AccountTabTest {
	private static final String SERVICE = "/Service/UserCenter.ashx";

	@Before
	public void setUp() throws Exception {
		OnlineServer.start();
		OnlineServer.reset();
		OnlineServer.reply(SERVICE, AccountTabTest::answer);
	}

	@After
	public void tearDown() {
		SessionManager.setUser(null, null);
	}

	private static byte[] answer(Map<String, String> p) {
		switch (p.get("code")) {
		case "1001":
			return OnlineServer.xml(10000, "<userId>u1</userId><nickName>Reader One</nickName><account>r1</account>"
					+ "<userTotalCoin>35</userTotalCoin><signIn>false</signIn><entryList><item><meta>message</meta>"
					+ "<title>Messages</title><noCount>2</noCount></item></entryList>");
		case "1014":
			return OnlineServer.xml(10000, "<pageInfo><pageIndex>1</pageIndex><pageNum>1</pageNum><recordNum>2</recordNum></pageInfo>"
					+ "<item><autoId>m1</autoId><sendId>u2</sendId><recId>u1</recId><sendNickName>Ann</sendNickName>"
					+ "<content>Hello</content><sendTime>1000</sendTime></item>"
					+ "<item><autoId>m2</autoId><sendId>u1</sendId><recId>u2</recId><sendNickName>Reader One</sendNickName>"
					+ "<content>Hi Ann</content><sendTime>2000</sendTime></item>");
		default:
			return null;
		}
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
	public void signedInTheTabShowsTheUserAndTheEntriesWithCounts() {
		LoginParam user = new LoginParam();
		user.setUserName("r1");
		SessionManager.setUser("r1", user);
		UserGradeActivity tab = Robolectric.buildActivity(UserGradeActivity.class).setup().get();
		OnlineServer.await(() -> tab.personalData != null);
		assertEquals("Reader One", ((TextView) tab.findViewById(R.id.name)).getText().toString());
		assertEquals("35", ((TextView) tab.findViewById(R.id.overage)).getText().toString());
		assertEquals("Messages", ((TextView) tab.metaLayout.findViewById(R.id.selector)).getText().toString());
		assertEquals("2", ((TextView) tab.metaLayout.findViewById(R.id.num)).getText().toString());
	}

	@Test
	public void aConversationShowsItsMessages() {
		NdMessageData.Entry detail = new NdMessageData.Entry();
		detail.sendId = "u2";
		detail.recId = "u1";
		detail.sendNickName = "Ann";
		Intent intent = new Intent().putExtra("detail", detail).putExtra("user_id", "u1").putExtra("nickname", "Reader One");
		SmsDetailActivity conversation = Robolectric.buildActivity(SmsDetailActivity.class, intent).setup().get();
		ListView list = (ListView) conversation.findViewById(R.id.lv_more);
		OnlineServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() >= 2);
		assertEquals("Ann", ((TextView) conversation.findViewById(R.id.name_label)).getText().toString());
		assertTrue(OnlineServer.requestsWith("code", "1014").size() > 0);
	}
}
