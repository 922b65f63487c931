/*
 * Tests UploadServer without Android: a real upload over a local socket, a receive call whose
 * stream fails partway, and the static copyUntil helper. Each test makes its shelf folder in a
 * TemporaryFolder, and stop() ends any server a test started.
 */
package com.nd.miniserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

public class UploadServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set only by tests that start a server, so stop() knows what to end.
	 */
	private UploadServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Posts the body as multipart with the given boundary and returns the reply page decoded as
	 * UTF-8; getInputStream throws for an error status, so such a reply fails the test.
	 */
	private static String post(int port, String boundary, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		InputStream in = c.getInputStream();
		String page = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return page;
	}

	@Test
	public void browserUploadLandsInTheShelfFolder() throws Exception {
		File shelf = tmp.newFolder("shelf");
		final File[] got = new File[1];
		// The callback stores the saved file in a one-slot array because the lambda cannot assign
		// a local variable.
		server = new UploadServer(shelf, f -> got[0] = f);
		// Port 0 lets the system pick a free port; the returned port is used for every request.
		int port = server.start(0);

		HttpURLConnection form = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
		// A plain GET of the root is expected to return a form page that uses multipart/form-data.
		assertTrue(new String(form.getInputStream().readAllBytes(), "UTF-8").contains("multipart/form-data"));

		// contents that contain a partial boundary must come through unchanged
		byte[] content = "line one\r\n--xx not the end\r\n-last".getBytes("UTF-8");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The Windows-style filename "C:\books\a.txt" must be saved as just "a.txt" in the shelf,
		// as checked further down.
		body.write(("--xxB\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\books\\a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
		// The content holds "\r\n--xx", a prefix of the delimiter "\r\n--xxB", so the parser must
		// not stop there.
		body.write(content);
		body.write("\r\n--xxB--\r\n".getBytes("UTF-8"));
		String page = post(port, "xxB", body.toByteArray());

		assertTrue(page.contains("1 file(s) received"));
		File saved = new File(shelf, "a.txt");
		assertEquals(saved, got[0]);
		assertEquals(new String(content, "UTF-8"), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	@Test
	public void anUploadCutOffMidwayLeavesTheShelfAsItWas() throws Exception {
		File shelf = tmp.newFolder("shelf");
		Files.write(new File(shelf, "a.txt").toPath(), "old".getBytes("UTF-8"));
		InputStream cut = new SequenceInputStream(new ByteArrayInputStream(("--xxB\r\nContent-Disposition: form-data; "
				+ "name=\"file\"; filename=\"a.txt\"\r\n\r\nnew begin").getBytes("UTF-8")), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new SocketTimeoutException("read timed out");
			}
		});
		try {
			// The stream yields the part headers and "new begin", then throws
			// SocketTimeoutException; the listener is null since no file should be reported.
			new UploadServer(shelf, null).receive(cut, "xxB");
		} catch (SocketTimeoutException expected) {
		}
		// Only the old a.txt may remain, with no partial or extra file left beside it.
		assertEquals("[a.txt]", Arrays.toString(shelf.list()));
		assertEquals("old", new String(Files.readAllBytes(new File(shelf, "a.txt").toPath()), "UTF-8"));
	}

	@Test
	public void copyUntilStopsAtTheDelimiterAndReportsATruncatedStream() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new ByteArrayInputStream("ab\r\n-\r\n--Bx\r\n--BREST".getBytes("ISO-8859-1"));
		// "\r\n-" starts a partial match that fails at '\r', which itself begins the real
		// delimiter at "\r\n--Bx"; so copying stops after "ab\r\n-" and true is returned.
		assertTrue(UploadServer.copyUntil(in, "\r\n--B".getBytes("ISO-8859-1"), out));
		assertEquals("ab\r\n-", out.toString("ISO-8859-1"));
		out.reset();
		// Without the delimiter, every byte is copied and false reports the truncated stream.
		assertFalse(UploadServer.copyUntil(new ByteArrayInputStream("no end".getBytes("ISO-8859-1")),
				"\r\n--B".getBytes("ISO-8859-1"), out));
		assertEquals("no end", out.toString("ISO-8859-1"));
	}
}
