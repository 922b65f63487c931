/*
 * Drives WXEntryActivity under Robolectric with two kinds of incoming intent: a reply carrying a
 * result code, and a request written into intent extras from the SDK's request class. The reply
 * path is checked through the latest toast and whether the activity is finishing. The request path
 * follows the entry activity into BookSelectActivity, picks a book file written under the book
 * root, and reads the last broadcast back into the SDK's reply class to check what the app sent.
 */
package com.nd.android.pandareader.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nd.android.pandareader.bookshelf.BookSelectActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.tencent.mm.sdk.openapi.d;
import com.tencent.mm.sdk.openapi.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void aCancelledShareIsToldAndTheEntryCloses() {
		// These extras imitate a reply; with error code -2 the activity shows the cancel string,
		// as the assertion below checks, and then finishes.
		Intent reply = new Intent();
		reply.putExtra("_wxapi_command_type", 2);
		reply.putExtra("_wxapi_baseresp_errcode", -2);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).create().get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.weixin_errcode_cancel),
				ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void weChatsRequestIsAnsweredWithTheShelfBookPicked() throws Exception {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.versionCode = 0x21020001;
		// Installing a package named com.tencent.mm with this version code makes the app see the
		// other app as present, which the request path relies on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		File root = new File(BookFileUtils.getRootPath());
		root.mkdirs();
		// The file goes under the root path the shelf reads, so the select screen lists it as
		// "keeper.ndl"; its id 1001 and book name reappear in the checked answer.
		Files.write(new File(root, "keeper.ndl").toPath(), ("<book><id>1001</id><type>5</type><bookname>The Lighthouse Keeper</bookname>"
				+ "<introduction>A keeper on a far rock.</introduction></book>").getBytes(StandardCharsets.UTF_8));
		d request = new d();
		request.transaction = "ask1";
		Bundle extras = new Bundle();
		// The transaction "ask1" is written into the extras here and must come back unchanged in
		// the answer.
		request.toBundle(extras);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).create().get();
		Intent pick = shadowOf(entry).getNextStartedActivity();
		assertEquals(BookSelectActivity.class.getName(), pick.getComponent().getClassName());

		BookSelectActivity select = Robolectric.buildActivity(BookSelectActivity.class, pick).setup().get();
		// The list is taken as the first child of the content view, so this relies on the select
		// screen's layout putting it there.
		ListView books = (ListView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < books.getCount(); i++) {
			if ("keeper.ndl".equals(books.getItemAtPosition(i))) {
				books.performItemClick(null, i, i);
			}
		}
		// Picking the book ends in work that is not finished at once; each round idles the main
		// looper 100 ms and sleeps 20 ms, for at most 100 rounds, until the screen is finishing.
		for (int i = 0; i < 100 && !select.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		e answer = new e();
		// Only the last broadcast is read back, so earlier broadcasts do not affect the checks.
		answer.fromBundle(sent.get(sent.size() - 1).getExtras());
		assertEquals("ask1", answer.c);
		assertEquals(0, answer.a);
		assertEquals("Reading The Lighthouse Keeper", answer.d.title);
		// The URL must end in the detail link built from the id 1001 in the book file.
		assertTrue(answer.d.mediaObject.webpageUrl, answer.d.mediaObject.webpageUrl.endsWith("/Novel/Detail.aspx?id=1001&source=weixin"));
	}
}
