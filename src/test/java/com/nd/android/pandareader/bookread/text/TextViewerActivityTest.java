/*
 * Opens the text reader the way the file browser does, with a 200-line UTF-8 book written fresh
 * before each test, and drives it through key presses, long presses, taps, panels and activity
 * results. open() builds and settles a reader. A test that needs saved state, such as a note, a
 * turned page or an unfinished book, destroys the first reader and opens a new one on the same
 * file. Results from child activities such as the note editor, the contents list and the chapter
 * split are fed back by hand with receiveResult. longPress and firstOf are package-visible and are
 * also used by the reader panel tests.
 */
package com.nd.android.pandareader.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.common.guide.GuideTestSupport;
import com.nd.android.pandareader.common.guide.GuideType;
import com.nd.android.pandareader.favorite.FavoriteDao;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/** The text reader as the file browser opens it. */
@RunWith(RobolectricTestRunner.class)
public class TextViewerActivityTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Usually the tale written in writeBook; some tests point it at another file before calling
	 * open(), which always opens this field's path.
	 */
	private File book;

	@Before
	public void writeBook() throws Exception {
		// The guide is marked seen here; the hint test turns it back on for itself.
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		GuideTestSupport.seen(GuideType.text_viewer);
		book = temp.newFile("tale.txt");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			text.append("Line ").append(i).append(" of the tale goes on for a while.\n");
		}
		FileOutputStream out = new FileOutputStream(book);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
	}

	/**
	 * The "from" extra marks the book as opened from the file browser, which the next-article bar
	 * uses to look for other books in the same folder.
	 */
	private ActivityController<TextViewerActivity> open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class);
		intent.putExtra("absolutePath", book.getAbsolutePath());
		intent.putExtra("from", "filebrowser");
		ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup();
		settle();
		return reader;
	}

	/**
	 * Like the reader-panel version, this runs 2 s of looper time in 20 rounds, but it sleeps 20
	 * ms per round, about 0.4 s of wall time in total.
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

	/**
	 * Presses the centre of the view and advances the looper a full second before releasing, so
	 * the long-press timeout fires while the finger is still down. The up event carries the
	 * matching time, t plus 1000.
	 */
	static void longPress(TextDraw draw) {
		long t = SystemClock.uptimeMillis();
		float x = draw.getWidth() / 2f, y = draw.getHeight() / 2f;
		draw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		draw.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNoteOnALongPressedPassageIsSavedAndShownOnReopening() {
		ActivityController<TextViewerActivity> reader = open();
		TextViewerActivity activity = reader.get();
		TextDraw draw = activity.textDraw;
		// The long press needs a loaded page to select text from.
		assertTrue(draw.isLoaded());
		longPress(draw);
		String passage = draw.getSelectedText();
		assertTrue(passage.startsWith("Line "));

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(NoteEditActivity.class.getName(), started.intent.getComponent().getClassName());
		// The request code tells the reader that a new note is being written, as opposed to 8200
		// for editing one.
		assertEquals(8100, started.requestCode);
		Activity editor = Robolectric.buildActivity(NoteEditActivity.class, started.intent).setup().get();
		android.view.View form = editor.getWindow().getDecorView();
		firstOf(form, EditText.class).setText("worth reading twice");
		// Saving finishes the editor. Its result code and intent are read from the editor's shadow
		// and handed to the reader.
		firstOf(form, Button.class).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(activity).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Destroying the reader saves the note, which is then read straight from the database.
		reader.pause().stop().destroy();

		FavoriteDao dao = new FavoriteDao();
		dao.open();
		// The query is by file path and 0, and the note's text is in column 2 of the cursor.
		Cursor notes = dao.queryNotes(book.getAbsolutePath(), 0);
		assertTrue(notes.moveToFirst());
		assertEquals("worth reading twice", notes.getString(2));
		notes.close();
		dao.close();

		TextViewerActivity again = open().get();
		// Goes to the start of the book, where the noted passage lies, so that the page counts as
		// being at a bookmark.
		again.textDraw.setLocation(0, 0, 0);
		settle();
		assertTrue(again.textDraw.isAtBookmark());
		// A long press on the noted passage edits that note (8200) and offers its text.
		longPress(again.textDraw);
		started = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(8200, started.requestCode);
		assertEquals("worth reading twice", started.intent.getStringExtra("note"));
	}

	private static void key(Activity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
	}

	@Test
	public void theVolumeKeyTurnsThePageAndTheBookReopensThere() {
		ActivityController<TextViewerActivity> reader = open();
		TextDraw draw = reader.get().textDraw;
		// A fresh book opens at position 0, so any positive position afterwards shows that the
		// page turned.
		assertEquals(0, draw.getCurrentPosition());
		key(reader.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
		long turned = draw.getCurrentPosition();
		assertTrue(turned > 0);
		reader.pause().stop().destroy();

		// The new reader must restore the exact position that the destroyed one saved.
		assertEquals(turned, open().get().textDraw.getCurrentPosition());
	}

	@Test
	public void theFirstOpenShowsTheTapZoneHintAndPagesTurnOnceATapClosesIt() {
		GuideTestSupport.unseen(GuideType.text_viewer);
		TextViewerActivity activity = open().get();
		android.view.ViewGroup hint = (android.view.ViewGroup) GuideTestSupport.shown(GuideType.text_viewer);
		// While the hint is showing, a volume-down key must not turn the page.
		assertEquals(5, hint.getChildCount()); // previous, line, menu, line, next
		key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0, activity.textDraw.getCurrentPosition());

		// A tap on the hint closes it, and only after that do keys reach the page.
		hint.performClick();
		settle();
		key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(activity.textDraw.getCurrentPosition() > 0);
	}

	@Test
	public void theMenuTogglesABookmarkOnThePageAndTheDayNightItemFollowsTheMode() {
		TextViewerActivity activity = open().get();
		key(activity, KeyEvent.KEYCODE_MENU);
		assertEquals(android.view.View.VISIBLE, activity.bottomMenu.getVisibility());
		assertFalse(activity.hasFavorite());
		// The same item adds the bookmark and then removes it; hasFavorite reads the saved state.
		activity.findViewById(R.id.txt_bookmark).performClick();
		assertTrue(activity.hasFavorite());
		activity.findViewById(R.id.txt_bookmark).performClick();
		assertFalse(activity.hasFavorite());

		// The day/night item then offers the other mode.
		TextView mode = (TextView) activity.findViewById(R.id.text_menu_item_4);
		assertEquals(activity.getString(R.string.label_menu_nightmode), mode.getText().toString());
		mode.performClick();
		assertEquals(activity.getString(R.string.label_menu_daymode), mode.getText().toString());
	}

	@Test
	public void anEpubChapterReadsAsTextAndTheContentsOpenAnother() throws Exception {
		File epub = temp.newFile("tiny.epub");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
		// Builds the smallest book the opener follows: the container names b.opf, whose spine
		// orders a.html and then b.html.
		put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"b.opf\"/></rootfiles></container>");
		put(zip, "b.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><manifest>"
				+ "<item id=\"a\" href=\"a.html\"/><item id=\"b\" href=\"b.html\"/></manifest>"
				+ "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>");
		put(zip, "a.html", "<html><body><h1>First</h1><p>One.</p></body></html>");
		put(zip, "b.html", "<html><body><h1>Second</h1><p>Two.</p></body></html>");
		zip.close();
		book = epub;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class);
		intent.putExtra("absolutePath", epub.getAbsolutePath());
		// Chapter index 1 opens the second spine item; each chapter's heading and paragraph come
		// out on their own lines.
		intent.putExtra("chapter_index", 1);
		TextViewerActivity activity = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
		settle();
		assertTrue(activity.textDraw.getPageText().startsWith("Second\nTwo."));

		key(activity, KeyEvent.KEYCODE_MENU);
		activity.findViewById(R.id.txt_content).performClick();
		ShadowActivity.IntentForResult contents = shadowOf(activity).getNextStartedActivityForResult();
		// The contents list is started for result, and picking chapter 0 returns the first
		// chapter.
		assertEquals(10010, contents.requestCode);
		Intent chosen = new Intent().putExtra("chapter_index", 0).putExtra("absolutePath", epub.getAbsolutePath());
		shadowOf(activity).receiveResult(contents.intent, Activity.RESULT_OK, chosen);
		settle();
		assertTrue(activity.textDraw.getPageText().startsWith("First\nOne."));
		// At the chapter's end the next article is the book's next chapter.
		activity.textDraw.setLocation(-1, 0, 0);
		settle();
		key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.hintbar_end).getVisibility());
		android.view.View oldPanel = activity.statePanel;
		activity.findViewById(R.id.jumpi_end).performClick();
		settle();
		assertTrue(activity.textDraw.getPageText().startsWith("Second\nTwo."));
		// The jump replaces the status panel, so the old one must be detached rather than left
		// drawn underneath.
		assertFalse(oldPanel.isAttachedToWindow()); // no stale status bar drawn over the new one
	}

	@Test
	public void theNextArticleOfAnArchiveEntryIsTheNextEntry() throws Exception {
		File archive = temp.newFile("pair.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
		put(zip, "first.txt", "The first entry.");
		put(zip, "second.txt", "The second entry.");
		zip.close();
		java.util.ArrayList<String> names = new java.util.ArrayList<String>(java.util.Arrays.asList("first.txt", "second.txt"));
		// An archive entry is described by the archive path, the entry name and index, the full
		// name lists, and an id for each entry.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class)
				.putExtra("absolutePath", archive.getAbsolutePath()).putExtra("compressFileAbsolutePath", archive.getAbsolutePath())
				.putExtra("from", "RARBrowser").putExtra("chapterName", "first.txt").putExtra("chapterIndex", 0)
				.putStringArrayListExtra("filePathList", names).putStringArrayListExtra("fileList", names)
				.putStringArrayListExtra("compressEntryIdList", new java.util.ArrayList<String>(java.util.Arrays.asList("0", "1")));
		TextViewerActivity activity = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
		settle();
		assertTrue(activity.textDraw.getPageText().startsWith("The first entry."));
		key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		// The jump starts a new reader for the next entry; the test checks that new reader's
		// intent and then builds it by hand.
		activity.findViewById(R.id.jumpi_end).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(archive.getAbsolutePath(), next.getStringExtra("absolutePath"));
		assertEquals("second.txt", next.getStringExtra("chapterName"));
		assertEquals(1, next.getIntExtra("chapterIndex", -1));
		TextViewerActivity second = Robolectric.buildActivity(TextViewerActivity.class, next).setup().get();
		settle();
		assertTrue(second.textDraw.getPageText().startsWith("The second entry."));
	}

	@Test
	public void theProgressBarGoesToAPercentAndBackwardReturnsThenATapTurnsThePage() {
		TextViewerActivity activity = open().get();
		TextViewerActivity.showProgressPanel(activity);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seek);
		// 500 is expected to land at 50%, within one percent.
		bar.setProgress(500);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		settle();
		assertEquals(50f, activity.textDraw.getPercent(), 1f);
		long there = activity.textDraw.getCurrentPosition();
		// Backward returns to the position held before the jump, here the start; forward goes back
		// to the jump target.
		activity.findViewById(R.id.button_backwark).performClick();
		settle();
		assertEquals(0, activity.textDraw.getCurrentPosition());
		activity.findViewById(R.id.button_forware).performClick();
		settle();
		assertEquals(there, activity.textDraw.getCurrentPosition());
		// Closed, the panel leaves the next tap to the page: one on the lower third turns it.
		key(activity, KeyEvent.KEYCODE_BACK);
		TextDraw draw = activity.textDraw;
		long t = SystemClock.uptimeMillis();
		draw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, draw.getWidth() / 2f, draw.getHeight() * 0.9f, 0));
		draw.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, draw.getWidth() / 2f, draw.getHeight() * 0.9f, 0));
		settle();
		assertTrue(draw.getCurrentPosition() > there);
	}

	@Test
	public void searchJumpsToTheHitThenTellsTheEndOrNothingFound() {
		TextViewerActivity activity = open().get();
		activity.showHintBar();
		EditText keyword = (EditText) activity.findViewById(R.id.keyword_text);
		keyword.setText("Line 150 of");
		// The first search jumps to the only match, and searching again from there reports the end
		// of the search.
		activity.findViewById(R.id.search_start_button).performClick();
		settle();
		assertTrue(activity.textDraw.getPageText().contains("Line 150 of"));
		activity.findViewById(R.id.search_start_button).performClick();
		settle();
		assertEquals(activity.getString(R.string.textBrowser_hint_searchEnd), ShadowToast.getTextOfLatestToast());
		// A phrase that is not in the book gives the not-found toast instead.
		keyword.setText("no such words");
		activity.findViewById(R.id.search_start_button).performClick();
		settle();
		assertEquals(activity.getString(R.string.noFound), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDrawerBuildsItsPanelsAndShowsTheServersRecommendations() {
		// The property is cleared in finally, so later tests do not use the stub server even if an
		// assertion fails.
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
		try {
			TextViewerActivity activity = open().get();
			key(activity, KeyEvent.KEYCODE_MENU);
			// A tap on the handle, through the window, pulls the drawer open over the menu.
			android.view.View handle = activity.drawer.getHandle();
			int[] at = new int[2];
			handle.getLocationInWindow(at);
			float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
			long t = SystemClock.uptimeMillis();
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			settle();
			assertTrue(activity.drawer.isOpened());
			assertEquals(android.view.View.VISIBLE, activity.drawer.getVisibility());
			assertNotNull(activity.commentPanel);
			// Signed out, the sign-in strip shows the days' coins and asks to log in.
			assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.layout_sign)).getChildCount() > 0);
			assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.panel_logout).getVisibility());
			assertTrue(count(activity.drawer, RecommendCoverView.class) > 0);
		} finally {
			System.clearProperty(ServerUrls.SERVER_PROPERTY);
		}
	}

	@Test
	public void pastTheEndOfTheLastBookTheEndScreenShowsWithShelfAndShopTheServersBooksAndAnUnfinishedBookOpens() throws Exception {
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
		try {
			// A book read a page into, kept outside the app folder.
			ActivityController<TextViewerActivity> unfinished = open();
			key(unfinished.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
			unfinished.pause().stop().destroy();
			String tale = book.getAbsolutePath();
			// The short book is kept in its own folder, so the next-article bar finds no other
			// book next to it.
			book = new File(temp.newFolder("other"), "short.txt");
			FileOutputStream out = new FileOutputStream(book);
			out.write("A short one.".getBytes("UTF-8"));
			out.close();
			TextViewerActivity activity = open().get();
			// Jumps to the end, so the volume key shows the end bar and its second button ends the
			// book.
			activity.textDraw.setLocation(-1, 0, 0);
			settle();
			key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
			// the next-article bar: no other book in the folder, its second button ends the book
			assertEquals(activity.getString(R.string.common_label_none), ((TextView) activity.findViewById(R.id.jumpgoal_end)).getText());
			activity.findViewById(R.id.jumpother_end).performClick();
			settle();
			assertNotNull(activity.endRecommendView);
			assertEquals(android.view.View.VISIBLE, activity.endRecommendView.getVisibility());
			assertTrue(activity.findViewById(R.id.btn_toBookShelf).hasOnClickListeners());

			// the server's books in the top gallery: a tap opens the book's detail page in the shop
			assertEquals(android.view.View.VISIBLE, activity.topGallery.getVisibility());
			com.nd.netprotocol.NdAppraiseRecommendData.RecommendData first =
					(com.nd.netprotocol.NdAppraiseRecommendData.RecommendData) activity.topGalleryItems.get(0);
			galleryItem(activity.topGallery, 0).performClick();
			String detail = shadowOf(activity).getNextStartedActivity().getStringExtra("code_visit_url");
			// The detail URL must name the detail page and end with the id of the first gallery
			// item.
			assertTrue(detail, detail.contains("/Detail.aspx?") && detail.endsWith("&id=" + first.id));

			activity.findViewById(R.id.btn_tab_unfinish).performClick();
			settle();
			assertTrue(activity.panelGalleryItems.size() > 0);
			galleryItem(activity.panelGallery, 0).performClick();
			assertEquals(tale, shadowOf(activity).getNextStartedActivity().getStringExtra("absolutePath"));
		} finally {
			System.clearProperty(ServerUrls.SERVER_PROPERTY);
		}
	}

	/** The view of a gallery's item, which a tap on its cover clicks. */
	private static android.view.View galleryItem(android.view.ViewGroup gallery, int position) {
		// The gallery's first child holds the item views in order, so position n is its nth child.
		return ((android.view.ViewGroup) gallery.getChildAt(0)).getChildAt(position);
	}

	@Test
	public void theSmartSplitFindsTheChaptersAndTheChosenOneOpens() throws Exception {
		StringBuilder text = new StringBuilder();
		// Three chapters, each a "Chapter n" title followed by 60 lines, give the split three
		// chapters to find.
		for (int c = 1; c <= 3; c++) {
			text.append("Chapter ").append(c).append(" The part\n");
			for (int i = 0; i < 60; i++) {
				text.append("Words of part ").append(c).append(", line ").append(i).append(".\n");
			}
		}
		FileOutputStream out = new FileOutputStream(book);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		TextViewerActivity activity = open().get();
		key(activity, KeyEvent.KEYCODE_MENU);
		activity.findViewById(R.id.text_menu_item_8).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(989, started.requestCode);
		Activity split = Robolectric.buildActivity(
				com.nd.android.pandareader.bookread.text.readfile.ChapterIdentify.class, started.intent).setup().get();
		settle();
		android.widget.ListView list = firstOf(split.getWindow().getDecorView(), android.widget.ListView.class);
		assertEquals(3, list.getAdapter().getCount());
		// Position 2 is the third chapter; the split's result is passed back to the reader, which
		// then opens at that chapter's title.
		list.performItemClick(null, 2, 2);
		shadowOf(activity).receiveResult(started.intent, shadowOf(split).getResultCode(), shadowOf(split).getResultIntent());
		settle();
		assertTrue(activity.textDraw.getPageText().startsWith("Chapter 3 The part"));
	}

	/**
	 * Counts the view and all of its descendants that are instances of type, subclasses included.
	 */
	private static int count(android.view.View view, Class<?> type) {
		int n = type.isInstance(view) ? 1 : 0;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				n += count(((android.view.ViewGroup) view).getChildAt(i), type);
			}
		}
		return n;
	}

	/**
	 * Writes one UTF-8 entry and closes it before the next putNextEntry.
	 */
	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes("UTF-8"));
		zip.closeEntry();
	}

	@SuppressWarnings("unchecked")
	static <T> T firstOf(android.view.View view, Class<T> type) {
		if (view.getClass() == type) {
			return (T) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = firstOf(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
