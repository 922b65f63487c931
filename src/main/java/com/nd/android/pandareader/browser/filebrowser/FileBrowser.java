/*
 * Browses local folders from BookFileUtils.getRootPath(), or from the "Path" extra when it names a
 * folder, listing non-hidden subfolders and the files SupportedFileFilter accepts, each group
 * sorted by the comparator the sort setting selects. fileItems backs the adapter and holds either
 * a folder listing, whose labels are resolved against currentDir, or a search result with full
 * paths, told apart by isSearchResult. A row with an empty path acts as "up". Taps open folders or
 * pass files to openFile, which picks the reader by extension; long presses ask to delete, and a
 * 7030 message to handler reloads the listing.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.chm.CHMIndex2Activity;
import com.nd.android.pandareader.bookread.epub.EpubInfoActivity;
import com.nd.android.pandareader.bookread.ndb.ComicActivity;
import com.nd.android.pandareader.bookread.ndb.MagazineDispatchActivity;
import com.nd.android.pandareader.bookread.ndb.NdbType1Activity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.browser.compare.CacheComparator;
import com.nd.android.pandareader.browser.compressfile.CompressFileActivity;
import com.nd.android.pandareader.browser.compare.FileTimeComparator;
import com.nd.android.pandareader.browser.compare.PinyinFileComparator;
import com.nd.android.pandareader.browser.compare.ReadProgressComparator;
import com.nd.android.pandareader.browser.iconifiedText.FileItem;
import com.nd.android.pandareader.browser.iconifiedText.FileListAdapter;
import com.nd.android.pandareader.browser.scan.FileListScanner;
import com.nd.android.pandareader.browser.scan.ScanListener;
import com.nd.android.pandareader.common.widget.dialog.AppDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.misc.filefilter.SupportedFileFilter;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Local files: browses folders from the shelf folder down (or the "Path" extra), lists folders
 * then readable files in the chosen sort order, searches names below the current folder, deletes
 * on a long press and opens a file in its reader.
 */
public class FileBrowser extends BaseActivity {
	/** Where earlier versions kept their files; moved into place at start. */
	public static String oldRootPath = BookFileUtils.primaryRoot + "pandareader";

	/** Answers whether a category folder is in use by a running download. */
	public interface DirUsage {
		/**
		 * Callers must handle RemoteException.
		 */
		boolean isDirInUse(String name) throws RemoteException;
	}

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at that activity.
	 */
	private static FileBrowser instance;

	/**
	 * Raw list of FileItem shared by reference with the adapter, so it is cleared and refilled in
	 * place and the adapter notified.
	 */
	ArrayList fileItems = new ArrayList();
	/**
	 * Row of the last long press that opened the delete dialog.
	 */
	int selectedPosition = -1;
	boolean isSearchResult = false;
	String currentDir;
	/**
	 * Set in onDestroy so late delete messages do not reload a destroyed screen.
	 */
	boolean stopped = false;
	DirUsage remoteService;
	Handler handler = new DeleteDoneHandler(this);

	private String rootDir;
	private FileListAdapter adapter;
	private TextView pathLabel;
	private EditText searchInput;
	private FileListScanner scanner;

	/** The file browser: the one on screen, else one made in the application of activity. */
	public static FileBrowser getInstance(Activity activity) {
		// Returns the live browser set by onCreate; otherwise creates an instance bound to the
		// application context, which stays until onCreate replaces it.
		if (instance == null) {
			instance = new FileBrowser();
			instance.attachBaseContext(activity.getApplicationContext());
		}
		return instance;
	}

	/** The entries of dir without those whose names start with prefix; empty when unreadable. */
	public static File[] listFiles(File dir, String prefix) {
		ArrayList list = new ArrayList();
		// A null dir or a failed listing gives an empty array; a null prefix keeps every entry.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (prefix == null || !f.getName().startsWith(prefix)) {
					list.add(f);
				}
			}
		}
		return (File[]) list.toArray(new File[list.size()]);
	}

	/** The sort-order choice (name, time, last read) checked at the current mode. */
	public static AppDialog createSortDialog(Context context, DialogInterface.OnClickListener listener) {
		// The checked item is the sort-mode number, so the list_sort array order must match the
		// cases in createComparator.
		return new DialogBuilder(context).setTitle(R.string.sort_label)
				.setSingleChoiceItems(R.array.list_sort, SettingManager.getInstance().getSortMode(), listener).create();
	}

	/** Checks the current sort mode again before the dialog is shown. */
	public static void prepareSortDialog(AppDialog dialog) {
		// A null list view is skipped.
		ListView list = dialog.getListView();
		if (list != null) {
			list.setItemChecked(SettingManager.getInstance().getSortMode(), true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		rootDir = BookFileUtils.getRootPath();
		String start = getIntent().getStringExtra("Path");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		pathLabel = new TextView(this);
		pathLabel.setId(R.id.name_label);
		root.addView(pathLabel);
		LinearLayout searchRow = new LinearLayout(this);
		searchInput = new EditText(this);
		searchInput.setId(R.id.search_input);
		searchInput.setSingleLine();
		searchRow.addView(searchInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button searchButton = new Button(this);
		searchButton.setId(R.id.btn_search);
		searchButton.setText(R.string.file_browser_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(searchInput.getText().toString());
			}
		});
		searchRow.addView(searchButton);
		root.addView(searchRow);
		ListView list = new ListView(this);
		list.setId(R.id.file_list);
		adapter = new FileListAdapter(this, false);
		adapter.setItems(fileItems);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(position);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return confirmDelete(position);
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// A "Path" extra that is missing or not a folder falls back to the root.
		showDirectory(start != null && new File(start).isDirectory() ? start : rootDir);
	}

	@Override
	protected void onDestroy() {
		// Set before the scanner is cancelled, so pending messages are ignored.
		stopped = true;
		if (scanner != null) {
			scanner.cancel();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	final File getItemFile(int position) {
		FileItem item = (FileItem) fileItems.get(position);
		// Example: label "a.txt" in folder /s/books gives /s/books/a.txt; search rows use their
		// stored full path.
		return isSearchResult ? new File(item.getPath()) : new File(currentDir + "/" + item.getLabel());
	}

	/** Lists dir: an "up" row below the root, folders, then readable files, each in sort order. */
	final void showDirectory(String dir) {
		currentDir = dir;
		isSearchResult = false;
		fileItems.clear();
		// Paths are compared as absolute strings, so only the root itself gets no up row.
		if (!new File(dir).getAbsolutePath().equals(new File(rootDir).getAbsolutePath())) {
			// The up row has an empty path, which open and confirmDelete treat specially.
			fileItems.add(new FileItem(null, getString(R.string.menu_up_level), ""));
		}
		SupportedFileFilter filter = new SupportedFileFilter("", this);
		ArrayList folders = new ArrayList();
		ArrayList files = new ArrayList();
		// Names starting with "." are left out.
		for (File f : listFiles(new File(dir), ".")) {
			if (f.isDirectory()) {
				folders.add(f);
			} else if (filter.accept(f)) {
				files.add(f);
			}
		}
		// One comparator sorts both groups, and its per-file cache is cleared once both are
		// sorted.
		CacheComparator comparator = createComparator();
		Collections.sort(folders, comparator);
		Collections.sort(files, comparator);
		comparator.clearCache();
		for (Object o : folders) {
			File f = (File) o;
			fileItems.add(new FileItem(getResources().getDrawable(R.drawable.shelf_menu_file_selector), f.getName(), f.getAbsolutePath()));
		}
		for (Object o : files) {
			File f = (File) o;
			fileItems.add(new FileItem(getResources().getDrawable(R.drawable.icon), f.getName(), f.getAbsolutePath()));
		}
		pathLabel.setText(dir);
		adapter.notifyDataSetChanged();
	}

	/** Sort mode of the settings: 0 name (pinyin), 1 time, 2 last read. */
	private CacheComparator createComparator() {
		// Any mode other than 1 or 2 falls back to name order.
		switch (SettingManager.getInstance().getSortMode()) {
		case 1:
			return new FileTimeComparator();
		case 2:
			return new ReadProgressComparator();
		default:
			return new PinyinFileComparator();
		}
	}

	final void search(String keyword) {
		// A running search is cancelled before a new one starts.
		if (scanner != null) {
			scanner.cancel();
		}
		final String dir = currentDir;
		scanner = new FileListScanner(new File(dir), keyword, new ScanListener() {
			@Override
			public void onFound(File file) {
			}

			@Override
			public void onFinished(final ArrayList files) {
				// Results are applied through runOnUiThread because fileItems and the adapter
				// belong to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showSearchResult(files);
					}
				});
			}
		}, this);
		scanner.start();
	}

	final void showSearchResult(ArrayList files) {
		isSearchResult = true;
		fileItems.clear();
		// The header row has an empty path, so tapping it goes through goUp back to currentDir.
		fileItems.add(new FileItem(null, getString(R.string.fileSearchResults_label_searchResult), ""));
		for (Object o : files) {
			File f = (File) o;
			fileItems.add(new FileItem(getResources().getDrawable(R.drawable.icon), f.getName(), f.getAbsolutePath()));
		}
		pathLabel.setText(getString(R.string.fileSearchResults_label_searchResult) + " (" + files.size() + ")");
		adapter.notifyDataSetChanged();
	}

	final void open(int position) {
		FileItem item = (FileItem) fileItems.get(position);
		// Rows with an empty path, the up row and the search header, navigate back instead of
		// opening.
		if (item.getPath() == null || item.getPath().length() == 0) {
			goUp();
			return;
		}
		File file = getItemFile(position);
		if (file.isDirectory()) {
			showDirectory(file.getAbsolutePath());
		} else {
			openFile(this, file.getAbsolutePath());
		}
	}

	/**
	 * Opens a book file in the reader its type calls for: EPUB and CHM through their contents
	 * screens (which start the text reader themselves), UMD through its chapters (a comic UMD goes
	 * on to the comic reader), CBZ/CBR in the comic reader, an NDB text book through its chapters
	 * and other NDB books through the magazine dispatcher, ZIP/RAR through the archive's entries.
	 */
	public static void openFile(Activity activity, String path) {
		String lower = path.toLowerCase();
		// Extensions not matched below, .txt for one, keep the text reader.
		Class target = TextViewerActivity.class;
		Intent intent = new Intent();
		if (lower.endsWith(".epub")) {
			target = EpubInfoActivity.class;
		} else if (lower.endsWith(".chm")) {
			target = CHMIndex2Activity.class;
		} else if (lower.endsWith(".umd")) {
			target = UMDContents.class;
		} else if (lower.endsWith(".cbz") || lower.endsWith(".cbr")) {
			target = ComicActivity.class;
			// The comic reader also gets the file as a file URI.
			intent.setData(Uri.fromFile(new File(path)));
		} else if (lower.endsWith(".ndb")) {
			target = MagazineDispatchActivity.class;
			// The NDB is opened to read its type; only a valid type-1 book goes to
			// NdbType1Activity, all others to the magazine dispatcher.
			MobileKeyProvider book = MobileKeyProvider.open(path);
			if (book.isValid() && book.getType() == 1) {
				target = NdbType1Activity.class;
				intent.putExtra("ndbtype1filepath", path);
			}
		} else if (lower.endsWith(".zip") || lower.endsWith(".rar")) {
			target = CompressFileActivity.class;
			// The same key CompressFileActivity reads its archive path from.
			intent.putExtra("compressfilepath", path);
		}
		intent.setClass(activity, target);
		// absolutePath and from go to every target.
		intent.putExtra("absolutePath", path);
		intent.putExtra("from", "filebrowser");
		// The EPUB/CHM contents open the reader at the chosen chapter themselves.
		intent.putExtra("isFromExternal", target != TextViewerActivity.class);
		activity.startActivity(intent);
	}

	final boolean confirmDelete(int position) {
		FileItem item = (FileItem) fileItems.get(position);
		// Rows without a path cannot be deleted; returning false leaves the long press unconsumed.
		if (item.getPath() == null || item.getPath().length() == 0) {
			return false;
		}
		selectedPosition = position;
		// The file is resolved now, from the rows as they stand when the dialog opens.
		new AlertDialog.Builder(this).setTitle(R.string.hite_humoral).setMessage(item.getLabel())
				.setPositiveButton(R.string.OK, new DeleteConfirmListener(this, getItemFile(position)))
				.setNegativeButton(R.string.cancel, null).show();
		return true;
	}

	final void goUp() {
		// Leaving a search shows currentDir again, the folder the search ran in.
		if (isSearchResult) {
			showDirectory(currentDir);
		} else {
			File parent = new File(currentDir).getParentFile();
			// At the root, or at a path with no parent, going up closes the screen.
			if (parent == null || new File(currentDir).getAbsolutePath().equals(new File(rootDir).getAbsolutePath())) {
				finish();
			} else {
				showDirectory(parent.getAbsolutePath());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always navigates up and is consumed here.
			goUp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 7030: a delete finished; the listing is read again. */
	static final class DeleteDoneHandler extends Handler {
		final FileBrowser browser;

		DeleteDoneHandler(FileBrowser browser) {
			this.browser = browser;
		}

		@Override
		public void handleMessage(Message msg) {
			// Reloads only while the activity is alive; other message codes are ignored.
			if (msg.what == 7030 && !browser.stopped) {
				browser.showDirectory(browser.currentDir);
			}
		}
	}
}
