/*
 * Tests BookShelfActivity on an emptied book root with external storage reported as mounted. Setup
 * writes a folder holding one book, two loose books, a .doc file and a hidden file. It also resets
 * static state in BookShelfManager and MagazineStore, so each test scans and opens its download
 * database anew. Helpers start the activity and drain the main looper, turn shelf.fileList into
 * names, and reach a grid cell through the current pager page by row and column. The tests cover
 * ordering and the new badge, opening books and folders, books added from history, edit mode, a
 * kept drag order, search and list modes, storage broadcasts, and downloads.
 */
package com.nd.android.pandareader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shelf tab: its grid, editing it, and how it follows storage and downloads. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {
	private File root;

	@Before
	public void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(BookFileUtils.storageRoot).mkdirs();
		root = new File(BookFileUtils.getRootPath());
		// Files left by an earlier test would change the listed order, so the root is emptied and
		// made again.
		deleteTree(root);
		root.mkdirs();
		// Static fields outlive a test, so the manager's flag is put back to -1 before each shelf
		// is built.
		ReflectionHelpers.setStaticField(BookShelfManager.class, "initFlag", -1);
		// The download store keeps the database of the test that opened it first.
		ReflectionHelpers.setStaticField(MagazineStore.class, "helper", null);
		// From these, only Novels, alpha.txt and beta.epub are expected on the shelf; the .doc
		// file and the dotted hidden file are left out.
		write("Novels/inner.txt");
		write("alpha.txt");
		write("beta.epub");
		write("notes.doc");
		write(".hidden.txt");
	}

	private File write(String name) throws IOException {
		File file = new File(root, name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Every file gets the same four bytes; the tests depend on names and places, not content.
		out.write("text".getBytes("UTF-8"));
		out.close();
		return file;
	}

	/**
	 * Children are deleted before their parent because File.delete fails on a non-empty directory;
	 * listFiles returns null for a plain file, which ends the recursion.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		file.delete();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private BookShelfActivity start() {
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		idle();
		return shelf;
	}

	private static List<String> names(BookShelfActivity shelf) {
		List<String> names = new ArrayList<String>();
		for (Object file : shelf.fileList) {
			names.add(((File) file).getName());
		}
		return names;
	}

	/** The cell of the current page at position (row by row). */
	private static View cell(BookShelfActivity shelf, int position) {
		ViewGroup table = (ViewGroup) shelf.pageAdapter.getPageView(shelf.shelfPager.getCurrentItem());
		// Positions run row by row: with 3 columns, position 4 is row 1, column 1.
		ViewGroup row = (ViewGroup) table.getChildAt(position / shelf.columnCount);
		return row.getChildAt(position % shelf.columnCount);
	}

	private static String label(View cell) {
		return ((TextView) cell.findViewById(R.id.book_name)).getText().toString();
	}

	@Test
	public void shelfListsFoldersThenBooksMarksNewOnesAndOpensThem() throws IOException {
		BookShelfActivity shelf = start();
		assertEquals(Arrays.asList("Novels", "alpha.txt", "beta.epub"), names(shelf));
		assertEquals("alpha", label(cell(shelf, 1)));
		// A book present at the first scan carries no badge.
		assertEquals(View.GONE, cell(shelf, 1).findViewById(R.id.hint_tip).getVisibility());

		// A book that came after the first scan (while another screen was on top) shows when the
		// shelf resumes, and is new until it is opened.
		write("gamma.txt");
		// The lifecycle methods are protected, so they are called by reflection; the resume picks
		// up the file written while paused.
		ReflectionHelpers.callInstanceMethod(shelf, "onPause");
		ReflectionHelpers.callInstanceMethod(shelf, "onResume");
		idle();
		TextView badge = (TextView) cell(shelf, 3).findViewById(R.id.hint_tip);
		assertEquals("gamma", label(cell(shelf, 3)));
		assertEquals("new", badge.getText().toString());

		cell(shelf, 3).findViewById(R.id.shelf_cover).performClick();
		Intent opened = shadowOf(shelf).getNextStartedActivity();
		assertEquals(new File(root, "gamma.txt").getAbsolutePath(), opened.getStringExtra("absolutePath"));
		// Opening the book clears its new mark, so the check returns false for it.
		assertFalse(BookShelfManager.checkAndScan(new File(root, "gamma.txt").getAbsolutePath(), false));

		cell(shelf, 0).findViewById(R.id.shelf_cover).performClick();
		idle();
		assertEquals("Novels", shelf.currentFolder.getName());
		assertEquals(Arrays.asList("inner.txt"), names(shelf));
		// BACK inside a folder returns to the root, which now also lists gamma.txt and so has four
		// entries.
		assertTrue(shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shelf.isRootFolder);
		assertEquals(4, shelf.fileList.size());
		assertEquals(View.GONE, shelf.findViewById(R.id.btn_uplevel).getVisibility());
	}

	@Test
	public void aFolderOpensAfterAnotherShelfWasClosed() {
		BookShelfActivity shelf = start();
		// A second shelf built and destroyed must not break the first, which shares static manager
		// state with it.
		Robolectric.buildActivity(BookShelfActivity.class).setup().destroy();
		cell(shelf, 0).findViewById(R.id.shelf_cover).performClick();
		idle();
		assertEquals(Arrays.asList("inner.txt"), names(shelf));
	}

	@Test
	public void historyAddsTheBooksReadOutsideTheShelfOnceEach() throws IOException {
		File outside = new File(RuntimeEnvironment.getApplication().getCacheDir(), "outside.txt");
		outside.createNewFile();
		// Two entries are already on the shelf, one lies under download/Bread, and the outside
		// file is read twice; the expected list adds only outside.txt, once.
		File[] read = { new File(root, "alpha.txt"), new File(root, "Novels/inner.txt"), write("download/Bread/1.txt"), outside, outside };
		FavoriteDao history = new FavoriteDao();
		history.open();
		for (int i = 0; i < read.length; i++) {
			FavoriteRecord record = new FavoriteRecord();
			record.setFilePath(read[i].getAbsolutePath());
			record.setReadTime(1000L + i);
			history.insert(record);
		}
		history.close();
		assertEquals(Arrays.asList("Novels", "alpha.txt", "beta.epub", "outside.txt"), names(start()));
	}

	@Test
	public void editModeRenamesKeepingTheExtensionMergesIntoAFolderAndDeletes() {
		BookShelfActivity shelf = start();
		cell(shelf, 1).findViewById(R.id.shelf_cover).performLongClick();
		assertTrue(shelf.isEditMode);
		assertEquals(View.VISIBLE, cell(shelf, 1).findViewById(R.id.shelf_delete).getVisibility());

		// The new name is given without an extension, and the old ".txt" is kept.
		assertTrue(BookShelfActivity.renameBook(shelf, cell(shelf, 1), "Renamed"));
		assertTrue(new File(root, "Renamed.txt").isFile());
		assertFalse(new File(root, "alpha.txt").exists());
		assertEquals("Renamed.txt", ((File) shelf.fileList.get(1)).getName());

		// beta.epub dropped on Renamed.txt: both go into a new folder named after the target.
		new ShelfControllerListener(shelf).merge(2, 1);
		idle();
		File folder = new File(root, "Renamed");
		assertTrue(new File(folder, "Renamed.txt").isFile());
		assertTrue(new File(folder, "beta.epub").isFile());
		assertEquals(Arrays.asList("Novels", "Renamed"), names(shelf));

		// Cell 0 is the Novels folder; confirming the dialog deletes the folder and its book.
		cell(shelf, 0).findViewById(R.id.shelf_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(root, "Novels").exists());
		assertEquals(Arrays.asList("Renamed"), names(shelf));

		// BACK leaves edit mode first.
		assertTrue(shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(shelf.isEditMode);
	}

	@Test
	public void aDraggedOrderIsKeptWhenTheShelfIsSortedByTime() {
		BookShelfActivity shelf = start();
		SettingManager.getInstance().setSortMode(1);
		// While sorting by time, beta.epub is dragged before alpha.txt; the refresh still runs in
		// that mode, and the mode is put back before the check so later tests see the default.
		new ShelfControllerListener(shelf).moveBook(2, 1);
		shelf.refreshFileList();
		SettingManager.getInstance().setSortMode(0);
		assertEquals(Arrays.asList("Novels", "beta.epub", "alpha.txt"), names(shelf));
	}

	@Test
	public void searchAndListModeShowTheMatchesAndBackUndoesThem() {
		BookShelfActivity shelf = start();
		// The query "ALP" matches alpha.txt despite the different case.
		SearchHandler.search(shelf, "ALP");
		idle();
		assertTrue(shelf.isSearchMode);
		assertEquals(Arrays.asList("alpha.txt"), names(shelf));
		assertEquals(shelf.getString(R.string.fileSearchResults_label_searchResult),
				((TextView) shelf.findViewById(R.id.label_top)).getText().toString());
		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(shelf.isSearchMode);
		// Leaving search brings back the three root entries.
		assertEquals(3, shelf.fileList.size());

		((View) shelf.pageAdapter.getPageView(0).getParent()).findViewById(R.id.btn_bs_list_list).performClick();
		assertTrue(shelf.isListMode);
		ListView list = (ListView) shelf.findViewById(R.id.shelf_listview);
		assertEquals(3, list.getAdapter().getCount());
		// Row 0 is the Novels folder, which the list adapter enters.
		list.performItemClick(null, 0, 0);
		assertEquals("Novels", shelf.listAdapter.getCurrentFolder().getName());
		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shelf.listAdapter.isAtRoot());
	}

	@Test
	public void storageAndDownloadsReachTheShelf() throws IOException {
		BookShelfActivity shelf = start();
		write("delta.txt");
		// The mount broadcast makes the shelf rescan, so a file written after start appears.
		Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(BookFileUtils.storageRoot)));
		RuntimeEnvironment.getApplication().sendBroadcast(mounted);
		idle();
		assertTrue(names(shelf).contains("delta.txt"));
		// A sync brings another device's word that alpha is new: the shelf shows it at once.
		ArrayList changes = new ArrayList();
		// Paths in scan items are relative to the book root, so "/alpha.txt" names the loose book.
		changes.add(new ScanItem("/alpha.txt", "", ItemState.NEW, ScanItem.ACTION_UPDATE));
		BookShelfManager.applyChanges(changes, null);
		idle();
		assertEquals("new", ((TextView) cell(shelf, 1).findViewById(R.id.hint_tip)).getText().toString());

		DownloadData download = new DownloadData();
		download.setKey("k1");
		download.setPath(new File(root, "epsilon.txt").getAbsolutePath());
		download.setUrl("http://books.example/e.txt");
		// State 1 with progress 42 is a download still running, shown as "42%" over its cell.
		download.setState(1);
		download.setProgress(42);
		MagazineStore.update(shelf, download);
		DownloadData done = new DownloadData();
		done.setKey("k3");
		done.setPath(write("download/zeta.txt").getAbsolutePath());
		done.setUrl("http://books.example/z.txt");
		done.setState(DownloadData.STATE_FINISHED);
		MagazineStore.update(shelf, done);
		DownloadData font = new DownloadData();
		font.setKey("k4");
		font.setPath(write("download/KAI.TTF.zip").getAbsolutePath());
		// A finished download marked as a typeface is kept off the shelf.
		font.setType(DownloadData.TYPE_TYPEFACE);
		font.setState(DownloadData.STATE_FINISHED);
		MagazineStore.update(shelf, font);
		shelf.refreshFileList();
		// Downloads are listed ahead of folders and books.
		assertEquals(Arrays.asList("epsilon.txt", "zeta.txt"), names(shelf).subList(0, 2));
		assertFalse(names(shelf).contains("KAI.TTF.zip")); // a font download is no book
		TextView progress = (TextView) cell(shelf, 0).findViewById(R.id.shelf_download_textview);
		assertNotNull(progress);
		assertEquals("42%", progress.getText().toString());
		// A finished download is a book: no overlay, and a tap opens it.
		View finished = cell(shelf, 1).findViewById(R.id.shelf_download_layout);
		assertTrue(finished == null || finished.getVisibility() == View.GONE);
		cell(shelf, 1).findViewById(R.id.shelf_cover).performClick();
		assertEquals(done.getPath(), shadowOf(shelf).getNextStartedActivity().getStringExtra("absolutePath"));
	}
}
