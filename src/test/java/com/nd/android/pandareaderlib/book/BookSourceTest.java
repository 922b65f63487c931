/*
 * Tests BookSource, which turns a book file into one string of text, and ReaderSession, which
 * reads that text back in fixed-size chunks. Files are written to a temporary folder in several
 * encodings, with and without byte order marks, as HTML, and as a zip of NDZ chapters; each is
 * opened and compared with the expected plain text. Positions are character indexes into the
 * decoded text: a paragraph start plus an offset, clamped to the text's end.
 */
package com.nd.android.pandareaderlib.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Encoding detection, decoding of web pages and NDZ chapters, and chunked reading for search. */
public class BookSourceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The CRLF line ends let the tests check that only LF survives decoding.
	 */
	private static final String TEXT = "第一章 开始\r\n天下大势，分久必合。\r\n";

	private File write(String name, byte[] data) throws IOException {
		File f = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/**
	 * Used to put a byte order mark in front of encoded text.
	 */
	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	public void detectsEncodingsAndNormalisesLineEnds() throws IOException {
		String expected = "第一章 开始\n天下大势，分久必合。\n";
		File gbk = write("gbk.txt", TEXT.getBytes(Charset.forName("GBK")));
		File utf8 = write("utf8.txt", TEXT.getBytes("UTF-8"));
		// EF BB BF is the UTF-8 byte order mark; FF FE and FE FF below mark UTF-16 little-endian
		// and big-endian.
		File bom = write("bom.txt", concat(new byte[] {(byte) 0xef, (byte) 0xbb, (byte) 0xbf}, TEXT.getBytes("UTF-8")));
		File le = write("le.txt", concat(new byte[] {(byte) 0xff, (byte) 0xfe}, TEXT.getBytes("UTF-16LE")));
		File be = write("be.txt", concat(new byte[] {(byte) 0xfe, (byte) 0xff}, TEXT.getBytes("UTF-16BE")));

		assertEquals(BookSource.CODE_GBK, BookSource.getEncodingCode(gbk.getPath()));
		assertEquals(BookSource.CODE_UTF8, BookSource.getEncodingCode(utf8.getPath()));
		// A marked UTF-8 file reports the same code as an unmarked one.
		assertEquals(BookSource.CODE_UTF8, BookSource.getEncodingCode(bom.getPath()));
		assertEquals(BookSource.CODE_UTF16LE, BookSource.getEncodingCode(le.getPath()));
		assertEquals(BookSource.CODE_UTF16BE, BookSource.getEncodingCode(be.getPath()));
		for (File f : new File[] {gbk, utf8, bom, le, be}) {
			BookSource source = BookSource.open(f.getPath());
			assertEquals(f.getName(), expected, source.getText());
			// The length counts decoded characters after CRLF becomes LF and the mark is dropped:
			// 18 here, against 20 characters in TEXT.
			assertEquals(expected.length(), source.getLength());
		}
	}

	@Test
	public void utf8CutInsideACharAtTheSampleEndStaysUtf8() {
		byte[] text = "阅读阅读".getBytes(Charset.forName("UTF-8"));
		// Each of the four characters takes 3 bytes, so dropping the last of 12 bytes leaves the
		// final character 2 bytes short, as when a sample ends in the middle of a character.
		byte[] cut = new byte[text.length - 1];
		System.arraycopy(text, 0, cut, 0, cut.length);
		assertEquals(BookSource.CODE_UTF8, BookSource.detectEncoding(cut));
	}

	@Test
	public void utf8WithoutBomKeepsAFirstFullWidthChar() throws IOException {
		// The full-width bracket encodes as EF BC 88 and so starts with the same byte as the UTF-8
		// mark; the test checks that it is not taken for a mark and dropped.
		String text = "（一）开始\n";
		assertEquals(text, BookSource.decode("x", text.getBytes("UTF-8")).getText());
	}

	@Test
	public void webPagesAndNdzChaptersBecomePlainText() throws IOException {
		File html = write("a.html", ("<html><head><title>t</title><style>p{}</style></head><body><p>One &amp; two</p>"
				+ "<p>Three&nbsp;&#22235;<br>five</p><script>x()</script></body></html>").getBytes("UTF-8"));
		// Head and script content vanish, each paragraph end and br become a line break with none
		// after the last, and &amp;, &nbsp; and &#22235; decode to &, a space and 四.
		assertEquals("One & two\nThree 四\nfive", BookSource.open(html.getPath()).getText());

		File ndz = tmp.newFile("b.ndz");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ndz))) {
			zip.putNextEntry(new ZipEntry("001.txt"));
			zip.write("first".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("002.htm"));
			zip.write("<p>second</p>".getBytes("UTF-8"));
		}
		// The second argument picks a zip entry by its order in the archive; the .htm entry is
		// stripped of tags like a web page.
		assertEquals("first", BookSource.open(ndz.getPath(), 0).getText());
		assertEquals("second", BookSource.open(ndz.getPath(), 1).getText());
	}

	@Test
	public void positionsAreParagraphStartsPlusOffsets() {
		// In "ab\ncdef\ng" the characters sit at a=0, b=1, newline 2, c=3 to f=6, newline 7, g=8,
		// for a length of 9.
		BookSource source = new BookSource("x", BookSource.CODE_UTF8, "ab\ncdef\ng");
		// Index 5 is e, in the paragraph starting at c, 3; index 2 is the first paragraph's
		// newline, which still belongs to that paragraph.
		assertEquals(3, source.getParagraphStart(5));
		assertEquals(0, source.getParagraphStart(2));
		// toPosition adds the offset to the start, 3+2=5, while 8+40 is clamped to the text length
		// 9.
		assertEquals(5, source.toPosition(3, 2));
		assertEquals(9, source.toPosition(8, 40));
	}

	@Test
	public void searchChunksOverlapSoAHitOnABorderIsFoundOnce() {
		StringBuilder text = new StringBuilder();
		// The filler places needle across the first chunk border: two of its characters before it,
		// four after.
		while (text.length() < ReaderSession.CHUNK_SIZE - 2) {
			text.append('x');
		}
		text.append("needle");
		while (text.length() < ReaderSession.CHUNK_SIZE * 2 + 10) {
			text.append('y');
		}
		String key = "needle";
		// Reading from 0 with an overlap one shorter than the key, a hit on a border lies whole in
		// exactly one chunk: the first ends with ne, and the next starts early enough to hold all
		// of needle.
		ReaderSession reader = new ReaderSession(new BookSource("x", 1, text.toString()), 0, key.length() - 1);
		int hits = 0;
		long hitAt = -1;
		while (true) {
			// Taken before each read, the position is the chunk's absolute start, which turns the
			// index inside the chunk into an index into the text.
			long start = reader.getPosition();
			StringBuffer chunk = reader.readNextChunk();
			if (chunk == null) {
				break;
			}
			for (int i = chunk.indexOf(key); i >= 0; i = chunk.indexOf(key, i + 1)) {
				hits++;
				hitAt = start + i;
			}
		}
		assertEquals(1, hits);
		assertEquals(ReaderSession.CHUNK_SIZE - 2, hitAt);
		// Once the text is used up, further reads keep returning null.
		assertNull(reader.readNextChunk());
	}
}
