package com.nd.android.pandareader.chapterdownload;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.nd.android.pandareader.zone.novelzone.ChapterCatalog;
import com.nd.android.pandareader.zone.novelzone.ChapterItemData;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Chapters of an online novel: a free one is downloaded, a paid one needs a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloaderTest {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/chapters/", exchange -> {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(zip);
			out.putNextEntry(new ZipEntry("c1.txt"));
			out.write("Chapter one".getBytes("UTF-8"));
			out.closeEntry();
			out.close();
			byte[] reply = zip.toByteArray();
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream body = exchange.getResponseBody();
			body.write(reply);
			body.close();
		});
		server.start();
		SessionManager.setUser(null, null);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static ChapterItemData chapter(int order, String file, boolean paid) {
		ChapterItemData item = new ChapterItemData();
		item.setOrder(order);
		item.setTitle("Book");
		item.setSubtitle("Book");
		item.setFilePath(file);
		item.setFileName(file + ".zip");
		item.setPaid(paid ? 1 : 0);
		return item;
	}

	@Test
	public void freeChapterIsDownloadedPaidNeedsLoginMissingIsReported() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChapterDownloader downloader = new ChapterDownloader(activity);
		ChapterCatalog catalog = new ChapterCatalog();
		ReflectionHelpers.setField(catalog, "normalBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/chapters/");
		ChapterItemData[] chapters = { chapter(1, "c1", false), chapter(2, "c2", true) };

		ChapterState free = downloader.loadChapterById(catalog, chapters, 1, false);
		assertEquals(6, free.getStatus());
		assertEquals("Chapter one", BookFileUtils.readText(free.getLocalPath()));

		assertEquals(13, downloader.loadChapterById(catalog, chapters, 2, false).getStatus());
		assertEquals(7, downloader.loadChapterById(catalog, chapters, 3, false).getStatus());
	}
}
