/*
 * Exercises TextDraw both through its static line breaker and through a full view that is measured
 * and laid out at 480 by 800. Each test starts in page-turn mode with PageCache and
 * TextLayoutCache emptied, so pages and layouts cached under an earlier key cannot carry over into
 * it. Edge and ready notices reach loadHandler as messages, and loadHandler copies them into
 * loadMessages. A test clears that list, acts, and idles the main looper before it reads the list.
 * A saved reading position belongs to the key string passed to the constructor, so a new view with
 * the same key resumes it and a view with another key starts at 0.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareaderlib.book.BookSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Line breaking, paging, turning past the ends, jumps and keeping the position; the layout takes
 * the typesetting and font settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TextDrawTest {
	/**
	 * Copies are stored because the looper recycles each Message once handleMessage returns, so
	 * the original's what and arg1 could change before a test reads them.
	 */
	private final List<Message> loadMessages = new ArrayList<Message>();
	private final Handler loadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			loadMessages.add(Message.obtain(msg));
		}
	};

	@Before
	public void pageMode() {
		SettingManager.getInstance().setTurnPageMode(1);
		// Both caches are static and outlive a test; clearing them makes each view lay out its own
		// text.
		PageCache.clear();
		TextLayoutCache.clear();
	}

	@After
	public void scrollMode() {
		SettingManager.getInstance().setTurnPageMode(0);
	}

	/**
	 * Each paragraph is one source line ending in a newline, so book(2) is "Paragraph 0 has a few
	 * words in it.\nParagraph 1 has a few words in it.\n" and offsets can be found with indexOf.
	 */
	private static String book(int paragraphs) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < paragraphs; i++) {
			b.append("Paragraph ").append(i).append(" has a few words in it.\n");
		}
		return b.toString();
	}

	private TextDraw view(String text, String key) {
		TextDraw draw = new TextDraw(RuntimeEnvironment.getApplication(), new BookSource("/b.txt", BookSource.CODE_UTF8, text),
				"/b.txt", null, null, 0, null, key, 480, 800);
		// The handler is set before measure and layout so messages from the first load are
		// captured; idling the looper afterwards runs the posted loading, so positions and page
		// text are ready on return.
		draw.setLoadHandler(loadHandler);
		draw.measure(480, 800);
		draw.layout(0, 0, 480, 800);
		ShadowLooper.idleMainLooper();
		return draw;
	}

	@Test
	public void breaksParagraphsIntoLinesThatFitTheWidth() {
		Paint paint = new Paint();
		paint.setTextSize(10);
		// breakLines returns line start offsets: "short\n" covers indices 0 to 5, so the empty
		// line starts at 6 and the long word at 7.
		String text = "short\n\nwordwordwordwordwordwordword\nend";
		float width = paint.measureText("wordword");
		int[] starts = TextDraw.breakLines(text, paint, width);
		assertEquals(0, starts[0]);
		assertEquals(6, starts[1]);
		assertEquals(7, starts[2]);
		int last = starts.length - 1;
		assertEquals(text.indexOf("end"), starts[last]);
		// The lines from index 2 up to the one before "end" are pieces of the word that is too
		// wide; each must fit the width, with half a pixel of slack for rounding.
		for (int i = 2; i < last - 1; i++) {
			assertTrue(paint.measureText(text, starts[i], starts[i + 1]) <= width + 0.5f);
		}
		// A trailing newline opens no empty extra line, so "a\n" yields a single start.
		assertEquals(1, TextDraw.breakLines("a\n", paint, 100).length);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aWordIsNotCutWhenItsLineHasASpaceBeforeIt() {
		Paint paint = new Paint();
		paint.setTextSize(10);
		// "two" does not fit in the width of "one tw", so the second line starts at index 4, after
		// the space, instead of inside the word; NATIVE graphics mode supplies real glyph widths
		// for this.
		assertEquals(4, TextDraw.breakLines("one two three", paint, paint.measureText("one tw"))[1]);
	}

	@Test
	public void pagesTurnForwardAndBackAndStopAtTheEnds() throws Exception {
		// Two hundred paragraphs fill far more than one 800-pixel page, so there are pages to turn
		// in both directions.
		TextDraw draw = view(book(200), "k1");
		assertTrue(draw.isLoaded());
		int perPage = draw.getLinesPerPage();
		assertTrue(perPage > 2);
		assertEquals(0, draw.getCurrentPosition());
		String first = draw.getPageText();
		assertTrue(first.startsWith("Paragraph 0"));

		assertTrue(draw.pageDown());
		String second = draw.getPageText();
		assertFalse(first.equals(second));
		// Pages meet end to start: the second page begins exactly where the first page's text
		// ends.
		assertEquals(first.length(), draw.getCurrentPosition());
		assertTrue(draw.pageUp());
		assertEquals(0, draw.getCurrentPosition());

		loadMessages.clear();
		// Turning back from position 0 fails and posts MSG_EDGE with arg1 -1 for the start.
		assertFalse(draw.pageUp());
		ShadowLooper.idleMainLooper();
		assertEquals(TextDraw.MSG_EDGE, loadMessages.get(0).what);
		assertEquals(-1, loadMessages.get(0).arg1);

		// A location of -1 jumps to the end, so the percentage reads 100.
		draw.setLocation(-1, 0, 0);
		assertEquals(100f, draw.getPercent(), 0f);
		// The jump reports MSG_READY for the new page; let it arrive before watching the turn.
		ShadowLooper.idleMainLooper();
		assertEquals(TextDraw.MSG_READY, loadMessages.get(loadMessages.size() - 1).what);
		loadMessages.clear();
		// At the last page this turn fails as well, and its MSG_EDGE carries arg1 1 for the end.
		assertFalse(draw.turnPage(false));
		ShadowLooper.idleMainLooper();
		assertEquals(TextDraw.MSG_EDGE, loadMessages.get(0).what);
		assertEquals(1, loadMessages.get(0).arg1);
	}

	@Test
	public void jumpsLandOnTheLineOrPageHoldingThePosition() {
		String text = book(300);
		TextDraw draw = view(text, "k2");
		int target = text.indexOf("Paragraph 150");
		// With the line flag set, the view lands on the line holding target + 3; that line starts
		// at target, so the offset within it is 0.
		draw.jumpTo(target, 3, true, false);
		assertEquals(target, draw.getPageLocation());
		assertEquals(0, draw.getPageOffset());
		assertEquals(target, draw.getCurrentPosition());

		// With the page flag set, the view lands on the whole page holding target + 3, which must
		// start at or before it and end after it.
		draw.jumpTo(target, 3, false, true);
		int perPage = draw.getLinesPerPage();
		long pageStart = draw.getCurrentPosition();
		assertTrue(pageStart <= target + 3);
		assertTrue(draw.getPageEndPosition() > target + 3);
		// Counting the newlines before the page start gives the number of lines above it; that
		// count is a multiple of perPage, so pages fall on fixed boundaries, e.g. with 20 lines a
		// page the page holding paragraph 150 starts after 140 lines.
		assertEquals(0, (text.substring(0, (int) pageStart).split("\n", -1).length - 1) % perPage);
		// The percentage is the character position over the text length, e.g. position 2000 in
		// 8000 characters reads 25.
		assertEquals(draw.getCurrentPosition() * 100f / text.length(), draw.getPercent(), 0.001f);
	}

	@Test
	public void aRebuiltViewResumesWhereTheOldOneStood() {
		String text = book(300);
		TextDraw draw = view(text, "k3");
		draw.pageDown();
		draw.pageDown();
		long where = draw.getCurrentPosition();
		// The position is stored under key k3, which the next view reads back.
		draw.saveState();

		// This view is built with no source; the saved position is applied once setSource supplies
		// the text after layout.
		TextDraw again = new TextDraw(RuntimeEnvironment.getApplication(), null, "/b.txt", null, null, 0, null, "k3", 480, 800);
		again.measure(480, 800);
		again.layout(0, 0, 480, 800);
		again.setSource(new BookSource("/b.txt", BookSource.CODE_UTF8, text));
		assertEquals(where, again.getCurrentPosition());

		TextDraw other = view(text, "k4");
		assertEquals(0, other.getCurrentPosition());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theLayoutTakesTheMarginsIndentParagraphSpacingAndFont() throws Exception {
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			words.append("word").append(i).append(' ');
		}
		// The 300 words form one long wrapping paragraph, so margins and indent change the line
		// count noticeably.
		String text = words + "\n" + book(60);
		TextDraw plain = view(text, "k5");
		SettingManager settings = SettingManager.getInstance();
		try {
			settings.setPaddingLeft(60);
			settings.setIndent(2);
			settings.setParagraphDistance(1F);
			TextDraw set = view(text, "k6");
			// narrower lines and indented first lines take more lines; the paragraph spacing leaves
			// fewer on a page, whose turns still meet end to start
			assertTrue(set.getLineCount() > plain.getLineCount());
			assertTrue(set.getPageEndPosition() < plain.getPageEndPosition());
			long end = set.getPageEndPosition();
			set.pageDown();
			// Even with paragraph spacing, the next page starts at the previous page's end.
			assertEquals(end, set.getCurrentPosition());

			java.io.File fonts = new java.io.File(com.nd.android.pandareaderlib.util.file.BookFileUtils.resolvePath("/fonts/"));
			fonts.mkdirs();
			// Only the first zip entry is extracted, and it is saved under the name setFontName is
			// given.
			java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.FileInputStream("src/main/assets/font/FZLTH.ZIP"));
			zip.getNextEntry();
			java.nio.file.Files.copy(zip, new java.io.File(fonts, "FZLTH.TTF").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			zip.close();
			settings.setFontName("FZLTH.TTF");
			TextDraw font = view(text, "k7");
			// Different glyph widths wrap the same text into a different number of lines.
			assertFalse(font.getLineCount() == set.getLineCount());
		} finally {
			// Settings live in a shared singleton, so they are restored even when an assertion
			// fails; paging is set again afterwards to match what pageMode set.
			settings.resetToDefaults();
			settings.setTurnPageMode(1);
		}
	}
}
