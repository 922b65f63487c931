package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.pandareader.bookread.text.PageHistory;
import com.nd.android.pandareader.common.ScreenUtils;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.color.FontDataService;
import com.nd.android.pandareaderlib.book.BookSource;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The page view of the text reader. It decodes the book file, breaks its paragraphs into lines at
 * the chosen text size and width, and shows them a page at a time (turn mode 1, left/right) or as
 * one strip that scrolls (turn mode 0, up/down).
 * <p>
 * A position is a char index into the decoded text. The reader stores it as a location (the
 * start of the paragraph) and a section offset (chars into that paragraph).
 * <p>
 * What the view reports goes to the handlers the screen gives it: the load handler gets
 * {@link #MSG_READY} when a page is ready, {@link #MSG_EDGE} (arg1 1 at the end, -1 at the
 * start) when a turn runs past the text, {@link #MSG_TAP} for a tap in the middle and
 * {@link #MSG_SELECT} when a long press selected a passage; the draw
 * and parse handlers get {@link #MSG_PAGE_CHANGED} after every move; the error handler gets
 * {@link #MSG_LOAD_FAILED} with the exception when the file cannot be read.
 */
public class TextDraw extends View {
	/** Height of the status bar under the text, in px. */
	public static final int STATE_BAR_HEIGHT = 48;
	public static int statePanelHeight = STATE_BAR_HEIGHT;
	public static int leftMargin = 20;
	public static int rightMargin = 20;
	public static int topMargin = 16;
	public static int bottomMargin = 16;
	public static final int defaultMargin = 20;
	/** Shifts that place the zoom preview over the text area. */
	public static int topOffset = topMargin;
	public static int leftOffset = leftMargin;

	public static final int MSG_READY = 0;
	public static final int MSG_EDGE = 3;
	public static final int MSG_TAP = 4;
	/** A long press selected a passage: the screen opens the note editor on it. */
	public static final int MSG_SELECT = 5;
	public static final int MSG_TURN_DONE = 6;
	public static final int MSG_PAGE_CHANGED = 0;
	public static final int MSG_LOAD_FAILED = 0;

	/** Note ranges ({start, end} char positions) highlighted in every open text. */
	private static final ArrayList<long[]> notes = new ArrayList<long[]>();

	private final String filePath;
	private final String recordInfo;
	private final String url;
	private final int chapterIndex;
	private final String bookKey;
	private final String readerKey;
	private final int screenWidth;
	private final int screenHeight;

	private BookSource source;
	private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint();
	private int lineHeight = 1;
	private float baselineShift;
	private int[] lineStarts;
	/** Top of each line in the laid-out text; paragraphs are apart by the paragraph spacing. */
	private int[] lineTops;
	private int contentHeight;
	/** First line of each page of the page grid (turn mode 1). */
	private int[] pageStarts;
	private int indentWidth;
	private int paragraphGap;
	private int layoutWidth = -1;
	private String layoutKey;
	/** Pixel offset of the view's top into the strip of all lines. */
	private int scrollY;
	/** A position to show once the text is laid out: -1 the end, -2 none. */
	private long pendingPosition = -2;
	private boolean alignPending;

	private final PageHistory history = new PageHistory();
	private Handler loadHandler;
	private Handler drawHandler;
	private Handler parseHandler;
	private Handler errorHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Thread loader;

	private volatile boolean loading;
	private volatile boolean loaded;
	private volatile boolean loadFailed;
	private boolean animating;
	private boolean scrolling;
	private boolean touchEnabled = true;
	private boolean menuShowing;
	private boolean hintBarShowing;
	private boolean pagingSettingShowing;
	private boolean commentShowing;
	private boolean popupShowing;
	private boolean inputFocused;
	private boolean searching;
	private boolean pinching;
	private boolean running;
	private boolean immersive;
	private boolean needsUpdate;
	private boolean selectionMode;
	private boolean noteEditing;
	private boolean settingMode;
	private boolean previewMode;
	private String searchText;
	private int selectionStart = -1;
	private int selectionEnd = -1;
	private Matrix scaleMatrix;
	private boolean matrixEnabled;
	private final GestureDetector gestures;
	private float dragStartY;
	private int dragStartScroll;
	private boolean dragging;

	public TextDraw(Context context, BookSource source, String filePath, String recordInfo, String url, int chapterIndex,
			String bookKey, String readerKey, int screenWidth, int screenHeight) {
		super(context);
		this.source = source;
		this.filePath = filePath;
		this.recordInfo = recordInfo;
		this.url = url;
		this.chapterIndex = chapterIndex;
		this.bookKey = bookKey;
		this.readerKey = readerKey != null ? readerKey : filePath;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		setFocusable(true);
		markPaint.setColor(0x6633b5e5);
		gestures = new GestureDetector(context, new Gestures());
		if (source != null) {
			loaded = true;
		}
	}

	// ---- loading

	/**
	 * Starts reading the file in the background unless the text is already there. The page is
	 * shown once it is decoded and the view has a size.
	 */
	public final void init() {
		if (loader != null) {
			return;
		}
		if (source != null || filePath == null) {
			loaded = source != null;
			requestLayout();
			invalidate();
			return;
		}
		BookSource cached = TextPanelCache.get(filePath, chapterIndex);
		if (cached != null) {
			setSource(cached);
			return;
		}
		loading = true;
		loader = new Thread("TextDraw-load") {
			@Override
			public void run() {
				try {
					final BookSource opened = BookSource.open(filePath, chapterIndex);
					TextPanelCache.put(opened, chapterIndex);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							setSource(opened);
						}
					});
				} catch (final IOException e) {
					loadFailed = true;
					loading = false;
					if (errorHandler != null) {
						errorHandler.sendMessage(errorHandler.obtainMessage(MSG_LOAD_FAILED, e));
					}
				} finally {
					loader = null;
				}
			}
		};
		loader.start();
	}

	/** Shows an already decoded text. */
	public final void setSource(BookSource source) {
		this.source = source;
		loaded = true;
		loadFailed = false;
		lineStarts = null;
		refreshNotes();
		if (pendingPosition == -2) {
			long[] kept = PageCache.get(readerKey);
			if (kept != null) {
				pendingPosition = source.toPosition(kept[0], kept[1]);
			}
		}
		ensureLayout();
		invalidate();
	}

	public final BookSource getSource() {
		return source;
	}

	public final String getFilePath() {
		return filePath;
	}

	public final String getRecordInfo() {
		return recordInfo;
	}

	public final String getUrl() {
		return url;
	}

	public final int getChapterIndex() {
		return chapterIndex;
	}

	public final String getBookKey() {
		return bookKey;
	}

	public final boolean isLoaded() {
		return loaded && lineStarts != null;
	}

	public final boolean isLoadFailed() {
		return loadFailed;
	}

	/** True while the file is still being read in the background. */
	public final boolean isBusy() {
		return loader != null;
	}

	public final void release() {
		Thread t = loader;
		if (t != null) {
			t.interrupt();
		}
		loader = null;
		source = null;
		lineStarts = null;
		loaded = false;
	}

	// ---- layout

	private int textAreaWidth() {
		return Math.max(1, getWidth() - leftMargin - rightMargin);
	}

	private int textAreaHeight() {
		// In page mode the screen stretches this view down under the status bar.
		int bar = pageMode() ? statePanelHeight : 0;
		return Math.max(lineHeight, getHeight() - topMargin - bottomMargin - bar);
	}

	public final int getPageHeight() {
		return textAreaHeight();
	}

	public final int getLinesPerPage() {
		return Math.max(1, textAreaHeight() / lineHeight);
	}

	private boolean pageMode() {
		return SettingManager.getInstance().getTurnPageMode() == 1;
	}

	/**
	 * The text settings, as the preview (TextDemoPanel) takes them: size, colour, font, bold,
	 * italic, underline, char spacing, shadow; the page margins, first-line indent and paragraph
	 * spacing of the typesetting screen.
	 */
	private void applyPaint() {
		SettingManager settings = SettingManager.getInstance();
		float scale = getResources().getDisplayMetrics().density;
		paint.setTextSize(Math.round(scale * (settings.getFontSize() + 15)));
		paint.setColor(settings.getTextColor());
		paint.setTypeface(FontDataService.getTypeface(settings.getFontName()));
		paint.setFakeBoldText(settings.getBoldStyle() != null);
		paint.setTextSkewX(settings.getItalicStyle() != null ? -0.3f : 0);
		paint.setUnderlineText(settings.getUnderlineStyle() != null);
		paint.setLetterSpacing(settings.getCharSpacing() * scale / paint.getTextSize());
		if (settings.getShadowColor() != 0) {
			paint.setShadowLayer(scale, scale, scale, settings.getShadowColor());
		} else {
			paint.clearShadowLayer();
		}
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		lineHeight = Math.max(1, fm.descent - fm.ascent + settings.getLineSpacing());
		baselineShift = -fm.ascent + settings.getLineSpacing() / 2f;
		leftMargin = ScreenUtils.toPixels(settings.getPaddingLeft());
		rightMargin = ScreenUtils.toPixels(settings.getPaddingRight());
		topMargin = ScreenUtils.toPixels(settings.getPaddingTop());
		bottomMargin = ScreenUtils.toPixels(settings.getPaddingBottom());
		indentWidth = Math.round(settings.getIndent() * paint.getTextSize());
		paragraphGap = Math.round((settings.getEmptyLines() + settings.getParagraphDistance()) * lineHeight);
	}

	/** Tops of the lines and the page grid, from the line starts. */
	private void layoutLines() {
		String text = source.getText();
		int n = lineStarts.length;
		lineTops = new int[n];
		int y = 0;
		for (int i = 0; i < n; i++) {
			if (i > 0 && isParagraphStart(text, lineStarts[i])) {
				y += paragraphGap;
			}
			lineTops[i] = y;
			y += lineHeight;
		}
		contentHeight = y;
		int h = textAreaHeight();
		int[] starts = new int[Math.max(1, n)];
		int pages = 1;
		for (int i = 1, first = 0; i < n; i++) {
			if (lineTops[i] + lineHeight - lineTops[first] > h) {
				first = i;
				starts[pages++] = i;
			}
		}
		pageStarts = new int[pages];
		System.arraycopy(starts, 0, pageStarts, 0, pages);
	}

	private static boolean isParagraphStart(String text, int start) {
		return start == 0 || text.charAt(start - 1) == '\n';
	}

	/** Indent of the line starting at start: the first line of a paragraph is indented. */
	private int indentOf(String text, int start) {
		return isParagraphStart(text, start) ? indentWidth : 0;
	}

	/** The last line whose top is at or above y. */
	private int lineAtY(int y) {
		int lo = 0, hi = lineTops.length - 1;
		while (lo < hi) {
			int mid = (lo + hi + 1) >>> 1;
			if (lineTops[mid] <= y) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		return lo;
	}

	/** The first line from first on that does not fit whole on the page beginning at first. */
	private int pageEndLine(int first) {
		int h = textAreaHeight();
		int line = first + 1;
		while (line < lineTops.length && lineTops[line] + lineHeight - lineTops[first] <= h) {
			line++;
		}
		return line;
	}

	/** Index in the page grid of the page holding line. */
	private int pageOf(int line) {
		int lo = 0, hi = pageStarts.length - 1;
		while (lo < hi) {
			int mid = (lo + hi + 1) >>> 1;
			if (pageStarts[mid] <= line) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		return lo;
	}

	/** Lays the text out again when the size or the text settings changed; keeps the position. */
	private boolean ensureLayout() {
		if (source == null || getWidth() <= 0 || getHeight() <= 0) {
			return false;
		}
		long keep = lineStarts != null ? getCurrentPosition() : 0;
		applyPaint();
		String text = source.getText();
		SettingManager settings = SettingManager.getInstance();
		String key = filePath + "|" + text.length() + "|" + text.hashCode() + "|" + textAreaWidth() + "|"
				+ paint.getTextSize() + "|" + lineHeight + "|" + settings.getFontName() + "|" + settings.getTextStyle()
				+ "|" + paint.getLetterSpacing() + "|" + indentWidth + "|" + paragraphGap + "|" + textAreaHeight();
		if (lineStarts != null && key.equals(layoutKey) && !needsUpdate) {
			return true;
		}
		if (pendingPosition == -2 && lineStarts != null) {
			pendingPosition = keep;
		}
		int[] cached = TextLayoutCache.get(key);
		lineStarts = cached != null ? cached : breakLines(source.getText(), paint, textAreaWidth(), indentWidth);
		if (cached == null) {
			TextLayoutCache.put(key, lineStarts);
		}
		layoutLines();
		layoutKey = key;
		layoutWidth = textAreaWidth();
		needsUpdate = false;
		loading = false;
		scrollY = 0;
		if (pendingPosition != -2) {
			long target = pendingPosition == -1 ? source.getText().length() : pendingPosition;
			pendingPosition = -2;
			showPosition(target, alignPending);
		}
		notifyReady();
		return true;
	}

	/** The char index where each line starts. Every paragraph starts a new line. */
	public static int[] breakLines(String text, Paint paint, float width) {
		return breakLines(text, paint, width, 0);
	}

	/** As above, with the first line of each paragraph indent px narrower. */
	public static int[] breakLines(String text, Paint paint, float width, int indent) {
		int[] starts = new int[64];
		int n = 0;
		int len = text.length();
		int pos = 0;
		while (true) {
			int paraEnd = text.indexOf('\n', pos);
			if (paraEnd < 0) {
				paraEnd = len;
			}
			int p = pos;
			do {
				if (n == starts.length) {
					int[] grown = new int[n * 2];
					System.arraycopy(starts, 0, grown, 0, n);
					starts = grown;
				}
				starts[n++] = p;
				if (p < paraEnd) {
					float w = p == pos ? Math.max(1, width - indent) : width;
					int end = p + Math.max(1, paint.breakText(text, p, paraEnd, true, w, null));
					// A Latin word cut in two, or cut from the mark that ends it, goes whole to the next
					// line when the line has a space.
					char next = end < paraEnd ? text.charAt(end) : ' ';
					if (next != ' ' && next < 0x3000 && isWordChar(text.charAt(end - 1))) {
						int space = text.lastIndexOf(' ', end - 1);
						if (space > p) {
							end = space + 1;
						}
					} else if (end < paraEnd && text.charAt(end) == ' ') {
						end++; // the space that ends a full line does not start the next one
					}
					p = end;
				}
			} while (p < paraEnd);
			// A newline that ends the text starts no empty last line.
			if (paraEnd + 1 >= len) {
				break;
			}
			pos = paraEnd + 1;
		}
		int[] result = new int[n];
		System.arraycopy(starts, 0, result, 0, n);
		return result;
	}

	private static boolean isWordChar(char c) {
		return c < 0x3000 && Character.isLetterOrDigit(c);
	}

	public final int getLineCount() {
		return lineStarts == null ? 0 : lineStarts.length;
	}

	private int lineOf(long position) {
		int lo = 0, hi = lineStarts.length - 1;
		while (lo < hi) {
			int mid = (lo + hi + 1) >>> 1;
			if (lineStarts[mid] <= position) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		return lo;
	}

	private int maxScroll() {
		if (pageMode()) {
			return lineTops[pageStarts[pageStarts.length - 1]];
		}
		return Math.max(0, contentHeight - getLinesPerPage() * lineHeight);
	}

	private void showPosition(long position, boolean alignToPage) {
		int line = lineOf(position);
		if (pageMode() && alignToPage) {
			line = pageStarts[pageOf(line)];
		} else if (hintBarShowing) {
			// the search bar lies over the top line: a hit goes to the line below it
			line = Math.max(0, line - 1);
		}
		scrollY = Math.max(0, Math.min(lineTops[line], maxScroll()));
	}

	/** A view shown before anyone asked for the text starts reading it. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (source == null && !loadFailed) {
			init();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (source != null && (w - leftMargin - rightMargin) != layoutWidth) {
			ensureLayout();
		}
	}

	// ---- position

	private int topLine() {
		return lineStarts == null ? 0 : lineAtY(scrollY);
	}

	/** Char position of the first char on screen. */
	public final long getCurrentPosition() {
		if (lineStarts == null || lineStarts.length == 0) {
			return pendingPosition >= 0 ? pendingPosition : 0;
		}
		return lineStarts[topLine()];
	}

	/** Char position just past the last char on screen. */
	public final long getPageEndPosition() {
		if (lineStarts == null || lineStarts.length == 0) {
			return 0;
		}
		// the first line that is not whole on screen
		int last = pageMode() ? pageEndLine(topLine()) : lineAtY(scrollY + (getLinesPerPage() - 1) * lineHeight) + 1;
		return last >= lineStarts.length ? source.getText().length() : lineStarts[last];
	}

	/** Start of the paragraph that holds the first char on screen. */
	public final long getPageLocation() {
		return source == null ? 0 : source.getParagraphStart(getCurrentPosition());
	}

	/** Chars from {@link #getPageLocation()} to the first char on screen. */
	public final int getPageOffset() {
		return (int) (getCurrentPosition() - getPageLocation());
	}

	public final long getPageEndLocation() {
		return source == null ? 0 : source.getParagraphStart(getPageEndPosition());
	}

	public final int getPageEndOffset() {
		return (int) (getPageEndPosition() - getPageEndLocation());
	}

	/**
	 * Scroll mode's place (turn mode 0): the paragraph of the strip's top line and the chars into
	 * it. The view keeps one position for both modes, so these equal the page-mode ones.
	 */
	public final long getScrollLocation() {
		return getPageLocation();
	}

	public final int getScrollOffset() {
		return getPageOffset();
	}

	/** Scroll mode's end of the screen, as {@link #getPageEndLocation()} is page mode's. */
	public final long getScrollEndLocation() {
		return getPageEndLocation();
	}

	public final int getScrollEndOffset() {
		return getPageEndOffset();
	}

	/** Percent read, 0 to 100; the last page counts as 100. */
	public final float getPercent() {
		if (source == null || source.getText().length() == 0) {
			return 0;
		}
		if (lineStarts != null && scrollY >= maxScroll()) {
			return 100f;
		}
		return getCurrentPosition() * 100f / source.getText().length();
	}

	/** Percent of the text up to the end of this page. */
	public final float getChapterPercent() {
		if (source == null || source.getText().length() == 0) {
			return 0;
		}
		return getPageEndPosition() * 100f / source.getText().length();
	}

	/** Page number of the page on screen, counted from 1. */
	public final int getPageNumber() {
		if (pageMode() && lineStarts != null) {
			return pageOf(topLine()) + 1;
		}
		return scrollY / (getLinesPerPage() * lineHeight) + 1;
	}

	public final String getPageText() {
		if (source == null || lineStarts == null) {
			return "";
		}
		return source.getText().substring((int) getCurrentPosition(), (int) getPageEndPosition());
	}

	public final PageHistory getPageHistory() {
		return history;
	}

	/**
	 * Goes to location + offset. With alignToPage set, page mode shows the page of the fixed page
	 * grid that holds the position; otherwise the line that holds it comes to the top. redraw asks
	 * for a redraw at once. The page history is kept by the go-to panel, whose back and forward
	 * steps come here too.
	 */
	public final void jumpTo(long location, int offset, boolean redraw, boolean alignToPage) {
		long target = source == null ? Math.max(0, location + offset) : source.toPosition(location, offset);
		moveTo(target, alignToPage);
		if (redraw) {
			invalidate();
		}
	}

	/**
	 * Where to start: a location of -1 means the end of the text; actualOffset, when positive,
	 * is the exact char position and wins over location and offset.
	 */
	public final void setLocation(long location, int offset, int actualOffset) {
		long target;
		if (actualOffset > 0) {
			target = actualOffset;
		} else if (location == -1) {
			target = -1;
		} else {
			target = Math.max(0, location) + Math.max(0, offset);
		}
		moveTo(target, false);
	}

	/** The chapter index of a book with chapters maps to its first char here. */
	public final void jumpToChapter(int position, int offset, boolean redraw, boolean alignToPage) {
		jumpTo(position, offset, redraw, alignToPage);
	}

	private void moveTo(long target, boolean alignToPage) {
		if (isLoaded()) {
			showPosition(target == -1 ? source.getText().length() : target, alignToPage);
			notifyPageChanged();
			notifyReady();
		} else {
			pendingPosition = target;
			alignPending = alignToPage;
		}
		postInvalidate();
	}

	/** Remembers the position for a page view rebuilt on the same text. */
	public final void saveState() {
		if (isLoaded()) {
			PageCache.put(readerKey, getPageLocation(), getPageOffset());
		}
	}

	// ---- turning and scrolling

	private void notifyPageChanged() {
		if (drawHandler != null) {
			drawHandler.sendEmptyMessage(MSG_PAGE_CHANGED);
		}
		if (parseHandler != null) {
			parseHandler.sendEmptyMessage(MSG_PAGE_CHANGED);
		}
	}

	private void notifyReady() {
		loading = false;
		if (loadHandler != null) {
			loadHandler.sendEmptyMessage(MSG_READY);
		}
	}

	private void notifyEdge(int direction) {
		if (loadHandler != null) {
			loadHandler.sendMessage(loadHandler.obtainMessage(MSG_EDGE, direction, 0));
		}
	}

	/** Moves by px pixels; false when nothing moved because an end was reached. */
	private synchronized boolean moveBy(int px) {
		if (!isLoaded()) {
			return false;
		}
		int max = maxScroll();
		int next = Math.max(0, Math.min(scrollY + px, max));
		if (next == scrollY) {
			notifyEdge(px > 0 ? 1 : -1);
			return false;
		}
		scrollY = next;
		notifyPageChanged();
		postInvalidate();
		return true;
	}

	private int pageStep() {
		return getLinesPerPage() * lineHeight;
	}

	/**
	 * A page turn in scroll mode keeps the last line on screen when "keep one line" is set. In
	 * page mode the next page begins with the first line that is not whole on this one, and the
	 * page before ends just above this one.
	 */
	private int turnStep(boolean back) {
		if (pageMode() && isLoaded()) {
			int top = topLine();
			if (!back) {
				int next = pageEndLine(top);
				return (next < lineTops.length ? lineTops[next] : contentHeight) - scrollY;
			}
			int first = top;
			while (first > 0 && lineTops[top - 1] + lineHeight - lineTops[first - 1] <= textAreaHeight()) {
				first--;
			}
			return top == 0 ? -1 : lineTops[first] - scrollY;
		}
		int step = !pageMode() && SettingManager.getInstance().isSaveOneLine() ? pageStep() - lineHeight : pageStep();
		return back ? -step : step;
	}

	public final boolean pageDown() {
		return moveBy(turnStep(false));
	}

	public final boolean pageUp() throws IOException {
		if (source == null) {
			throw new IOException("no text");
		}
		return moveBy(turnStep(true));
	}

	public final boolean scrollDown(boolean byLine) {
		return byLine ? moveBy(lineHeight) : pageDown();
	}

	public final boolean scrollUp() throws IOException {
		return pageUp();
	}

	/** A page turn; back turns to the previous page. False at the end of the text. */
	public final boolean turnPage(boolean back) {
		return moveBy(turnStep(back));
	}

	public final boolean turnPageAuto() {
		return turnPage(false);
	}

	/** Direction 1 goes one page back, any other value one page on. */
	public final void scrollPage(int direction) {
		turnPage(direction == 1);
	}

	public final boolean canScrollBack() {
		return isLoaded() && scrollY > 0;
	}

	public final boolean scrollBy(int px) {
		return moveBy(px);
	}

	public final boolean smoothScrollBy(float px) {
		return moveBy(Math.round(px));
	}

	/** Height of one screen of text in px, or -1 before the text is laid out. */
	public final float getScrollHeight() {
		return isLoaded() ? pageStep() : -1;
	}

	/** Pixels the top line is scrolled past its top edge. */
	public final long getOffset() {
		return lineStarts == null ? 0 : scrollY - lineTops[topLine()];
	}

	/** Scrolls back by px, so an offset from {@link #getOffset()} puts the top line flush. */
	public final void setOffset(int px) {
		scrollY = Math.max(0, scrollY - px);
		postInvalidate();
	}

	public final boolean isOffsetAligned() {
		return getOffset() == 0;
	}

	/** Before auto scrolling: the top line is made flush and running gestures end. */
	public final void prepareAutoScroll() {
		setOffset((int) getOffset());
		scrolling = false;
		dragging = false;
	}

	/** Lays the text out again with the current settings, keeping the position. */
	public final void reload() {
		needsUpdate = true;
		if (!ensureLayout()) {
			invalidate();
			return;
		}
		notifyPageChanged();
		invalidate();
	}

	public final void setNeedsUpdate(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
		invalidate();
	}

	/** Ends a waiting state that a failed move left behind and shows the page again. */
	public final void reset() {
		loading = false;
		postInvalidate();
	}

	// ---- states set by the screen

	public final void setLoading(boolean loading) {
		this.loading = loading;
	}

	public final boolean isLoading() {
		return loading;
	}

	public final boolean isAnimating() {
		return animating;
	}

	public final void setAnimating(boolean animating) {
		this.animating = animating;
	}

	public final boolean isScrolling() {
		return scrolling || dragging;
	}

	public final boolean isIdle() {
		return !animating && !isScrolling() && !loading;
	}

	public final void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public final void setMenuShowing(boolean showing) {
		menuShowing = showing;
	}

	public final void setHintBarShowing(boolean showing) {
		hintBarShowing = showing;
	}

	public final void setPagingSettingShowing(boolean showing) {
		pagingSettingShowing = showing;
	}

	public final void setCommentShowing(boolean showing) {
		commentShowing = showing;
	}

	public final void setPopupShowing(boolean showing) {
		popupShowing = showing;
	}

	public final void setInputFocused(boolean focused) {
		inputFocused = focused;
	}

	private boolean overlayShowing() {
		return menuShowing || hintBarShowing || pagingSettingShowing || commentShowing || popupShowing || inputFocused;
	}

	public final void setRunning(boolean running) {
		this.running = running;
	}

	public final boolean isRunning() {
		return running;
	}

	/** Full-screen reading while listening: the text runs to the bottom edge. */
	public final void setImmersive(boolean immersive) {
		this.immersive = immersive;
		invalidate();
	}

	/** The screen area of the text, for the read-aloud highlight. */
	public final Rect getReadingRect() {
		int[] at = new int[2];
		getLocationOnScreen(at);
		return new Rect(at[0] + leftMargin, at[1] + topMargin, at[0] + getWidth() - rightMargin,
				at[1] + (immersive ? getHeight() : getHeight() - bottomMargin));
	}

	public final boolean hasBackgroundImage() {
		Drawable d = SettingManager.getInstance().getBackgroundDrawable(getContext());
		return d != null;
	}

	// ---- search, selection and notes

	public final void setSearching(boolean searching) {
		this.searching = searching;
	}

	public final boolean isSearching() {
		return searching;
	}

	/** Marks every occurrence of text on screen. */
	public final void setSearchText(String text) {
		searchText = text;
		invalidate();
	}

	public final void cancelSearch() {
		searching = false;
	}

	public final void clearSearchResult() {
		searchText = null;
		invalidate();
	}

	public final void setSelectionMode(boolean on) {
		selectionMode = on;
		if (!on) {
			clearSelection();
		}
	}

	public final boolean isSelecting() {
		return selectionMode && selectionStart >= 0;
	}

	public final void clearSelection() {
		selectionStart = selectionEnd = -1;
		invalidate();
	}

	public final String getSelectedText() {
		if (source == null || selectionStart < 0) {
			return "";
		}
		return source.getText().substring(selectionStart, selectionEnd);
	}

	public final int getSelectionStart() {
		return selectionStart;
	}

	public final int getSelectionEnd() {
		return selectionEnd;
	}

	public final void setNoteEditing(boolean editing) {
		noteEditing = editing;
	}

	public final boolean isNoteEditing() {
		return noteEditing;
	}

	public final void setSettingMode(boolean on) {
		settingMode = on;
	}

	public final void setPreviewMode(boolean on) {
		previewMode = on;
	}

	/** The selection becomes a highlighted note range. */
	public final void clearHighlight() {
		if (selectionStart >= 0) {
			synchronized (notes) {
				notes.add(new long[] {selectionStart, selectionEnd});
			}
		}
	}

	public static void clearNotes() {
		synchronized (notes) {
			notes.clear();
		}
	}

	/** Reads the notes of this chapter again (FavoriteDao, keyed by the file path) and redraws. */
	public final void refreshNotes() {
		synchronized (notes) {
			notes.clear();
			if (filePath != null) {
				FavoriteDao dao = new FavoriteDao();
				try {
					dao.open();
					Cursor cursor = dao.queryNotes(filePath, chapterIndex);
					while (cursor.moveToNext()) {
						notes.add(new long[] {cursor.getLong(0), cursor.getLong(1)});
					}
					cursor.close();
				} catch (RuntimeException e) {
					// No database (no application context yet): the page shows no notes.
				} finally {
					dao.close();
				}
			}
		}
		invalidate();
	}

	/** True when the page on screen holds a note range. */
	public final boolean isAtBookmark() {
		long from = getCurrentPosition(), to = getPageEndPosition();
		synchronized (notes) {
			for (long[] n : notes) {
				if (n[0] < to && n[1] > from) {
					return true;
				}
			}
		}
		return false;
	}

	// ---- zoom preview

	public final void setPinching(boolean pinching) {
		this.pinching = pinching;
	}

	public final void setMatrixEnabled(boolean enabled) {
		matrixEnabled = enabled;
		invalidate();
	}

	public final void setScaleMatrix(Matrix matrix) {
		scaleMatrix = matrix;
		invalidate();
	}

	/** Ends a press that a second finger turned into a pinch, so it turns no page. */
	public final void cancelTouch() {
		dragging = false;
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		gestures.onTouchEvent(cancel);
		cancel.recycle();
	}

	/** Before a two-finger zoom: running gestures end and the position is kept. */
	public final void prepareZoom() {
		cancelTouch();
		saveState();
	}

	/** Before the screen is left for another chapter: the position is kept. */
	public final void prepareTransition() {
		saveState();
	}

	/** Page turns slide when the turn effect is on (turn mode 1 only). */
	public final boolean isTurnAnimationEnabled() {
		return pageMode() && SettingManager.getInstance().isTurnPageEffect();
	}

	/**
	 * Slides the page out (direction 2 to the left, else to the right); the load handler gets
	 * {@link #MSG_TURN_DONE} once it is out.
	 */
	public final void startTurnAnimation(int direction) {
		animating = true;
		float to = direction == 2 ? -getWidth() : getWidth();
		animate().translationX(to).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				animating = false;
				setTranslationX(0);
				if (loadHandler != null) {
					loadHandler.sendEmptyMessage(MSG_TURN_DONE);
				}
			}
		}).start();
	}

	/** A timer tick: keeps the kept position current. */
	public final void onTimer() {
		saveState();
	}

	// ---- handlers

	public final void setLoadHandler(Handler handler) {
		loadHandler = handler;
	}

	public final void setDrawHandler(Handler handler) {
		drawHandler = handler;
	}

	public final void setParseHandler(Handler handler) {
		parseHandler = handler;
	}

	public final void setErrorHandler(Handler handler) {
		errorHandler = handler;
	}

	// ---- drawing and touch

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!ensureLayout()) {
			return;
		}
		if (matrixEnabled && scaleMatrix != null) {
			canvas.save();
			canvas.concat(scaleMatrix);
		}
		String text = source.getText();
		int first = topLine();
		int base = pageMode() ? lineTops[first] : scrollY;
		int last = pageMode() ? pageEndLine(first) : lineStarts.length;
		int limit = scrollY + getLinesPerPage() * lineHeight;
		for (int line = first; line < last && (pageMode() || lineTops[line] < limit); line++) {
			int start = lineStarts[line];
			int end = line + 1 < lineStarts.length ? lineStarts[line + 1] : text.length();
			while (end > start && text.charAt(end - 1) == '\n') {
				end--;
			}
			float top = topMargin + lineTops[line] - base;
			float left = leftMargin + indentOf(text, start);
			drawMarks(canvas, text, start, end, top, left);
			canvas.drawText(text, start, end, left, top + baselineShift, paint);
		}
		if (matrixEnabled && scaleMatrix != null) {
			canvas.restore();
		}
	}

	private void drawMarks(Canvas canvas, String text, int start, int end, float top, float left) {
		if (searchText != null && searchText.length() > 0) {
			int at = text.indexOf(searchText, start);
			while (at >= 0 && at < end) {
				mark(canvas, text, start, at, Math.min(end, at + searchText.length()), top, left);
				at = text.indexOf(searchText, at + searchText.length());
			}
		}
		if (selectionStart >= 0 && selectionStart < end && selectionEnd > start) {
			mark(canvas, text, start, Math.max(start, selectionStart), Math.min(end, selectionEnd), top, left);
		}
		synchronized (notes) {
			for (long[] n : notes) {
				if (n[0] < end && n[1] > start) {
					mark(canvas, text, start, (int) Math.max(start, n[0]), (int) Math.min(end, n[1]), top, left);
				}
			}
		}
	}

	private void mark(Canvas canvas, String text, int lineStart, int from, int to, float top, float left) {
		float x0 = left + paint.measureText(text, lineStart, from);
		float x1 = x0 + paint.measureText(text, from, to);
		canvas.drawRect(x0, top, x1, top + lineHeight, markPaint);
	}

	private boolean acceptsTouch() {
		return touchEnabled && !loading && !pinching && isLoaded();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!acceptsTouch()) {
			return true;
		}
		if (!pageMode() && !overlayShowing()) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					dragStartY = event.getY();
					dragStartScroll = scrollY;
					break;
				case MotionEvent.ACTION_MOVE:
					if (dragging || Math.abs(event.getY() - dragStartY) > lineHeight / 2f) {
						dragging = true;
						scrollY = Math.max(0, Math.min(dragStartScroll + Math.round(dragStartY - event.getY()), maxScroll()));
						invalidate();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (dragging) {
						dragging = false;
						notifyPageChanged();
						gestures.onTouchEvent(event);
						return true;
					}
					break;
			}
		}
		gestures.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (!acceptsTouch()) {
			return false;
		}
		if (event.getY() > 0) {
			return pageDown();
		}
		if (event.getY() < 0) {
			return moveBy(turnStep(true));
		}
		return false;
	}

	/** The char under a point on screen, or -1. */
	public final int positionAt(float x, float y) {
		if (!isLoaded()) {
			return -1;
		}
		int at = (pageMode() ? lineTops[topLine()] : scrollY) + (int) Math.floor(y - topMargin);
		int line = lineAtY(at);
		if (at < 0 || at >= lineTops[line] + lineHeight) {
			return -1;
		}
		String text = source.getText();
		int start = lineStarts[line];
		int end = line + 1 < lineStarts.length ? lineStarts[line + 1] : text.length();
		int n = paint.breakText(text, start, end, true, Math.max(0, x - leftMargin - indentOf(text, start)), null);
		return Math.min(start + n, Math.max(start, end - 1));
	}

	private final class Gestures extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (overlayShowing() || selectionMode) {
				if (selectionMode) {
					setSelectionMode(false);
				}
				sendTap();
				return true;
			}
			float w = getWidth(), h = getHeight();
			boolean back = pageMode() ? e.getX() < w / 3 : e.getY() < h / 3;
			boolean forward = pageMode() ? e.getX() > w * 2 / 3 : e.getY() > h * 2 / 3;
			if (forward) {
				pageDown();
			} else if (back) {
				moveBy(turnStep(true));
			} else {
				sendTap();
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
			if (!pageMode() || e1 == null || overlayShowing()) {
				return false;
			}
			if (Math.abs(vx) > Math.abs(vy)) {
				turnPage(vx > 0);
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (overlayShowing()) {
				return;
			}
			int at = positionAt(e.getX(), e.getY());
			if (at < 0) {
				return;
			}
			String text = source.getText();
			int line = lineOf(at);
			selectionStart = lineStarts[line];
			selectionEnd = line + 1 < lineStarts.length ? lineStarts[line + 1] : text.length();
			while (selectionEnd > selectionStart && text.charAt(selectionEnd - 1) == '\n') {
				selectionEnd--;
			}
			selectionMode = true;
			invalidate();
			if (loadHandler != null) {
				loadHandler.sendEmptyMessage(MSG_SELECT);
			}
		}
	}

	private void sendTap() {
		if (loadHandler != null) {
			loadHandler.sendEmptyMessage(MSG_TAP);
		}
	}

	public final int getScreenWidth() {
		return screenWidth;
	}

	public final int getScreenHeight() {
		return screenHeight;
	}

	public final boolean isPinching() {
		return pinching;
	}

	public final boolean isSettingMode() {
		return settingMode || previewMode;
	}
}
