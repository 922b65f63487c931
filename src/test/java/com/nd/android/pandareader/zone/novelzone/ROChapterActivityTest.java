package com.nd.android.pandareader.zone.novelzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.zone.OnlineServer;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The online catalogue of a novel as a shop link opens it: 20 chapters a page with their marks,
 * paging, the catalogue cache, and reading a free chapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = OnlineServer.SANDBOX)
public class ROChapterActivityTest {
    private String base;

    /** The server must be named before the app builds its addresses. */
    @BeforeClass
    public static void startServer() throws Exception {
        OnlineServer.start();
    }

    @Before
    public void setUp() throws Exception {
        base = OnlineServer.start();
        OnlineServer.reset();
        // Room on both storages for the catalogue cache and the chapters.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        OnlineServer.reply("/Catalog.ashx", this::catalogue);
        OnlineServer.reply("/ch/0001First", p -> zip("First chapter text"));
    }

    /** 25 chapters: page 1 holds 20, page 2 the last 5; chapter 2 costs 5 coins. */
    private byte[] catalogue(Map<String, String> p) {
        int page = Integer.parseInt(p.get("pi"));
        StringBuilder items = new StringBuilder();
        String[] names = {"First", "Second"};
        for (int i = (page - 1) * 20; i < Math.min(25, page * 20); i++) {
            String name = String.format("%04d", i + 1) + (i < 2 ? names[i] : "Chapter" + (i + 1));
            boolean paid = i == 1;
            items.append("<item><id>c").append(i + 1).append("</id><name>").append(name).append("</name><coin>")
                    .append(paid ? 5 : 0).append("</coin><license>").append(paid ? 1 : 0).append("</license><url>")
                    .append(base).append("chapter?id=c").append(i + 1).append("</url></item>");
        }
        String baseUrl;
        try {
            baseUrl = URLEncoder.encode(base + "ch/", "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><code>0</code><data bookLicense=\"0\" normalBaseUrl=\""
                + baseUrl + "\"><pageinfo><pagenum>2</pagenum><recordnum>25</recordnum><pageindex>" + page
                + "</pageindex></pageinfo>" + items + "</data></root>").getBytes();
    }

    private static byte[] zip(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("chapter.txt"));
            zip.write(text.getBytes("UTF-8"));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private ROChapterActivity open() {
        Intent intent = new Intent();
        intent.putExtra("bookid", "b1");
        intent.putExtra("bookname", "Book One");
        intent.putExtra("siteid", "s1");
        intent.putExtra("chaptersurl", base + "Catalog.ashx?bookid=b1");
        ROChapterActivity activity = Robolectric.buildActivity(ROChapterActivity.class, intent).setup().get();
        OnlineServer.await(() -> activity.listView.getAdapter() != null && !activity.isLoading);
        return activity;
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void firstPageShowsTwentyChaptersWithTheirMarks() {
        ROChapterActivity activity = open();
        assertEquals(20, activity.listView.getAdapter().getCount());
        assertEquals("1/2", activity.pageText.getText().toString());
        List<String> free = texts(activity.listView.getAdapter().getView(0, null, activity.listView));
        assertTrue(free.toString(), free.contains("First"));
        assertTrue(free.toString(), free.contains("Free"));
        List<String> paid = texts(activity.listView.getAdapter().getView(1, null, activity.listView));
        assertTrue(paid.toString(), paid.contains("5  "));
        Map<String, String> request = OnlineServer.requestsWith("_path", "/Catalog.ashx").get(0);
        assertEquals("1", request.get("pi"));
        assertEquals("20", request.get("ps"));
    }

    @Test
    public void pagingWrapsClampsAndUsesTheCatalogueCache() {
        ROChapterActivity activity = open();
        activity.nextButton.performClick();
        OnlineServer.await(() -> !activity.isLoading && activity.listView.getAdapter().getCount() == 5);
        assertEquals("2/2", activity.pageText.getText().toString());

        // Back on page 1 the cached catalogue page is used: it is not fetched again.
        activity.prevButton.performClick();
        OnlineServer.await(() -> !activity.isLoading && activity.listView.getAdapter().getCount() == 20);
        assertEquals(1, OnlineServer.requestsWith("pi", "1").size());
        assertEquals(1, OnlineServer.requestsWith("pi", "2").size());

        // Previous on the first page wraps to the last one; a jump is clamped to the pages there are.
        activity.prevButton.performClick();
        OnlineServer.await(() -> !activity.isLoading && activity.currentPage == 2);
        activity.onJumpToPage("0");
        OnlineServer.await(() -> !activity.isLoading && activity.currentPage == 1);
        activity.onJumpToPage("99");
        OnlineServer.await(() -> !activity.isLoading && activity.currentPage == 2);
    }

    @Test
    public void aFreeChapterIsDownloadedUnpackedAndOpened() {
        ROChapterActivity activity = open();
        activity.listView.performItemClick(activity.listView.getAdapter().getView(0, null, activity.listView), 0, 0);
        OnlineServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
        String path = reader.getStringExtra("absolutePath");
        assertTrue(path, path.endsWith("/download/Book One/c1.txt"));
        assertEquals("First chapter text", BookFileUtils.readText(path));
        assertEquals(0, reader.getIntExtra("chapterIndex", -1));
        assertTrue(new File(path).isFile());
    }

    @Test
    public void aPaidChapterStopsAtThePayCheck() throws Exception {
        ROChapterActivity activity = open();
        activity.listView.performItemClick(activity.listView.getAdapter().getView(1, null, activity.listView), 1, 1);
        Thread.sleep(500);
        OnlineServer.await(() -> true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started == null || !TextViewerActivity.class.getName().equals(started.getComponent().getClassName()));
        assertNull(BookChapters.resolveLocalPath("/download/Book One/c2.zip"));
    }
}
