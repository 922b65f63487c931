package com.nd.android.pandareader.zone.novelzone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.common.BookParser;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

/** The catalogue of a book opened from the shop (no catalogue address of its own): the batch download menu. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueDownloadTest {
	private static final String CATALOGUE =
			"http://books.example/Service/ChapterList.ashx?mt=4&bookid=1001&bookname=The%20Lighthouse%20Keeper&siteid=1";

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(BookFileUtils.storageRoot).mkdirs();
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
	}

	@Test
	public void downloadingTheFreeChaptersMarksThemOnTheDevice() throws Exception {
		Intent intent = new Intent().putExtra("book", BookParser.parseBook(CATALOGUE))
				.putExtra("key_primeval_url", "ndaction:readonline(" + CATALOGUE + ")");
		ROChapterActivity activity = Robolectric.buildActivity(ROChapterActivity.class, intent).setup().get();
		for (int i = 0; i < 100 && (activity.chapters == null || activity.isLoading); i++) {
			settle();
		}
		activity.findViewById(R.id.right_view).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_downloat_free).performClick();
		for (int i = 0; i < 100 && BookChapters.resolveChapterPath(activity.chapters[1]) == null; i++) {
			settle();
		}
		assertNotNull(BookChapters.resolveChapterPath(activity.chapters[0]));
		assertNotNull(BookChapters.resolveChapterPath(activity.chapters[1]));
		// the third chapter is paid: the server refuses it
		assertNull(BookChapters.resolveChapterPath(activity.chapters[2]));
	}

	private static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(50);
	}
}
