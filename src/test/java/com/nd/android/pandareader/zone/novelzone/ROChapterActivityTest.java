/*
 * Opens ROChapterActivity from the shop-link extras of book 1005 on the stub server and walks its
 * paged catalogue. open() waits until the adapter exists and no load is running. Each later step
 * clicks a button or a row and waits in the same way on isLoading, currentPage or a started
 * activity. texts() flattens a row's TextViews so that its name and mark can be checked without
 * knowing the layout. The last step taps a paid chapter and checks that no reader starts and no
 * chapter file is kept.
 */
package com.nd.android.pandareader.zone.novelzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.setting.SettingsTestSupport;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The online catalogue of a novel as a shop link opens it (the stub shop's book 1005: 23 chapters,
 * the first 21 free): 20 chapters a page with their marks, paging, and reading a free chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ROChapterActivityTest {

    @Before
    public void setUp() {
        System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
        // Room on both storages for the catalogue cache and the chapters.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        // the chapter tasks report back on the main thread: let them finish here, not in a later test
        for (int i = 0; i < 3; i++) {
            SettingsTestSupport.settle();
        }
    }

    private ROChapterActivity open() {
        Intent intent = new Intent();
        intent.putExtra("bookid", "1005");
        intent.putExtra("bookname", "Tide Tables");
        intent.putExtra("siteid", "1");
        // Catalogue address on the stub base, with the same id, name and site id as the extras
        // above.
        intent.putExtra("chaptersurl", StubServer.start() + "Service/ChapterList.ashx?mt=4&bookid=1005&bookname=Tide%20Tables&siteid=1");
        ROChapterActivity activity = Robolectric.buildActivity(ROChapterActivity.class, intent).setup().get();
        assertTrue(SettingsTestSupport.await(() -> activity.listView.getAdapter() != null && !activity.isLoading));
        return activity;
    }


    /**
     * Collects texts depth-first, so a view's own text comes before those of its children; views
     * that are neither TextView nor ViewGroup add nothing.
     */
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
    public void pagesOfTwentyWrapAndClampAFreeChapterOpensAndAPaidOneStopsAtThePayCheck() throws Exception {
        ROChapterActivity activity = open();
        // 23 chapters at 20 a page: the first page is full and the counter reads 1/2.
        assertEquals(20, activity.listView.getAdapter().getCount());
        assertEquals("1/2", activity.pageText.getText().toString());
        List<String> free = texts(activity.listView.getAdapter().getView(0, null, activity.listView));
        assertTrue(free.toString(), free.contains("Entry 1 The North Pier"));
        // A free chapter's row carries the word Free beside its name.
        assertTrue(free.toString(), free.contains("Free"));

        activity.listView.performItemClick(activity.listView.getAdapter().getView(0, null, activity.listView), 0, 0);
        assertTrue(SettingsTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
        String path = reader.getStringExtra("absolutePath");
        // The chapter was saved under a folder named after the book, and the reader gets the
        // zero-based index 0 as chapterIndex.
        assertTrue(path, path.contains("/download/Tide Tables/"));
        assertTrue(BookFileUtils.readText(path), BookFileUtils.readText(path).startsWith("Entry 1 The North Pier"));
        assertEquals(0, reader.getIntExtra("chapterIndex", -1));
        assertTrue(new File(path).isFile());

        activity.nextButton.performClick();
        // The second page holds the last 23 − 20 = 3 chapters.
        assertTrue(SettingsTestSupport.await(() -> !activity.isLoading && activity.listView.getAdapter().getCount() == 3));
        assertEquals("2/2", activity.pageText.getText().toString());
        // Position 1 of page 2 is chapter 22, the first paid one since 21 are free, so its mark is
        // not Free.
        List<String> paid = texts(activity.listView.getAdapter().getView(1, null, activity.listView));
        assertTrue(paid.toString(), paid.contains("2  "));

        // Previous on the first page wraps to the last one; a jump is clamped to the pages there are.
        activity.prevButton.performClick();
        // currentPage is one-based: it reads 1 after stepping back from page 2, then 2 after
        // wrapping back from page 1.
        assertTrue(SettingsTestSupport.await(() -> !activity.isLoading && activity.currentPage == 1));
        activity.prevButton.performClick();
        assertTrue(SettingsTestSupport.await(() -> !activity.isLoading && activity.currentPage == 2));
        // Out-of-range input is clamped, so 0 goes to page 1 and 99 goes to page 2, the last.
        activity.onJumpToPage("0");
        assertTrue(SettingsTestSupport.await(() -> !activity.isLoading && activity.currentPage == 1));
        activity.onJumpToPage("99");
        assertTrue(SettingsTestSupport.await(() -> !activity.isLoading && activity.currentPage == 2));

        // Chapter 22 is paid and there is nothing to await, so a fixed sleep and a settle give the
        // attempt time to finish.
        activity.listView.performItemClick(activity.listView.getAdapter().getView(1, null, activity.listView), 1, 1);
        Thread.sleep(500);
        SettingsTestSupport.settle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started == null || !TextViewerActivity.class.getName().equals(started.getComponent().getClassName()));
        // No file for chapter 22 is kept in the book's download folder.
        assertNull(BookChapters.resolveLocalPath("/download/Tide Tables/22.zip"));
    }
}
