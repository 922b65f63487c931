/*
 * A file browser that starts at the root resolved by BookFileUtils and lists one folder at a time.
 * Taps on folders open them, and taps on files toggle a check, with the checked absolute paths
 * kept across folders in one list. Back climbs to the parent until the root is reached. OK returns
 * the list with RESULT_OK, or shows a toast and stays open when nothing is checked; the back
 * button cancels.
 */
package com.nd.android.pandareader.shakeshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.browser.iconifiedText.FileItem;
import com.nd.android.pandareader.browser.iconifiedText.FileListAdapter;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks local files to share: folders open on a tap, files are checked on a tap (not above the
 * size limit "ShakeShare_MaxSize"), back goes up a folder. OK returns the paths checked, in every
 * folder, as "ShakeShare_SelectedFileList".
 */
public class SelectFileActivity extends BaseActivity {
	/**
	 * Absolute paths of every checked file in any folder. It survives showFolder, which rebuilds
	 * only items.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	/**
	 * Rows of the folder on screen. The adapter holds this same list, so it is refilled in place.
	 */
	private final ArrayList<FileItem> items = new ArrayList<FileItem>();
	private FileListAdapter adapter;
	private File root;
	private File folder;
	/**
	 * Largest file size in bytes that may be checked.
	 */
	private long maxSize;

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes items directly, because the adapter shows that list in order.
			FileItem item = items.get(position);
			File file = new File(item.getPath());
			if (file.isDirectory()) {
				showFolder(file);
			} else if (file.length() > maxSize) {
				ToastUtil.show(R.string.shakeshare_file_too_big);
			} else {
				item.setSelected(!item.isSelected());
				if (item.isSelected()) {
					// A row is unchecked before this runs, and rows are built unchecked unless
					// their path is already in selected, so the path is not added twice.
					selected.add(file.getAbsolutePath());
				} else {
					selected.remove(file.getAbsolutePath());
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Rebuilds items for dir and records it as the current folder, so the back key knows where to
	 * climb from.
	 */
	final void showFolder(File dir) {
		folder = dir;
		((TextView) findViewById(R.id.tv_title)).setText(dir.getAbsolutePath());
		items.clear();
		// listFiles gives null for an unreadable folder, which then shows as empty.
		File[] files = dir.listFiles();
		if (files != null) {
			// File sorts by path, so within one folder the rows come in name order.
			Arrays.sort(files);
			Drawable folderIcon = getResources().getDrawable(R.drawable.tree_unexpanded);
			Drawable fileIcon = getResources().getDrawable(R.drawable.text);
			// Folders first, then files; hidden ones are left out.
			for (int pass = 0; pass < 2; pass++) {
				for (File file : files) {
					// Pass 0 keeps only folders and pass 1 only files. For example, a directory is
					// skipped on pass 1 because true != false.
					if (file.getName().startsWith(".") || file.isDirectory() != (pass == 0)) {
						continue;
					}
					FileItem item = new FileItem(pass == 0 ? folderIcon : fileIcon, file.getName(), file.getAbsolutePath());
					// Restores the check on files picked before, for example after leaving this
					// folder and coming back.
					item.setSelected(selected.contains(file.getAbsolutePath()));
					items.add(item);
				}
			}
		}
		// Needed even when the folder could not be listed, so the old folder's rows disappear.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shakeshare_select_file);
		// With no extra given, Long.MAX_VALUE means any file size may be checked.
		maxSize = getIntent().getLongExtra("ShakeShare_MaxSize", Long.MAX_VALUE);
		((TextView) findViewById(R.id.name_label)).setText(R.string.shakeshare_select_file);
		adapter = new FileListAdapter(this, true);
		adapter.setItems(items);
		ListView list = (ListView) findViewById(R.id.list_view);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClickListener);
		findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.isEmpty()) {
					ToastUtil.show(R.string.shakeshare_select_file);
					return;
				}
				// Returns the same list object that has been collected across every folder
				// visited.
				setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("ShakeShare_SelectedFileList", selected));
				finish();
			}
		});
		// The top of browsing; the back key never climbs above it.
		root = new File(BookFileUtils.resolvePath("/"));
		showFolder(root);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Climbs one folder only below root, when a parent exists. At root the key falls through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && folder != null && !folder.equals(root) && folder.getParentFile() != null) {
			showFolder(folder.getParentFile());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
