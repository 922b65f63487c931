package com.nd.android.pandareaderlib.chapter.split;

import android.os.Handler;

import com.nd.android.pandareaderlib.book.BookSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the chapters of a text book: a short line that starts with "第", a number (Chinese or
 * Arabic) and one of the chapter chars (章, 节, 回, 卷, 集), or with "Chapter" and a number. The
 * handler gets what 0 with the percent done in arg1, then what 1 with the list of chapters, or
 * what 2 when the file cannot be read.
 */
public class ChapterSplitter {
	public static final int MSG_PROGRESS = 0;
	public static final int MSG_DONE = 1;
	public static final int MSG_FAILED = 2;
	/** Longer lines are text, not headings. */
	static final int MAX_HEADING = 40;

	private final String path;
	private final Pattern heading;
	private volatile boolean cancelled;
	private volatile Handler handler;

	public ChapterSplitter(String path, char[] chapterChars) {
		this.path = path;
		StringBuilder chars = new StringBuilder();
		for (char c : chapterChars) {
			if (c != 0) {
				chars.append(c);
			}
		}
		heading = Pattern.compile("^\\s*(第[0-9０-９零〇一二两三四五六七八九十百千万]+[" + chars
				+ "]|(chapter|CHAPTER|Chapter)\\s*[0-9]+)");
	}

	public final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void send(int what, int arg, Object obj) {
		Handler h = handler;
		if (h != null) {
			h.sendMessage(h.obtainMessage(what, arg, 0, obj));
		}
	}

	/** Splits the text; returns the chapters, or null when cancelled or unreadable. */
	public final List<SplitChapter> split() {
		String text;
		try {
			text = BookSource.open(path).getText();
		} catch (IOException e) {
			send(MSG_FAILED, 0, e);
			return null;
		}
		List<SplitChapter> chapters = findChapters(text);
		if (chapters == null) {
			return null;
		}
		send(MSG_DONE, chapters.size(), chapters);
		return chapters;
	}

	/** The chapter headings of a text, as positions the reader can jump to. */
	public final List<SplitChapter> findChapters(String text) {
		ArrayList<SplitChapter> chapters = new ArrayList<SplitChapter>();
		int pos = 0;
		int lastPercent = -1;
		int len = text.length();
		while (pos < len) {
			if (cancelled) {
				return null;
			}
			int end = text.indexOf('\n', pos);
			if (end < 0) {
				end = len;
			}
			String line = text.substring(pos, end);
			if (line.trim().length() > 0 && line.length() <= MAX_HEADING) {
				Matcher m = heading.matcher(line);
				if (m.find()) {
					chapters.add(new SplitChapter(line.trim(), pos, 0));
				}
			}
			int percent = (int) ((long) end * 100 / Math.max(1, len));
			if (percent != lastPercent) {
				lastPercent = percent;
				send(MSG_PROGRESS, percent, null);
			}
			pos = end + 1;
		}
		return chapters;
	}
}
