/*
 * Checks which paths ClearCacheFileFilter.accept would let a cache clean delete (true) and which
 * it keeps (false). The tests build real files in a JUnit temporary folder, and each filter gets
 * one cache folder under that root along with the shared list of cache folders. Static state in
 * ClearCacheActivity.cachedPaths is set for the covers case and reset to null afterwards.
 */
package com.nd.android.pandareader.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;

/** What a cache clean may delete under each cache folder, and what it keeps. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheFileFilterTest {
	/**
	 * Cache folder names, each wrapped in slashes, handed to every filter.
	 */
	private static final String[] CACHE = { "/temp/", "/covers/", "/Images/", "/RssNews/", "/other/" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A path ending in "/" becomes a directory, and any other path an empty file, with parent
	 * folders created first; the File is returned for accept().
	 */
	private File file(String path) throws Exception {
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		if (path.endsWith("/")) {
			file.mkdirs();
		} else {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * The first constructor argument is null. book is the absolute path of the open book, or null,
	 * and folder is appended to the temporary root, so "/temp/" names root/temp/.
	 */
	private ClearCacheFileFilter filter(String book, String folder) {
		return new ClearCacheFileFilter(null, book, tmp.getRoot() + folder, CACHE);
	}

	@Test
	public void tempKeepsSchemeAdAndBackupFoldersAndPackages() throws Exception {
		ClearCacheFileFilter temp = filter(null, "/temp/");
		// The colour-scheme and backup folders under temp are kept, but other folders there may
		// go.
		assertFalse(temp.accept(file("temp/colorscheme/")));
		assertFalse(temp.accept(file("temp/backup/")));
		// The upper-case ".APK" and a ".so" library are kept, while plain files such as page.xml
		// may be deleted.
		assertFalse(temp.accept(file("temp/plugin.APK")));
		assertFalse(temp.accept(file("temp/lib.so")));
		assertTrue(temp.accept(file("temp/page.xml")));
		assertTrue(temp.accept(file("temp/other/")));
	}

	@Test
	public void imagesKeepTheDefaultBackgroundAndCoversKeepShelfBooks() throws Exception {
		ClearCacheFileFilter images = filter(null, "/Images/");
		assertFalse(images.accept(file("Images/default.jpg")));
		assertTrue(images.accept(file("Images/x.jpg")));

		File shelf = file("covers/shelf.png");
		// A cover listed in cachedPaths belongs to a shelf book and must stay; any other cover may
		// be deleted.
		ClearCacheActivity.cachedPaths = new HashMap();
		ClearCacheActivity.cachedPaths.put(shelf.getAbsolutePath(), shelf.getAbsolutePath());
		ClearCacheFileFilter covers = filter(null, "/covers/");
		assertFalse(covers.accept(shelf));
		assertTrue(covers.accept(file("covers/gone.png")));
		// cachedPaths is static, so it is reset for later tests.
		ClearCacheActivity.cachedPaths = null;
	}

	@Test
	public void theOpenBookAndItsNdeFilesStay() throws Exception {
		File book = file("RssNews/book.txt");
		ClearCacheFileFilter news = filter(book.getAbsolutePath(), "/RssNews/");
		// The open book, a file named after it with an NDE1 extension, and a file named NDE all
		// stay, while other news files may be deleted.
		assertFalse(news.accept(book));
		assertFalse(news.accept(file("RssNews/book.NDE1")));
		assertFalse(news.accept(file("RssNews/NDE")));
		assertTrue(news.accept(file("RssNews/item.htm")));
	}
}
