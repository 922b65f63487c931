/*
 * Tests the books bundled for a first run. After DirectoryInitializer.initDirectories the book
 * root holds them, among them an .ndl link to an online book. BookInfoLoader reads the link, and
 * tapping it on the shelf opens SynopsisActivity. Confirming there fetches the book from
 * StubServer, whose address is put into the ServerUrls system property, and then starts the text
 * reader. Static state in BookShelfManager and MagazineStore is reset before each test, as in the
 * shelf tests.
 */
package com.nd.android.pandareader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookread.info.BookInfo;
import com.nd.android.pandareader.bookread.info.BookInfoLoader;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookshelf.synopsis.BookSynopsisHelper;
import com.nd.android.pandareader.bookshelf.synopsis.SynopsisActivity;
import com.nd.android.pandareader.misc.init.DirectoryInitializer;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stubserver.StubServer;

/** The books bundled for a first run: a link to an online book shows its synopsis once, then reads online. */
@RunWith(RobolectricTestRunner.class)
public class DefaultBookTest {
	private File root;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(BookFileUtils.storageRoot).mkdirs();
		// Code that asks how much space "/" has gets nonzero block counts.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		root = new File(BookFileUtils.getRootPath());
		ReflectionHelpers.setStaticField(BookShelfManager.class, "initFlag", -1);
		ReflectionHelpers.setStaticField(MagazineStore.class, "helper", null);
		// StubServer answers the book requests in place of a remote server.
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ndlLinkNamesTheOnlineBook() {
		DirectoryInitializer.initDirectories(RuntimeEnvironment.getApplication(), true);
		BookInfo info = BookInfoLoader.load(new File(root, "letters from the valley.ndl").getAbsolutePath());
		assertEquals("1003", info.getId());
		assertEquals("5", info.getType());
		assertEquals("Letters from the Valley", info.getName());
		assertTrue(info.getUrl().startsWith("ndaction:readonline("));
		// A plain text book is no link, so loading its info yields null.
		assertEquals(null, BookInfoLoader.load(new File(root, "welcome.txt").getAbsolutePath()));
	}

	@Test
	public void bundledOnlineBookShowsItsSynopsisOnceReadsOnlineAndCountsTheChaptersLeft() throws Exception {
		DirectoryInitializer.initDirectories(RuntimeEnvironment.getApplication(), true);
		File link = new File(root, "letters from the valley.ndl");
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		idle();
		int index = shelf.fileList.indexOf(link);
		assertTrue(index >= 0);
		ViewGroup table = (ViewGroup) shelf.pageAdapter.getPageView(0);
		// The cell is found by row and column, as in the shelf tests: row index / columnCount,
		// column index % columnCount.
		View cell = ((ViewGroup) table.getChildAt(index / shelf.columnCount)).getChildAt(index % shelf.columnCount);
		cell.findViewById(R.id.shelf_cover).performClick();
		Intent synopsisIntent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(SynopsisActivity.class.getName(), synopsisIntent.getComponent().getClassName());

		SynopsisActivity synopsis = Robolectric.buildActivity(SynopsisActivity.class, synopsisIntent).setup().get();
		assertEquals("Letters from the Valley", ((TextView) synopsis.findViewById(R.id.name)).getText().toString());
		assertEquals("Mara Quill", ((TextView) synopsis.findViewById(R.id.author)).getText().toString());
		assertTrue(((String) synopsis.findViewById(R.id.url).getTag()).endsWith("&id=1003"));
		Thread.sleep(2100); // the router drops the same link again within 2 s (opening the dialog fetched it silently)
		synopsis.findViewById(R.id.btn_ok).performClick();
		// Confirming the synopsis marks the bundled book as read, so it is shown only once.
		assertFalse(BookSynopsisHelper.isDefaultBookUnread(link));

		Intent reader = null;
		// The book arrives off the main thread, so the looper is drained every 20 ms for up to 10
		// s until a started activity appears; the application is asked because the start does not
		// come from the shelf.
		for (long end = System.currentTimeMillis() + 10000; reader == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(reader);
		assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		// The downloaded text, not the link, is what the reader opens.
		assertTrue(BookFileUtils.readText(reader.getStringExtra("absolutePath")).startsWith("Letter 1 Spring"));

		// Two of the book's three chapters are left to read.
		shelf.refreshFileList();
		table = (ViewGroup) shelf.pageAdapter.getPageView(0);
		cell = ((ViewGroup) table.getChildAt(index / shelf.columnCount)).getChildAt(index % shelf.columnCount);
		// The badge now shows the count of chapters still unread instead of a new mark.
		assertEquals("2", ((TextView) cell.findViewById(R.id.hint_tip)).getText().toString());
	}

	@Test
	public void aLinkWithoutABookClosesItsSynopsis() {
		// No file exists at this path, so the synopsis finishes as soon as it is set up.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SynopsisActivity.class)
				.putExtra("internal_bookpath", new File(root, "missing.ndl").getAbsolutePath());
		assertTrue(Robolectric.buildActivity(SynopsisActivity.class, intent).setup().get().isFinishing());
	}
}
