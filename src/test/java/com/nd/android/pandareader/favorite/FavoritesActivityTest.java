/*
 * Opens FavoritesActivity and TextViewerActivity under Robolectric with real book files in a
 * temporary folder. It checks that history and bookmark rows open the book at the saved place and
 * can be deleted. The text-viewer hint is marked as seen before each test so that no hint gets in
 * the way of the reader. Background work is given time by settle, which advances the main looper
 * and sleeps between rounds. Rows are built by forcing a layout of the list.
 */
package com.nd.android.pandareader.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.common.guide.GuideTestSupport;
import com.nd.android.pandareader.common.guide.GuideType;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader_rmjdmm.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The reading history: newest first, a record opens its book where reading stopped. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
	/**
	 * Real files, because each history and bookmark row points at a book path on disk.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Creates an empty file under the given name and writes a history record for it, with a read
	 * time and a location. The dao is opened and closed here, so the activity reads the rows later
	 * on its own.
	 */
	private File record(String name, long readTime, long location) throws Exception {
		File book = temp.newFile(name);
		FavoriteRecord record = new FavoriteRecord();
		record.setFilePath(book.getAbsolutePath());
		record.setBookName(name);
		record.setReadTime(readTime);
		record.setLocation(location);
		FavoriteDao dao = new FavoriteDao();
		dao.open();
		dao.insert(record);
		dao.close();
		return book;
	}

	/**
	 * A ListView only creates its child views during layout, so it is measured and laid out at 480
	 * by 800 first. Without that, getChildAt would return null.
	 */
	private static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	@Before
	public void hintSeen() {
		GuideTestSupport.seen(GuideType.text_viewer);
	}

	@Test
	public void historyListsNewestFirstOpensAtThePlaceAndDeletes() throws Exception {
		// newer has the later read time, 2000, so it has to be the first row.
		File older = record("older.txt", 1000L, 10L);
		File newer = record("newer.txt", 2000L, 345L);
		FavoritesActivity history = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("newer.txt", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());

		// Clicking the row starts the text viewer with the book's path and the saved location,
		// 345.
		list.performItemClick(first, 0, 0);
		Intent opened = shadowOf(history).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(newer.getAbsolutePath(), opened.getStringExtra("absolutePath"));
		assertEquals(345L, opened.getLongExtra("location", 0));

		// Long press, "Delete", confirm.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		AlertDialog operations = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView choices = find(operations.getWindow().getDecorView(), ListView.class);
		// Position 1 in the operations list is "Delete", which opens a confirmation dialog.
		choices.performItemClick(null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list is only updated once the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(newer.getAbsolutePath(), ((FavoriteRecord) list.getAdapter().getItem(0)).getFilePath());
		// Removing the history row does not delete the book file.
		assertTrue(older.exists());

		// The menu item with id Menu.FIRST + 998 clears the whole history, and the "none" layout
		// appears.
		history.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 998));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.layout_none).getVisibility());
	}

	@Test
	public void aMarkSetInTheReaderIsListedOpensThereAndDeletes() throws Exception {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		File book = temp.newFile("marked.txt");
		FileOutputStream out = new FileOutputStream(book);
		// Two hundred lines make the book longer than one page, so the page turn below moves to a
		// location after the start.
		for (int i = 0; i < 200; i++) {
			out.write(("Line " + i + " of the marked book goes on for a while.\n").getBytes("UTF-8"));
		}
		out.close();
		Intent read = new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class);
		read.putExtra("absolutePath", book.getAbsolutePath());
		read.putExtra("from", "filebrowser");
		ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class, read).setup();
		settle();
		// Volume down turns the page, and the menu button opens the menu that holds the bookmark
		// button. Each key is allowed to settle before the next step.
		key(reader.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
		key(reader.get(), KeyEvent.KEYCODE_MENU);
		reader.get().findViewById(R.id.txt_bookmark).performClick();
		// The mark is taken on the turned page, so its location is greater than 0.
		long marked = find(reader.get().getWindow().getDecorView(), TextDraw.class).getPageLocation();
		assertTrue(marked > 0);
		reader.pause().stop().destroy();

		// show_view 1 opens the activity on its bookmark list instead of the history.
		Intent show = new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class).putExtra("show_view", 1);
		FavoritesActivity marks = Robolectric.buildActivity(FavoritesActivity.class, show).setup().get();
		ListView list = (ListView) marks.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(row(list, 0), 0, 0);
		Intent opened = shadowOf(marks).getNextStartedActivity();
		assertEquals(book.getAbsolutePath(), opened.getStringExtra("absolutePath"));
		assertEquals(marked, opened.getLongExtra("location", -1));
		// The started intent is run to check that the reader opens on the same page location that
		// was marked.
		TextViewerActivity again = Robolectric.buildActivity(TextViewerActivity.class, opened).setup().get();
		settle();
		assertEquals(marked, find(again.getWindow().getDecorView(), TextDraw.class).getPageLocation());

		// For a bookmark, a long press deletes at once, with no choice dialog, unlike the history
		// list.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, marks.findViewById(R.id.layout_none).getVisibility());
	}

	@Test
	public void aMarkOrTheHistoryOfAChapterReadOnlineOpensThatChapter() throws Exception {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		// External storage is mounted, the storage root exists, there are enough free blocks and
		// the server points at the stub. All of this is in place before the reader opens an online
		// chapter.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		new File(com.nd.android.pandareaderlib.util.file.BookFileUtils.storageRoot).mkdirs();
		org.robolectric.shadows.ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		System.setProperty(com.nd.android.pandareader.ServerUrls.SERVER_PROPERTY, stubserver.StubServer.start());
		File chapter = temp.newFile("2.txt");
		FileOutputStream out = new FileOutputStream(chapter);
		for (int i = 0; i < 200; i++) {
			out.write(("Line " + i + " of the second chapter goes on for a while.\n").getBytes("UTF-8"));
		}
		out.close();
		// The chapter is opened read-only as chapter index 1 of an online book, so the mark
		// records the book's link along with the chapter.
		Intent read = new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class).putExtra("absolutePath", chapter.getAbsolutePath())
				.putExtra("ro", true).putExtra("chapterIndex", 1).putExtra("key_primeval_url",
						"ndaction:readonline(http://books.example/Service/ChapterList.ashx?mt=4&bookid=1001&bookname=The%20Lighthouse%20Keeper&siteid=1)");
		ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class, read).setup();
		settle();
		key(reader.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
		key(reader.get(), KeyEvent.KEYCODE_MENU);
		reader.get().findViewById(R.id.txt_bookmark).performClick();
		long marked = find(reader.get().getWindow().getDecorView(), TextDraw.class).getPageLocation();
		reader.pause().stop().destroy();
		// The queue of started activities is cleared so that the next intent read comes from the
		// mark's click and not from this reader's start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		Intent show = new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class).putExtra("show_view", 1);
		FavoritesActivity marks = Robolectric.buildActivity(FavoritesActivity.class, show).setup().get();
		ListView list = (ListView) marks.findViewById(R.id.listView);
		list.performItemClick(row(list, 0), 0, 0);
		// Opening the mark goes through the book's link and work in the background, so the looper
		// is given two rounds before the started activity is read.
		settle();
		settle();
		// The intent is read from the application, not from the activity, because the chapter's
		// reader is started from there.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("chapterIndex", -1));
		assertTrue(marked > 0);
		assertEquals(marked, opened.getLongExtra("location", -1));

		// The reading history reopens the chapter left, not the book's contents.
		Thread.sleep(2100); // the router takes the same link once in two seconds
		FavoritesActivity history = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		list = (ListView) history.findViewById(R.id.listView);
		list.performItemClick(row(list, 0), 0, 0);
		settle();
		settle();
		opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("chapterIndex", -1));
	}

	/**
	 * Sends a full key press, down and then up, and then lets the result settle.
	 */
	private static void key(android.app.Activity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
	}

	/**
	 * Runs 20 rounds, each moving the main looper on by 100 ms of fake time and sleeping 20 ms of
	 * real time so that background threads can post their results. In total that is 2 s of looper
	 * time and at least 400 ms of real time. An interrupt ends the rounds early.
	 */
	private static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The first view of the given type in the tree under view (also used by UserCentreTest). */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// Children are searched in order and depth first, so the match closest to the front of the
		// tree wins. The method returns null if there is no match.
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
