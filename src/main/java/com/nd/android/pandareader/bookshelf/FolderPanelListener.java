/*
 * Shows a shelf folder's books in edit mode's folder panel and keeps that panel in step. show
 * reads the folder at a shelf index and keeps the index as the edit panel's tag. It wires the
 * title so a tap swaps it for an edit box that calls finishTitleEdit, then fills and raises the
 * panel. refresh reads that tag later to list the folder again. hide closes the folder edit,
 * empties the gallery and clears editItemView.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The folder view of edit mode (shelf_folder_openning_layout): the folder's title, which a tap
 * turns into an edit box (finishTitleEdit renames the folder), and its books three to a row in
 * folder_file_list, from where a book can be dragged out of the folder.
 */
final class FolderPanelListener implements FolderPanel {
	private final BookShelfActivity activity;

	FolderPanelListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	/** Opens the folder at index of the shelf's list. */
	static void show(final BookShelfActivity activity, int index) {
		// The get and cast run before any check, so index must be a valid position holding a File.
		File folder = (File) activity.fileList.get(index);
		View panel = activity.findViewById(R.id.shelf_folder_openning_layout);
		if (panel == null || !folder.isDirectory()) {
			return;
		}
		activity.editItemView = activity.findViewById(R.id.edit_panel);
		// This tag is what refresh reads to find the folder again; a tag of any other type makes
		// refresh do nothing.
		activity.editItemView.setTag(Integer.valueOf(index));

		final TextView title = (TextView) activity.editItemView.findViewById(R.id.edit_folder_title);
		final View editTitle = activity.editItemView.findViewById(R.id.panel_shelf_edit_title);
		final EditText titleBox = (EditText) activity.editItemView.findViewById(R.id.shelf_edit_tilte);
		title.setText(folder.getName());
		title.setVisibility(View.VISIBLE);
		editTitle.setVisibility(View.GONE);
		titleBox.setText(folder.getName());
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				title.setVisibility(View.GONE);
				editTitle.setVisibility(View.VISIBLE);
				titleBox.requestFocus();
				titleBox.setSelection(titleBox.getText().length());
			}
		});
		titleBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// The keyboard's done action or an enter key event ends the edit; true consumes
				// it.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					activity.finishTitleEdit();
					return true;
				}
				return false;
			}
		});
		fill(activity, folder);
		panel.setVisibility(View.VISIBLE);
		panel.bringToFront();
		// The drag layer is raised after the panel, so a dragged book is drawn above the open
		// folder.
		activity.findViewById(R.id.layout_drag).bringToFront();
	}

	/** Lists the open folder again; an emptied folder view closes. */
	static void refresh(BookShelfActivity activity) {
		if (activity.editItemView == null || !(activity.editItemView.getTag() instanceof Integer)) {
			return;
		}
		int index = ((Integer) activity.editItemView.getTag()).intValue();
		// An index past the end of the shelf's list, e.g. after the list shrank, counts as a
		// missing folder.
		File folder = index < activity.fileList.size() ? (File) activity.fileList.get(index) : null;
		File[] books = folder == null ? null : folder.listFiles(new FileNameFilter(activity));
		// listFiles gives null for a folder that is gone or unreadable; that and an empty listing
		// both close the panels.
		if (books == null || books.length == 0) {
			activity.resetPanels();
			return;
		}
		fill(activity, folder);
	}

	private static void fill(BookShelfActivity activity, File folder) {
		LinearLayout gallery = (LinearLayout) activity.editItemView.findViewById(R.id.folder_gallery);
		// Old views are removed first, so each call leaves one folder_file_list in the gallery.
		gallery.removeAllViews();
		File[] books = folder.listFiles(new FileNameFilter(activity));
		ListView list = new ListView(activity);
		list.setId(R.id.folder_file_list);
		list.setAdapter(new FolderAdapter(activity, books == null ? new File[0] : books));
		gallery.addView(list, new LinearLayout.LayoutParams(-1, -1));
	}

	@Override
	public final void hide() {
		View panel = activity.findViewById(R.id.shelf_folder_openning_layout);
		// A missing or hidden panel makes hide do nothing, so repeated calls are harmless.
		if (panel == null || panel.getVisibility() != View.VISIBLE) {
			return;
		}
		// Per FolderPanel, this is where a title edit is committed, before editItemView is cleared
		// below.
		BookShelfActivity.closeFolderEdit(activity);
		LinearLayout gallery = (LinearLayout) panel.findViewById(R.id.folder_gallery);
		if (gallery != null) {
			gallery.removeAllViews();
		}
		panel.setVisibility(View.GONE);
		activity.editItemView = null;
		if (activity.pageAdapter != null) {
			activity.refreshCurrentPage();
		}
	}

	/** The books of the open folder, three cells a row, laid out like the grid's cells. */
	private static final class FolderAdapter extends BaseAdapter {
		private final BookShelfActivity activity;
		private final ArrayList rows = new ArrayList();

		FolderAdapter(BookShelfActivity activity, File[] books) {
			this.activity = activity;
			// Books are grouped in threes; e.g. 7 books give rows {0,1,2}, {3,4,5}, {6,null,null}.
			for (int i = 0; i < books.length; i += 3) {
				File[] row = new File[3];
				for (int j = 0; j < 3 && i + j < books.length; j++) {
					row[j] = books[i + j];
				}
				rows.add(row);
			}
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call builds a new row of three cells.
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			File[] books = (File[]) rows.get(position);
			for (int j = 0; j < books.length; j++) {
				View cell = View.inflate(activity, R.layout.shelf_book_layout, null);
				// Width 0 with weight 1 splits the row equally among its three cells, each as tall
				// as a grid row.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, activity.layoutHelper.getRowHeight());
				params.weight = 1.0F;
				row.addView(cell, params);
				if (books[j] == null) {
					// An empty slot still takes its third of the width but stays invisible, so a
					// short last row lines up with the rows above.
					cell.setVisibility(View.INVISIBLE);
					continue;
				}
				String path = books[j].getAbsolutePath();
				BookShelfImageView cover = (BookShelfImageView) cell.findViewById(R.id.shelf_cover);
				// The index is the book's position in the folder: row 2, slot 1 gives 2*3+1 = 7.
				cover.setTag(new BookShelfItemTag(position * 3 + j, books[j], ""));
				cover.setBookName(books[j].getName());
				cover.setBookPath(path);
				cover.setDefaultDrawable(BookCoverCache.getInstance().getDefaultCover(path));
				cover.setUseDefaultCover(Boolean.TRUE);
				FirstRunChecker.showBookName(path, (TextView) cell.findViewById(R.id.book_name),
						activity.layoutHelper.getNameStyle());
				cell.findViewById(R.id.shelf_delete).setVisibility(View.GONE);
				cell.findViewById(R.id.hint_tip).setVisibility(View.GONE);
			}
			return row;
		}
	}
}
