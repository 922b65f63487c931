/*
 * Runs DownloadManager against a local HTTP server started before each test and stopped after it.
 * The get instance saves a file and returns a result code, and a failed download leaves no file
 * behind. The post instance sends the data and headers set on it, and getDocument parses the reply
 * as XML. The server serves a fixed text body at /book.txt, echoes the request at /echo.xml and
 * answers 404 to every other path.
 */
package com.nd.android.pandareader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back into base once
		// the server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The request body is read in full before any path is handled, so /echo.xml can put it
			// into its reply.
			exchange.getRequestBody().transferTo(body);
			byte[] reply;
			if (path.equals("/book.txt")) {
				reply = "chapter one".getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/echo.xml")) {
				// The echo wraps the method, the raw body and the Content-Type header in XML tags.
				// For the post test the body is "<i>a</i>", which becomes a child element whose
				// text content is "a".
				reply = ("<root><method>" + exchange.getRequestMethod() + "</method><body>" + body
						+ "</body><type>" + exchange.getRequestHeaders().getFirst("Content-Type") + "</type></root>")
						.getBytes(StandardCharsets.UTF_8);
			} else {
				// A length of -1 sends the 404 with no body at all.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadSavesTheFileAndAFailureLeavesNone() throws Exception {
		DownloadManager manager = DownloadManager.getInstance(DownloadType.get);
		String dir = BookFileUtils.primaryRoot + "download-test/";
		// Code 0 is the result of a successful download, and the file then holds the served text.
		assertEquals(0, manager.download(base + "/book.txt", dir + "book.txt").getCode());
		File saved = new File(dir + "book.txt");
		assertEquals("chapter one", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		// A 404 comes back as code -9. Neither the target file nor a file with ".tmp" added to its
		// name may be left behind.
		assertEquals(-9, manager.download(base + "/gone", dir + "gone.txt").getCode());
		assertFalse(new File(dir + "gone.txt").exists());
		assertFalse(new File(dir + "gone.txt.tmp").exists());
		// An empty URL fails before any request is made and returns code -20.
		assertEquals(-20, manager.download("", dir + "none.txt").getCode());
	}

	@Test
	public void postSendsItsDataAndHeadersAndTheReplyIsParsed() {
		DownloadManager post = DownloadManager.getInstance(DownloadType.post);
		// The post data and headers are set on the shared post instance before the request that
		// uses them.
		post.setPostData("<i>a</i>".getBytes(StandardCharsets.UTF_8));
		post.setHeaders(Collections.singletonMap("Content-Type", "text/xml"));
		Element root = post.getDocument(base + "/echo.xml").getDocumentElement();
		assertEquals("POST", root.getElementsByTagName("method").item(0).getTextContent());
		assertEquals("a", root.getElementsByTagName("body").item(0).getTextContent());
		assertEquals("text/xml", root.getElementsByTagName("type").item(0).getTextContent());
		// /book.txt returns plain text, not XML, so getDocument gives null when it cannot parse
		// the reply.
		assertNull(DownloadManager.getInstance(DownloadType.get).getDocument(base + "/book.txt"));
	}
}
