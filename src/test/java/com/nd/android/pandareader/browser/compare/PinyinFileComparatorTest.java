/*
 * Checks PinyinFileComparator on file names: Latin names come before Chinese ones, and Chinese
 * names sort by their pinyin. Two names sharing one pinyin key still end in the same order from
 * either starting order. Each test sets ApplicationInit.appContext before building a comparator.
 */
package com.nd.android.pandareader.browser.compare;

import static org.junit.Assert.assertEquals;

import com.nd.android.pandareader.ApplicationInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinyinFileComparatorTest {

	@Test
	public void chineseNamesSortByPinyinAfterLatinOnes() {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		// zhong, a, bu, ma, and a Latin name
		List<File> files = Arrays.asList(new File("\u4e2d.txt"), new File("\u554a.txt"), new File("\u4e0d.txt"),
				new File("\u9a6c.txt"), new File("book.txt"));
		files.sort(new PinyinFileComparator());
		// Reading the pinyin from the comment above, the order is book.txt, then a, bu, ma, zhong.
		assertEquals("[book.txt, \u554a.txt, \u4e0d.txt, \u9a6c.txt, \u4e2d.txt]", files.toString());
	}

	@Test
	public void namesWhoseCharactersShareAPinyinKeySortTheSameWhateverTheirOrder() {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		// ma and ma: two characters under one pinyin key
		List<File> files = Arrays.asList(new File("\u9a6c.txt"), new File("\u7801.txt"));
		List<File> reversed = Arrays.asList(new File("\u7801.txt"), new File("\u9a6c.txt"));
		files.sort(new PinyinFileComparator());
		reversed.sort(new PinyinFileComparator());
		// List.sort is stable. If the comparator called the two names equal, each list would keep
		// its own starting order and the lists would differ, so this equality shows a tie-break.
		assertEquals(files, reversed);
	}
}
