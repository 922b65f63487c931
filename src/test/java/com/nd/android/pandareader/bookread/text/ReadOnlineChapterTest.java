/*
 * Robolectric tests of TextViewerActivity reading a book online against a local StubServer. setUp
 * marks the text viewer guide as seen, reports mounted storage with free space, points ServerUrls
 * at the stub and clears any user. A typical test fetches a chapter through requestChapter on an
 * activity that was never set up, opens a second reader on that chapter's local path, and drives
 * it with settle(). The tests cover moving to the next chapter, opening the catalogue from the
 * menu, the statuses for free, paid, missing and unpaid chapters, and the login prompt followed by
 * the payment view. signIn creates a fresh account on the stub and stores its session.
 */
package com.nd.android.pandareader.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.db.ChapterRecordDb;
import com.nd.android.pandareader.chapterdownload.ChapterState;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.common.guide.GuideTestSupport;
import com.nd.android.pandareader.common.guide.GuideType;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.task.LoginTask;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Encryptor;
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

/** A book read online: the reader loads the chapter after the one shown through the shop's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ReadOnlineChapterTest {
	@Before
	public void setUp() {
		GuideTestSupport.seen(GuideType.text_viewer);
		// Storage is reported mounted, BookFileUtils.storageRoot is created and StatFs for "/"
		// gets 100000 blocks in each count, so code that checks for storage and free space finds
		// both.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(BookFileUtils.storageRoot).mkdirs();
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		// StubServer.start returns the address stored under ServerUrls.SERVER_PROPERTY, so URLs
		// passed through ServerUrls.server, such as the login URL in signIn, go to the stub.
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
		SessionManager.setUser(null, null);
	}

	@After
	public void tearDown() {
		SessionManager.setUser(null, null);
		// signIn writes ApplicationInit.sessionId directly, so it is cleared here along with the
		// user, keeping one test's login out of the next.
		ApplicationInit.sessionId = null;
	}

	/**
	 * A readonline action wrapping the chapter-list URL for book 1001. Every test starts the
	 * reader from this same link.
	 */
	private static final String BOOK_URL =
			"ndaction:readonline(http://books.example/Service/ChapterList.ashx?mt=4&bookid=1001&bookname=The%20Lighthouse%20Keeper&siteid=1,0)";

	@Test
	public void nextChapterReopensTheReaderOnTheNextIndexAndTheWaitGoes() throws Exception {
		Intent intent = new Intent().putExtra("ro", true).putExtra("chapterIndex", 0).putExtra("key_primeval_url", BOOK_URL);
		// A throwaway activity, built without setup(), serves only to call requestChapter and get
		// a downloaded chapter's local path. The real reader is then started with that path as
		// "absolutePath".
		String first = Robolectric.buildActivity(TextViewerActivity.class, intent).get()
				.requestChapter(0, Boolean.FALSE, false, true).getLocalPath();
		TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class,
				new Intent(intent).putExtra("absolutePath", first)).setup().get();
		settle();
		// advanceChapter(false, false, 0, true) moves to the following chapter. After settling,
		// the reader must not be waiting and chapterIndex must be 1.
		reader.advanceChapter(false, false, 0, true);
		settle();
		assertFalse(reader.isWaiting());
		assertEquals(1, reader.chapterIndex);
	}

	@Test
	public void contentsOpensTheCatalogueTheReaderWasStartedFrom() throws Exception {
		Intent intent = new Intent().putExtra("ro", true).putExtra("chapterIndex", 0).putExtra("key_primeval_url", BOOK_URL)
				.putExtra("from", "chapteractivity").putExtra("chaptersurl", "http://books.example/Service/ChapterList.ashx?bookid=1001")
				.putExtra("bookname", "The Lighthouse Keeper");
		String first = Robolectric.buildActivity(TextViewerActivity.class, intent).get()
				.requestChapter(0, Boolean.FALSE, false, true).getLocalPath();
		TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class,
				new Intent(intent).putExtra("absolutePath", first)).setup().get();
		settle();
		// The menu key is sent as both down and up events to open the reader's menu. Clicking
		// txt_content then starts the contents screen for a result.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		reader.findViewById(R.id.txt_content).performClick();
		settle();
		// The contents intent must carry the chaptersurl and bookname extras the reader was
		// started with.
		Intent contents = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(ROChapterActivity.class.getName(), contents.getComponent().getClassName());
		assertEquals("http://books.example/Service/ChapterList.ashx?bookid=1001", contents.getStringExtra("chaptersurl"));
		assertEquals("The Lighthouse Keeper", contents.getStringExtra("bookname"));
	}

	/**
	 * Forty rounds, each moving the main looper 100 ms forward and sleeping 50 ms: about 4 s of
	 * looper time and 2 s of real time for downloads on other threads to post back.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void nextFreeChapterIsDownloadedPaidOneNeedsLoginThenPayment() throws Exception {
		Intent intent = new Intent().putExtra("ro", true).putExtra("chapterIndex", 0).putExtra("key_primeval_url", BOOK_URL);
		TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).get();

		ChapterState next = reader.requestChapter(1, Boolean.FALSE, false, true);
		// Status 6 comes with a local file whose text starts "Chapter 2 The Bottle".
		assertEquals(6, next.getStatus());
		assertTrue(BookFileUtils.readText(next.getLocalPath()).startsWith("Chapter 2 The Bottle"));

		// Signed out, index 2 answers 13. Index 4 lies past the fourth chapter and answers 7.
		// After signIn, index 2 requested with the third argument true answers 15.
		assertEquals(13, reader.requestChapter(2, Boolean.FALSE, false, true).getStatus());
		// the book has four chapters: a fifth is reported missing
		assertEquals(7, reader.requestChapter(4, Boolean.FALSE, false, true).getStatus());
		// Signed in, the server answers that it wasn't paid.
		signIn();
		assertEquals(15, reader.requestChapter(2, Boolean.FALSE, true, true).getStatus());
	}

	/** Signs in a new name (the server makes the account). */
	public static void signIn() throws Exception {
		// Threads are matched by simple class name, and join gives up after 10 s if the thread is
		// still running.
		for (Thread start : Thread.getAllStackTraces().keySet()) {
			if (start.getClass().getSimpleName().equals("InitThread")) {
				start.join(10000); // the start-up automatic sign-in would replace the session afterwards
			}
		}
		LoginParam param = new LoginParam();
		// A new name on each call comes from the nanosecond clock modulo 1,000,000, for example
		// "reader482913", so the stub makes a fresh account.
		param.setUserName("reader" + System.nanoTime() % 1000000);
		// The password goes through Encryptor with a fixed key string before it is put in the
		// login parameters.
		param.setPassword(Encryptor.getInstance().encrypt("n7=7=7d", "secret"));
		// The login URL is fetched through the "get" download manager with -1 as its second
		// argument. The session id parsed from the reply is stored before SessionManager records
		// the user, so both are in place before the reader asks for chapters again.
		ApplicationInit.sessionId = LoginTask.parseSessionId(DownloadManager.getInstance(DownloadType.get)
				.fetch(ServerUrls.server(LoginTask.buildUrl(param)), -1));
		SessionManager.setUser(param.getUserName(), param);
	}

	@Test
	public void nextFromChapterTwoOffersTheLoginThenThePurchaseHintOfChapterThree() throws Exception {
		Intent intent = new Intent().putExtra("ro", true).putExtra("chapterIndex", 1).putExtra("bookId", "1001")
				.putExtra("key_primeval_url", BOOK_URL);
		String second = Robolectric.buildActivity(TextViewerActivity.class, intent).get()
				.requestChapter(0, Boolean.FALSE, false, true).getLocalPath();
		TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class,
				new Intent(intent).putExtra("absolutePath", second)).setup().get();
		settle();
		// The chapter shown is kept by its index only: chapter 3 has no row to reopen.
		ChapterRecordDb records = new ChapterRecordDb(reader);
		records.open();
		// Column 0 of the row for book 1001, index 1, is expected to be the local path the reader
		// was opened on.
		Cursor row = records.query("1001", 1);
		assertTrue(row.moveToFirst());
		assertEquals(second, row.getString(0));
		assertEquals(0, records.query("1001", 2).getCount());
		row.close();
		records.close();

		reader.advanceChapter(false, false, 0, true);
		settle();
		// With no user signed in, moving on from chapter two brings up the login prompt. Its
		// positive button must start an activity for result with request code 1.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reader.getString(R.string.login_prompt_hint), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(reader).getNextStartedActivityForResult().requestCode);
		// The sign-in happens directly. The login screen's return is then delivered as
		// RESULT_CANCELED for request 1, after which the reader must show the pay view
		// (ro_pay_text) for chapter three while chapterIndex stays 1.
		signIn();
		reader.onActivityResult(1, Activity.RESULT_CANCELED, new Intent());
		settle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ro_pay_text));
		assertEquals(1, reader.chapterIndex);
	}
}
