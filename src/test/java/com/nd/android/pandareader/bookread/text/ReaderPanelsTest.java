/*
 * Drives the text reader through its gesture, panel and drawer paths, using a plain-text book
 * written into a temporary folder and the stub server started in setUp. Each test builds a book
 * with book(), opens it through open(), sends real touch or key events, and then calls settle() so
 * that loading, timers and network replies finish before the assertions run. setUp and tearDown
 * reset the static application context, the server property and the signed-in user, because the
 * reader and SessionManager read these as shared state across tests. The drawer tests need a
 * signed-in user and a first open that links the file to a shop id.
 */
package com.nd.android.pandareader.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.common.guide.GuideTestSupport;
import com.nd.android.pandareader.common.guide.GuideType;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdDataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/** The reader's display gestures, auto scroll and read aloud, and the drawer against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPanelsTest {
	/**
	 * Gives each test a fresh folder; newFile refuses a name that already exists, so book() can
	 * run only once per test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Before
	public void setUp() {
		// The reader reads this static context, so it must be set before any activity is built.
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		// Marks the first-open tap-zone guide as seen; while that guide is up it takes the taps
		// and keys meant for the page.
		GuideTestSupport.seen(GuideType.text_viewer);
		// Every server call the reader makes goes to the stub server, whose answers the drawer
		// assertions depend on.
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
		SessionManager.setUser(null, null);
	}

	@After
	public void tearDown() {
		// Signing in sets the user and the session id, so both are cleared here; otherwise a later
		// test in the same JVM would start signed in and still pointed at the stub server.
		SessionManager.setUser(null, null);
		ApplicationInit.sessionId = null;
		System.clearProperty(ServerUrls.SERVER_PROPERTY);
	}

	/**
	 * Writes the given title line and then 200 numbered lines in UTF-8, enough for several pages.
	 * This lets read-aloud move across pages, and a known title lets the stub shop recognise the
	 * book.
	 */
	private File book(String firstLine) throws Exception {
		File file = temp.newFile("keeper.txt");
		StringBuilder text = new StringBuilder(firstLine).append('\n');
		for (int i = 0; i < 200; i++) {
			text.append("The keeper climbed the stairs again, night ").append(i).append(".\n");
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		return file;
	}

	private static TextViewerActivity open(File file) {
		// The reader finds the book only through the "absolutePath" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class);
		intent.putExtra("absolutePath", file.getAbsolutePath());
		// setup() runs the activity up to resumed, and settle() then lets the book finish loading
		// before the caller reads the page.
		TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
		settle();
		return reader;
	}

	/**
	 * Runs 20 rounds. Each round moves the main looper's clock 100 ms and runs what is due, then
	 * sleeps 40 ms of real time so that background threads can post their results for the next
	 * round. In total that is 2 s of looper time and about 0.8 s of wall time.
	 */
	private static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and keeps the remaining rounds from running.
				return;
			}
		}
	}

	/**
	 * Builds a multi-pointer event with one pointer per y value, all at the same x and with ids 0,
	 * 1 and so on in array order, so a two-finger gesture can be sent in a single event.
	 */
	private static MotionEvent touch(int action, float[] ys, float x) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ys.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
		for (int i = 0; i < ys.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x;
			coords[i].y = ys[i];
		}
		long t = SystemClock.uptimeMillis();
		// The trailing arguments are meta and button state 0, x and y precision 1, and device,
		// edge flags, source and flags 0; down time and event time are both the current uptime.
		return MotionEvent.obtain(t, t, action, ys.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void spreadingTwoFingersEnlargesTheFontAndTheSizeIsKept() throws Exception {
		TextViewerActivity reader = open(book("A tale"));
		int size = SettingManager.getInstance().getFontSize();
		float x = reader.textDraw.getWidth() / 2f, y = reader.textDraw.getHeight() / 2f;
		reader.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] {y - 30}, x));
		// Shifting 1 left by 8 puts pointer index 1 into the action, so this reports the second
		// finger going down. The fingers start 60 px apart, and the move that follows spreads them
		// to 200 px.
		reader.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), new float[] {y - 30, y + 30}, x));
		reader.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] {y - 100, y + 100}, x));
		reader.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), new float[] {y - 100, y + 100}, x));
		// The gesture finishes in order: the second finger goes up, then the first, so the reader
		// sees a complete pinch.
		reader.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[] {y - 100}, x));
		settle();
		// For this 60 px to 200 px spread the size is expected to grow by exactly 14. Reading it
		// back from SettingManager rather than from the view shows that the new size was stored.
		assertEquals(size + 14, SettingManager.getInstance().getFontSize());
	}

	@Test
	public void readAloudGoesThroughThePagesAndAutoScrollByPageKeepsThePageForTheReadingPace() throws Exception {
		TextViewerActivity reader = open(book("A tale"));
		// Starts read-aloud; the speech engine is created here, and the test fetches it afterwards
		// as the last instance created.
		reader.startAutoRead(true);
		settle();
		ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// the engine is ready (a device's engine tells so itself; Robolectric's stand-in never does),
		// and it ends each utterance at once: page after page is read to the end
		speech.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
		settle();
		assertTrue(speech.getSpokenTextList().size() > 1);
		assertTrue(speech.getSpokenTextList().get(0).startsWith("A tale\nThe keeper climbed"));
		// Reading has reached the end of the book, within half a percent.
		assertEquals(100f, reader.textDraw.getPercent(), 0.5f);

		// Goes back to the start so that any page turn made by auto scroll would show as a nonzero
		// position.
		reader.textDraw.setLocation(0, 0, 0);
		TextViewerActivity.showScrollStyleDialog(reader);
		android.app.AlertDialog styles = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the third item of the scroll-style list, the by-page style in the test name, and
		// confirms it with the positive button.
		shadowOf(styles).clickOnItem(2);
		styles.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The real sleep lets the scroll thread run on wall-clock time. At the reading pace, 1.5 s
		// is too short to leave the first page.
		Thread.sleep(1500);
		settle();
		// a page stays on screen for as long as the pixel pace takes to cross it, not a few ms
		assertEquals(0, reader.textDraw.getCurrentPosition());
		// Stops auto-turn so that its thread does not keep moving the page after the test ends.
		reader.stopAutoTurn(true);
	}

	@Test
	public void theMenusBrightnessItemShowsThePanelWherePlusRaisesTheLevelAndThePanelHides() throws Exception {
		TextViewerActivity reader = open(book("A tale"));
		// A menu key down and up opens the reader's menu, and menu item 2 opens the brightness
		// panel.
		reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
		reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU));
		settle();
		reader.findViewById(R.id.text_menu_item_2).performClick();
		assertTrue(reader.bottomPanel.isShowing());
		android.widget.SeekBar bar = (android.widget.SeekBar) reader.findViewById(R.id.bar_brightness);
		// The first press happens before the baseline is read, so the assertion covers only one
		// later step.
		reader.findViewById(R.id.btn_maxish_brightness).performClick();
		int before = bar.getProgress();
		reader.findViewById(R.id.btn_maxish_brightness).performClick();
		// Each press adds 10 to the level, capped at 255; for example, 250 becomes 255.
		assertEquals(Math.min(255, before + 10), bar.getProgress());
		// With no input for 4 s of looper time, the panel hides on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(!reader.bottomPanel.isShowing());
	}

	/**
	 * Opens the menu, then taps the centre of the drawer handle at its window position. The tap
	 * goes through the decor view, so normal hit-testing delivers it to the handle over the menu.
	 */
	private static void openDrawer(TextViewerActivity reader) {
		reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
		reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU));
		settle();
		View handle = reader.drawer.getHandle();
		int[] at = new int[2];
		handle.getLocationInWindow(at);
		float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	@Test
	public void theDrawerIdentifiesALocalBookThenASignedInReaderCommentsAndOpensTheTipPanel() throws Exception {
		File file = book("The Lighthouse Keeper");
		// Signs in first, because commenting and the tip panel in this test are reached as a
		// signed-in reader.
		ReadOnlineChapterTest.signIn();
		// The first open with the drawer shown sends the title to the shop, and the shop's reply
		// is stored against the file path.
		openDrawer(open(file));
		// the shop knew the book by its title: the file is linked to its id
		assertEquals("1001", NdDataHelper.getAppraisedInfo(file.getAbsolutePath()).bookId);

		// A fresh reader is opened so that the drawer is built for a book that already has its
		// shop id.
		TextViewerActivity reader = open(file);
		openDrawer(reader);
		// Tapping the bottom strip opens the comment form; the text is typed and sent, and the
		// server's success shows as a toast.
		reader.findViewById(R.id.comment_bottom_layout).performClick();
		((EditText) reader.findViewById(R.id.comment_main).findViewById(R.id.editText_content)).setText("A fine keeper");
		reader.findViewById(R.id.comment_main).findViewById(R.id.tv_send).performClick();
		settle();
		assertEquals(reader.getString(R.string.comment_successed), ShadowToast.getTextOfLatestToast());

		// The reward button and then the reward strip must both be tapped before the tip panel is
		// shown.
		reader.findViewById(R.id.btn_reward).performClick();
		settle();
		reader.findViewById(R.id.reward_bottom_layout).performClick();
		settle();
		assertNotNull(reader.findViewById(R.id.reward_main));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.reward_main).getVisibility());
	}

	@Test
	public void aNoteSharedToTheShopIsListedInTheDrawersNotesTab() throws Exception {
		File file = book("The Lighthouse Keeper");
		ReadOnlineChapterTest.signIn();
		// As in the test above, this first open only links the file to its shop id.
		openDrawer(open(file)); // identifies the book
		TextViewerActivity reader = open(file);
		// A long press on the page starts the note editor for result. Its reply is delivered back
		// by hand with receiveResult, which is what brings the note into the reader.
		TextViewerActivityTest.longPress(reader.textDraw);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		android.app.Activity editor = Robolectric.buildActivity(NoteEditActivity.class, started.intent).setup().get();
		TextViewerActivityTest.firstOf(editor.getWindow().getDecorView(), EditText.class).setText("Lonely work");
		// Ticking the box shares the note to the shop, and that sharing is what produces the
		// success toast.
		TextViewerActivityTest.firstOf(editor.getWindow().getDecorView(), android.widget.CheckBox.class).setChecked(true);
		TextViewerActivityTest.firstOf(editor.getWindow().getDecorView(), android.widget.Button.class).performClick();
		shadowOf(reader).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		settle();
		assertEquals(reader.getString(R.string.comment_successed), ShadowToast.getTextOfLatestToast());

		openDrawer(reader);
		reader.findViewById(R.id.btn_note).performClick();
		settle();
		// The notes tab in the drawer shows a count of exactly one note.
		assertEquals(reader.getString(R.string.note_count_hint, 1), ((android.widget.TextView) reader.findViewById(R.id.tv_note_count_hint)).getText().toString());
	}
}
