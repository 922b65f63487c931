/*
 * Lists the entries of an NDZ book and opens the chosen one in TextViewerActivity. The list is
 * cached in static fields shared by every instance, guarded by the class lock, and holds one book
 * at a time.
 */
package com.nd.android.pandareader.bookread.ndz;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.IOException;
import java.util.List;

/**
 * The chapters of an NDZ book ("filepath"); choosing one opens it in the reader. The list of the
 * last book is kept until reset (another book) or clear (the reader closed).
 */
public class NDZContents extends ListActivity {
	private static String listedPath;
	private static List<String> chapters;

	public static synchronized void reset() {
		listedPath = null;
		chapters = null;
	}

	public static synchronized void clear() {
		reset();
	}

	static synchronized List<String> chaptersOf(String path) throws IOException {
		// The list is read only when nothing is cached or the path differs, so reopening the same
		// book skips unzipping.
		if (chapters == null || !path.equals(listedPath)) {
			chapters = NdzUtils.listChapters(path);
			listedPath = path;
		}
		return chapters;
	}

	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra("filepath");
		try {
			// If the book cannot be read, a toast names the path and the activity closes.
			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, chaptersOf(path)));
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.parse_error, path), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, TextViewerActivity.class);
		intent.putExtra("absolutePath", path);
		// The position equals the chapter index because the adapter shows the list in the order it
		// was read.
		intent.putExtra("chapter_index", position);
		intent.putExtra("chapterName", (String) l.getItemAtPosition(position));
		intent.putExtra("from", "NDZ");
		startActivity(intent);
		finish();
	}
}
