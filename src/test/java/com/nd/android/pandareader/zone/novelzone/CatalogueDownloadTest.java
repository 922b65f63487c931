/*
 * Checks the batch download menu and the pay flow of ROChapterActivity for a book whose Intent
 * carries only a parsed catalogue address, against the stub server. open() builds the activity and
 * pumps the main looper with settle() until the chapters arrive. Each test then clicks through
 * dialogs and waits for the latest AlertDialog to change. Background downloads answer on the main
 * looper, so every wait mixes Robolectric looper time with real sleeps. tearDown keeps settling so
 * late replies land in this test, and it clears the sign-in state.
 */
package com.nd.android.pandareader.zone.novelzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookread.text.ReadOnlineChapterTest;
import com.nd.android.pandareader.common.BookParser;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

/** The catalogue of a book opened from the shop (no catalogue address of its own): the batch download menu. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueDownloadTest {
	/**
	 * Address that BookParser reads to make the book, with id 1001, its name and its site id;
	 * open() also wraps it in a readonline action as key_primeval_url.
	 */
	private static final String CATALOGUE =
			"http://books.example/Service/ChapterList.ashx?mt=4&bookid=1001&bookname=The%20Lighthouse%20Keeper&siteid=1";

	@Before
	public void setUp() {
		// External storage is reported mounted and its root folder is created, so downloaded
		// chapters have somewhere to go.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(BookFileUtils.storageRoot).mkdirs();
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
	}

	@After
	public void tearDown() throws Exception {
		// the catalogue's download tasks report back on the main thread: let them finish here, not in a later test
		for (int i = 0; i < 10; i++) {
			settle();
		}
		// Two tests sign in, and clearing both the user and the static session id keeps that state
		// from reaching the next test.
		SessionManager.setUser(null, null);
		ApplicationInit.sessionId = null;
	}

	private static ROChapterActivity open() throws Exception {
		Intent intent = new Intent().putExtra("book", BookParser.parseBook(CATALOGUE))
				.putExtra("key_primeval_url", "ndaction:readonline(" + CATALOGUE + ")");
		ROChapterActivity activity = Robolectric.buildActivity(ROChapterActivity.class, intent).setup().get();
		// At most 100 rounds, about 5 s of real sleep plus 10 s of looper time; the loop waits for
		// chapters to be set and for isLoading to clear.
		for (int i = 0; i < 100 && (activity.chapters == null || activity.isLoading); i++) {
			settle();
		}
		return activity;
	}

	@Test
	public void downloadingTheFreeChaptersMarksThemOnTheDevice() throws Exception {
		ROChapterActivity activity = open();
		activity.findViewById(R.id.right_view).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_downloat_free).performClick();
		// Polls until the second free chapter resolves to a file; if it never does, the loop stops
		// after 100 rounds and the assertions below fail.
		for (int i = 0; i < 100 && BookChapters.resolveChapterPath(activity.chapters[1]) == null; i++) {
			settle();
		}
		assertNotNull(BookChapters.resolveChapterPath(activity.chapters[0]));
		assertNotNull(BookChapters.resolveChapterPath(activity.chapters[1]));
		// the third chapter is paid: the server refuses it
		assertNull(BookChapters.resolveChapterPath(activity.chapters[2]));
	}

	@Test
	public void payingForAChapterAfterSigningInEndsAtTheRechargeOffer() throws Exception {
		ROChapterActivity activity = open();
		// Signed in after the catalogue came: its purchase address holds the session it was fetched with.
		ReadOnlineChapterTest.signIn();

		// Position 2 is the third, paid chapter, so the tap shows a pay hint instead of opening
		// the reader.
		activity.listView.performItemClick(activity.listView.getAdapter().getView(2, null, activity.listView), 2, 2);
		settle();
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(hint.findViewById(R.id.ro_pay_text));
		hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls until a different dialog becomes the latest, which is how the reply to the pay
		// request shows up.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == hint; i++) {
			settle();
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The purchase ends at a dialog whose positive button reads the recharge_now string.
		assertEquals(activity.getString(R.string.recharge_now), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void downloadingTheRestAsksThePriceThenEndsUnpaid() throws Exception {
		// Unlike the pay test, the sign-in comes before open here, so the catalogue is fetched
		// with the session.
		ReadOnlineChapterTest.signIn();
		ROChapterActivity activity = open();
		activity.findViewById(R.id.right_view).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The remaining-chapters button starts the batch, and the server's reply replaces the menu
		// with a price dialog.
		menu.findViewById(R.id.btn_download_residual).performClick();
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == menu; i++) {
			settle();
		}
		// the batch names the book: the server prices its paid chapters
		AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) price.findViewById(R.id.txt_batch_download)).getText().toString().contains("coins to pay"));
		price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == price; i++) {
			settle();
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.recharge_now), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	/**
	 * Runs 100 ms of looper time, then sleeps 50 ms of real time so that background threads can
	 * post their replies before the next round.
	 */
	private static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(50);
	}
}
