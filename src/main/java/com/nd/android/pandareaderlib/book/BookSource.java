package com.nd.android.pandareaderlib.book;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * The text of a book file, decoded once. Positions are char indexes into the decoded text; a
 * location (the start of a paragraph) plus a section offset inside it name one char.
 */
public class BookSource {
	/** Encoding codes handed to the chapter splitter. */
	public static final int CODE_GBK = 0;
	public static final int CODE_UTF8 = 1;
	public static final int CODE_UTF16LE = 2;
	public static final int CODE_UTF16BE = 3;

	private static final String[] CHARSETS = {"GB18030", "UTF-8", "UTF-16LE", "UTF-16BE"};

	/** Reads the web page of one chapter of a book format that keeps chapters as pages (CHM). */
	public interface ChapterOpener {
		String openChapter(String path, int chapterIndex) throws IOException;
	}

	private static final java.util.Map<String, ChapterOpener> openers = new java.util.concurrent.ConcurrentHashMap<String, ChapterOpener>();

	/** Files ending in ending (lower case, ".chm") are read through opener. */
	public static void registerChapterOpener(String ending, ChapterOpener opener) {
		openers.put(ending, opener);
	}

	/**
	 * Reads the plain text of a book format that packs its text (UMD, NDB: the whole book) or of
	 * an archive's entry (ZIP, RAR: the entry at chapterIndex).
	 */
	public interface TextOpener {
		String openText(String path, int chapterIndex) throws IOException;
	}

	private static final java.util.Map<String, TextOpener> textOpeners = new java.util.concurrent.ConcurrentHashMap<String, TextOpener>();

	/** Files ending in ending (lower case, ".umd") are read as plain text through opener. */
	public static void registerTextOpener(String ending, TextOpener opener) {
		textOpeners.put(ending, opener);
	}

	private final String path;
	private final int code;
	private final String text;

	public BookSource(String path, int code, String text) {
		this.path = path;
		this.code = code;
		this.text = text;
	}

	/**
	 * Reads and decodes the whole file. A byte-order mark decides the encoding; without one the
	 * bytes are UTF-8 when they decode as such, else GB18030 (a superset of GBK and GB2312).
	 */
	public static BookSource open(String path) throws IOException {
		return open(path, 0);
	}

	/**
	 * The text of a book file. A web page is turned into plain text; in an NDZ book, or a book
	 * read through a registered chapter opener (CHM), chapterIndex picks the chapter.
	 */
	public static BookSource open(String path, int chapterIndex) throws IOException {
		String lower = path.toLowerCase(java.util.Locale.ROOT);
		for (java.util.Map.Entry<String, ChapterOpener> e : openers.entrySet()) {
			if (lower.endsWith(e.getKey())) {
				return new BookSource(path, CODE_UTF8, htmlToText(e.getValue().openChapter(path, chapterIndex)));
			}
		}
		for (java.util.Map.Entry<String, TextOpener> e : textOpeners.entrySet()) {
			if (lower.endsWith(e.getKey())) {
				return new BookSource(path, CODE_UTF8, e.getValue().openText(path, chapterIndex));
			}
		}
		if (lower.endsWith(".ndz")) {
			java.util.zip.ZipFile zip = new java.util.zip.ZipFile(path);
			try {
				int i = 0;
				java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					java.util.zip.ZipEntry entry = entries.nextElement();
					if (entry.isDirectory() || i++ != chapterIndex) {
						continue;
					}
					byte[] data = readAll(zip.getInputStream(entry), (int) Math.max(0, entry.getSize()));
					BookSource text = decode(path, data);
					String name = entry.getName().toLowerCase(java.util.Locale.ROOT);
					return name.endsWith(".htm") || name.endsWith(".html")
							? new BookSource(path, text.code, htmlToText(text.text)) : text;
				}
			} finally {
				zip.close();
			}
			throw new IOException("no chapter " + chapterIndex + " in " + path);
		}
		BookSource text = decode(path, readAll(new File(path)));
		if (lower.endsWith(".htm") || lower.endsWith(".html")) {
			return new BookSource(path, text.code, htmlToText(text.text));
		}
		return text;
	}

	/** Decodes bytes by their detected encoding. */
	public static BookSource decode(String path, byte[] data) {
		int code = detectEncoding(data);
		int skip = 0;
		if (code == CODE_UTF8 && data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
			skip = 3;
		} else if (code == CODE_UTF16LE || code == CODE_UTF16BE) {
			skip = data.length >= 2 && isUtf16Bom(data) ? 2 : 0;
		}
		String text = new String(data, skip, data.length - skip, Charset.forName(CHARSETS[code]));
		// Windows line ends count as one break, so positions do not depend on them.
		text = text.replace("\r\n", "\n").replace('\r', '\n');
		return new BookSource(path, code, text);
	}

	private static boolean isUtf16Bom(byte[] data) {
		int b0 = data[0] & 0xff, b1 = data[1] & 0xff;
		return (b0 == 0xff && b1 == 0xfe) || (b0 == 0xfe && b1 == 0xff);
	}

	public static int detectEncoding(byte[] data) {
		if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
			return CODE_UTF8;
		}
		if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
			return CODE_UTF16LE;
		}
		if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
			return CODE_UTF16BE;
		}
		try {
			Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data, 0, utf8Boundary(data)));
			return CODE_UTF8;
		} catch (CharacterCodingException e) {
			return CODE_GBK;
		}
	}

	/** Length of the data without a multi-byte sequence cut at its end. */
	private static int utf8Boundary(byte[] data) {
		int end = data.length;
		for (int i = end - 1; i >= 0 && i >= end - 3; i--) {
			int b = data[i] & 0xff;
			if ((b & 0xc0) == 0x80) {
				continue;
			}
			int need = b >= 0xf0 ? 4 : b >= 0xe0 ? 3 : b >= 0xc0 ? 2 : 1;
			return end - i < need ? i : end;
		}
		return end;
	}

	/** The encoding code of a file, from its first 64 KB. */
	public static int getEncodingCode(String path) {
		try (InputStream in = new FileInputStream(path)) {
			byte[] head = new byte[64 * 1024];
			int n = 0, r;
			while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
				n += r;
			}
			byte[] data = new byte[n];
			System.arraycopy(head, 0, data, 0, n);
			return detectEncoding(data);
		} catch (IOException e) {
			return CODE_GBK;
		}
	}

	public static String getCharsetName(int code) {
		return CHARSETS[code < 0 || code >= CHARSETS.length ? CODE_GBK : code];
	}

	private static byte[] readAll(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return readAll(in, (int) file.length());
		}
	}

	private static byte[] readAll(InputStream in, int sizeHint) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(Math.max(1024, sizeHint));
		byte[] buf = new byte[8192];
		int r;
		while ((r = in.read(buf)) > 0) {
			out.write(buf, 0, r);
		}
		return out.toByteArray();
	}

	/**
	 * The text of a web page: scripts and styles dropped, line and paragraph breaks kept, tags
	 * removed and character references resolved.
	 */
	public static String htmlToText(String html) {
		String s = html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1\\s*>", "");
		s = s.replaceAll("[\\r\\n]+", " ");
		s = s.replaceAll("(?i)<br\\s*/?>", "\n");
		s = s.replaceAll("(?i)</(p|div|h[1-6]|li|tr|title)\\s*>", "\n");
		s = s.replaceAll("(?s)<[^>]*>", "");
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			int c = Integer.parseInt(m.group(2), m.group(1).length() > 0 ? 16 : 10);
			m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(new String(Character.toChars(c))));
		}
		m.appendTail(out);
		s = out.toString().replace("&amp;", "&");
		s = s.replaceAll("[ \\t]*\n[ \\t]*", "\n").replaceAll("\n{3,}", "\n\n");
		return s.trim();
	}

	public String getPath() {
		return path;
	}

	public int getEncodingCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	/** Length of the text in chars. */
	public long getLength() throws IOException {
		return text.length();
	}

	/** Start of the paragraph holding the char at position. */
	public long getParagraphStart(long position) {
		int p = (int) Math.max(0, Math.min(position, text.length()));
		return p == 0 ? 0 : text.lastIndexOf('\n', p - 1) + 1;
	}

	/** The char position named by a location and an offset, kept inside the text. */
	public long toPosition(long location, long offset) {
		long p = location + offset;
		return Math.max(0, Math.min(p, text.length()));
	}
}
