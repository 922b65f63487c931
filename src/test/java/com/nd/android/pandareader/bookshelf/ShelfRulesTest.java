/*
 * Checks two shelf rules: how FilterConfig sorts folders and files into display results, and how
 * FirstRunChecker.sortFiles orders a file list under the sort mode stored in SettingManager. The
 * sort test first writes read times into the favorite database through FavoriteDao, so that the
 * last-read mode has records to order by.
 */
package com.nd.android.pandareader.bookshelf;

import static org.junit.Assert.assertEquals;

import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.setting.SettingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** What the shelf lists and in which order. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRulesTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void filterHidesExcludedFoldersOtherTypesAndHiddenFilesAndOpensIncludedFolders() throws Exception {
		// Going by the asserts, the first array names folders to hide, the second folders whose
		// books are taken in, and the third the readable extensions. Each match ignores case, as
		// Temp, txt and a.TXT show.
		FilterConfig filter = new FilterConfig(new String[] { "temp" }, new String[] { "TXT" },
				new String[] { ".txt", ".epub" });
		assertEquals(DisplayResult.NoDisplay, filter.classify(temp.newFolder("Temp")));
		assertEquals(DisplayResult.NoDisplayButInclude, filter.classify(temp.newFolder("txt")));
		assertEquals(DisplayResult.NeedDisplay, filter.classify(temp.newFolder("Novels")));
		assertEquals(DisplayResult.NeedDisplay, filter.classify(temp.newFile("a.TXT")));
		assertEquals(DisplayResult.NoDisplay, filter.classify(temp.newFile("b.doc")));
		// A leading dot hides the file even though its extension is listed.
		assertEquals(DisplayResult.NoDisplay, filter.classify(temp.newFile(".c.txt")));
	}

	@Test
	public void sortModeOfTheDialogPicksNameOrLastRead() throws Exception {
		File a = temp.newFile("apple.txt");
		File b = temp.newFile("banana.txt");
		File c = temp.newFile("cherry.txt");
		FavoriteDao dao = new FavoriteDao();
		dao.open();
		// Only a and c get records. c, read at 2000, is newer than a at 1000, and b has no record
		// at all.
		for (File file : new File[] { a, c }) {
			FavoriteRecord record = new FavoriteRecord();
			record.setFilePath(file.getAbsolutePath());
			record.setReadTime(file == c ? 2000L : 1000L);
			dao.insert(record);
		}
		dao.close();

		SettingManager.getInstance().setSortMode(0);
		// The input order c, a, b differs from both expected results, so each mode must actually
		// reorder the list.
		ArrayList files = new ArrayList(Arrays.asList(c, a, b));
		FirstRunChecker.sortFiles(temp.getRoot().getAbsolutePath(), files, new ArrayList());
		assertEquals(Arrays.asList(a, b, c), files);

		// Mode 2 (by last read): the book read last comes first, unread ones after.
		SettingManager.getInstance().setSortMode(2);
		// The same list, now in name order a, b, c, is sorted again.
		FirstRunChecker.sortFiles(temp.getRoot().getAbsolutePath(), files, new ArrayList());
		assertEquals(Arrays.asList(c, a, b), files);
	}
}
