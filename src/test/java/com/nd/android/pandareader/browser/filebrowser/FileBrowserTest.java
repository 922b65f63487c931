/*
 * Starts FileBrowser on a temporary folder given in the Path extra. It checks the listing, search,
 * the reader each format is sent to through the static openFile, and deletion by long press.
 * fileItems holds an up row followed by the visible entries. Search and deletion finish later on
 * the main looper, so the tests poll up to 100 times, sleeping 20 ms and idling the looper each
 * time.
 */
package com.nd.android.pandareader.browser.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.nd.android.pandareader.bookread.chm.CHMIndex2Activity;
import com.nd.android.pandareader.bookread.epub.EpubInfoActivity;
import com.nd.android.pandareader.bookread.ndb.ComicActivity;
import com.nd.android.pandareader.bookread.ndb.MagazineDispatchActivity;
import com.nd.android.pandareader.bookread.ndb.NdbType1Activity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.browser.compressfile.CompressFileActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every file gets the same plain text whatever its extension. So the epub, chm, umd, CBR and
	 * rar cases are routed from the name, while for .ndb the content matters, as bad.ndb shows.
	 */
	private static File write(File dir, String name) throws Exception {
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		w.write("text");
		w.close();
		return f;
	}

	@Test
	public void listsFoldersAndBooksSearchesAndOpensABook() throws Exception {
		File root = tmp.newFolder("books");
		File sub = new File(root, "novels");
		sub.mkdir();
		write(root, "a.txt");
		write(root, ".hidden.txt");
		write(root, "notes.doc");
		// The match sits in a subfolder and is written in a different case from the query story.
		File deep = write(sub, "Deep Story.txt");

		Intent intent = new Intent().putExtra("Path", root.getAbsolutePath());
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, intent).setup().get();
		// up row, the folder, the one readable visible file
		assertEquals(3, browser.fileItems.size());

		browser.search("story");
		for (int i = 0; i < 100 && !browser.isSearchResult; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Of the two items, position 1 is Deep Story.txt, as the click below shows. a.txt does not
		// match, and the hidden and .doc files are not listed.
		assertEquals(2, browser.fileItems.size());

		ListView list = (ListView) browser.findViewById(R.id.file_list);
		list.performItemClick(null, 1, 1);
		Intent opened = shadowOf(browser).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(deep.getAbsolutePath(), opened.getStringExtra("absolutePath"));
	}

	/**
	 * Each call takes the next started intent, so the asserts read the intents in the order the
	 * files were opened.
	 */
	private static Intent openFile(FileBrowser browser, File file) {
		FileBrowser.openFile(browser, file.getPath());
		return shadowOf(browser).getNextStartedActivity();
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void eachFormatGoesToItsReader() throws Exception {
		File root = tmp.newFolder("shelf");
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
				new Intent().putExtra("Path", root.getAbsolutePath())).setup().get();

		Intent epub = openFile(browser, write(root, "a.epub"));
		assertEquals(EpubInfoActivity.class.getName(), target(epub));
		assertTrue(epub.getBooleanExtra("isFromExternal", false));
		Intent chm = openFile(browser, write(root, "a.chm"));
		assertEquals(CHMIndex2Activity.class.getName(), target(chm));
		assertTrue(chm.getBooleanExtra("isFromExternal", false));
		assertEquals(UMDContents.class.getName(), target(openFile(browser, write(root, "a.umd"))));
		// The extension is in upper case and is still routed to ComicActivity, with the file's Uri
		// as data.
		File cbr = write(root, "a.CBR");
		Intent comic = openFile(browser, cbr);
		assertEquals(ComicActivity.class.getName(), target(comic));
		assertEquals(Uri.fromFile(cbr), comic.getData());
		File rar = write(root, "a.rar");
		Intent archive = openFile(browser, rar);
		assertEquals(CompressFileActivity.class.getName(), target(archive));
		assertEquals(rar.getPath(), archive.getStringExtra("compressfilepath"));

		// an NDB text book lists its chapters; magazines, comics and unreadable files go to the dispatcher
		File text = new NdbWriter(1, "Text").chapter("One", 0).textPage("1", "One").write(new File(root, "t.ndb"));
		Intent chapters = openFile(browser, text);
		assertEquals(NdbType1Activity.class.getName(), target(chapters));
		assertEquals(text.getPath(), chapters.getStringExtra("ndbtype1filepath"));
		// This magazine has no chapter, and bad.ndb below is plain text. Both go to the
		// dispatcher.
		File magazine = new NdbWriter(3, "Mag").textPage("1", "One").write(new File(root, "m.ndb"));
		assertEquals(MagazineDispatchActivity.class.getName(), target(openFile(browser, magazine)));
		assertEquals(MagazineDispatchActivity.class.getName(), target(openFile(browser, write(root, "bad.ndb"))));
	}

	@Test
	public void aLongPressAsksThenDeletesTheBookAndListsTheFolderAgain() throws Exception {
		File root = tmp.newFolder("shelf");
		write(root, "keep.txt");
		File old = write(root, "old.txt");
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
				new Intent().putExtra("Path", root.getAbsolutePath())).setup().get();
		ListView list = (ListView) browser.findViewById(R.id.file_list);
		// up row, keep.txt, old.txt
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until only the up row and keep.txt are left.
		for (int i = 0; i < 100 && browser.fileItems.size() != 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(old.exists());
		assertEquals(2, browser.fileItems.size());
	}
}
