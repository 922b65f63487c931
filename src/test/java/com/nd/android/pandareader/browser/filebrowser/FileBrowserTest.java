package com.nd.android.pandareader.browser.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader_rmjdmm.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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
		assertEquals(2, browser.fileItems.size());

		ListView list = (ListView) browser.findViewById(R.id.file_list);
		list.performItemClick(null, 1, 1);
		Intent opened = shadowOf(browser).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(deep.getAbsolutePath(), opened.getStringExtra("absolutePath"));
	}
}
