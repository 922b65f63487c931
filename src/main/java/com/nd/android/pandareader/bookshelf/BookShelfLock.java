/*
 * Serves as the ListView adapter for list mode. showFolder or showResults fill the files list and
 * bind this adapter to the view. getView shows each entry with its title and a child count or a
 * size, and deleteFile removes an entry from disk and from the list. Each instance adds a weak
 * reference to a static list, so refreshAll can redraw every live adapter without keeping any of
 * them from being collected.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.download.FontDownloadTask;
import com.nd.android.pandareader.favorite.PathListener;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The shelf in list mode: the entries of one folder (folders first, then files, as the grid sorts
 * them), or the results of a search. Its class also serves as the lock under which the shelf's
 * display filter is built.
 */
public final class BookShelfLock extends BaseAdapter {
	/**
	 * Holds weak references only, and refreshAll drops the cleared ones; every access synchronizes
	 * on the list itself.
	 */
	private static final List instances = new ArrayList();

	private final BookShelfActivity activity;
	private final ArrayList files = new ArrayList();
	private List listeners;
	private FontDownloadTask downloadService;
	private ListItemListener itemListener;
	private File currentFolder;
	private boolean searchMode;

	public BookShelfLock(BookShelfActivity activity) {
		this.activity = activity;
		synchronized (instances) {
			instances.add(new WeakReference(this));
		}
	}

	/** Notifies every list-mode adapter still alive, so rows are drawn again. */
	public static void refreshAll() {
		synchronized (instances) {
			for (Iterator it = instances.iterator(); it.hasNext();) {
				BookShelfLock adapter = (BookShelfLock) ((WeakReference) it.next()).get();
				if (adapter == null) {
					it.remove();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/** The rename and delete listeners that are told when deleteFile removes an entry. */
	public final void setListeners(List listeners) {
		this.listeners = listeners;
	}

	public final void setDownloadService(FontDownloadTask downloadService) {
		this.downloadService = downloadService;
	}

	final FontDownloadTask getDownloadService() {
		return downloadService;
	}

	public final void setItemListener(ListItemListener itemListener) {
		this.itemListener = itemListener;
	}

	/** Lists folder in listView. */
	public final void showFolder(ListView listView, File folder) {
		currentFolder = folder;
		files.clear();
		// A null or non-directory folder leaves the list empty, but it is still bound and the
		// title still updated.
		if (folder != null && folder.isDirectory()) {
			ArrayList folderFiles = new ArrayList();
			ArrayList folders = new ArrayList();
			// initFileFilter runs first, as activity.fileFilter is read below.
			BookShelfActivity.initFileFilter(activity);
			File[] children = folder.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					DisplayResult result = activity.fileFilter.classify(children[i]);
					// NeedDisplay entries are listed as they are. NoDisplayButInclude entries are
					// not listed themselves, but their children are, skipping names that start
					// with a dot.
					if (result == DisplayResult.NeedDisplay) {
						(children[i].isDirectory() ? folders : folderFiles).add(children[i]);
					} else if (result == DisplayResult.NoDisplayButInclude) {
						File[] included = children[i].listFiles();
						for (int j = 0; included != null && j < included.length; j++) {
							if (!included[j].getName().startsWith(".")) {
								(included[j].isDirectory() ? folders : folderFiles).add(included[j]);
							}
						}
					}
				}
			}
			// After mergeFiles, folderFiles alone is copied into files, so the folders reach the
			// list only through it.
			FirstRunChecker.sortFiles(folder.getAbsolutePath(), folderFiles, folders);
			FirstRunChecker.mergeFiles(folders, folderFiles);
			files.addAll(folderFiles);
		}
		bind(listView);
		if (activity.isListMode) {
			activity.updateUpButton();
			activity.updateTitle();
		}
	}

	/** Shows the given files (search results) in listView. */
	final void showResults(ListView listView, List results) {
		files.clear();
		files.addAll(results);
		bind(listView);
	}

	private void bind(ListView listView) {
		// setAdapter is called only when the adapter changes. The click listeners are set again
		// every time, so a changed itemListener takes effect.
		if (listView.getAdapter() != this) {
			listView.setAdapter(this);
		}
		listView.setOnItemClickListener(itemListener);
		listView.setOnItemLongClickListener(itemListener);
		notifyDataSetChanged();
	}

	public final void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

	/** True at the shelf folder itself (outside a search). */
	public final boolean isAtRoot() {
		// In a search this is always false; with no current folder outside a search it is true.
		if (searchMode || currentFolder == null) {
			return !searchMode;
		}
		String path = currentFolder.getAbsolutePath();
		// The path is compared, ignoring case, with the root path and the shelf folders of both
		// storages.
		return path.equalsIgnoreCase(BookFileUtils.getRootPath())
				|| path.equalsIgnoreCase(BookFileUtils.storageRoot + BookFileUtils.getShelfDir())
				|| path.equalsIgnoreCase(BookFileUtils.extraStorageRoot + BookFileUtils.getExtraShelfDir());
	}

	public final File getCurrentFolder() {
		return currentFolder;
	}

	/** Shows the parent of the current folder. */
	public final void goUp() {
		if (currentFolder == null || isAtRoot()) {
			return;
		}
		ListView listView = (ListView) activity.listContainer.findViewById(com.nd.android.pandareader_rmjdmm.R.id.shelf_listview);
		showFolder(listView, currentFolder.getParentFile());
	}

	/** Reads the current folder again. */
	public final void refresh() {
		// In a search, or before the list container exists, only the current rows are redrawn, so
		// search results are not replaced by a folder listing.
		if (!searchMode && currentFolder != null && activity.listContainer != null) {
			ListView listView = (ListView) activity.listContainer.findViewById(com.nd.android.pandareader_rmjdmm.R.id.shelf_listview);
			showFolder(listView, currentFolder);
		} else {
			notifyDataSetChanged();
		}
	}

	/** Deletes the entry (a folder with everything in it) and drops it from the list. */
	final boolean deleteFile(File file) {
		// The entry leaves the list only when its whole tree was deleted.
		boolean deleted = deleteTree(file);
		if (deleted) {
			files.remove(file);
			notifyDataSetChanged();
		}
		return deleted;
	}

	private boolean deleteTree(File file) {
		// Children are deleted first, depth first. The first child that fails stops the walk and
		// returns false: what was already deleted stays gone, and the rest, this entry included,
		// stays in place.
		File[] children = file.isDirectory() ? file.listFiles() : null;
		for (int i = 0; children != null && i < children.length; i++) {
			if (!deleteTree(children[i])) {
				return false;
			}
		}
		// The listeners are copied into an array for each file deleted; with no listeners set the
		// array is empty.
		PathListener[] pathListeners = new PathListener[listeners == null ? 0 : listeners.size()];
		for (int i = 0; i < pathListeners.length; i++) {
			pathListeners[i] = (PathListener) listeners.get(i);
		}
		return FirstRunChecker.deleteBookFile(activity, null, file, pathListeners);
	}

	@Override
	public final int getCount() {
		return files.size();
	}

	@Override
	public final Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(parent.getContext(), android.R.layout.simple_list_item_2, null);
		}
		File file = (File) files.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(file.isDirectory() ? file.getName()
				: FirstRunChecker.getTitle(file.getName()));
		((TextView) view.findViewById(android.R.id.text2)).setText(describe(parent.getContext(), file));
		return view;
	}

	private static String describe(Context context, File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// A folder shows the count of all entries directly inside it, hidden ones included,
			// and 0 when it can't be listed. A file shows its formatted size.
			return String.valueOf(children == null ? 0 : children.length);
		}
		return com.nd.android.pandareader.misc.help.FileDeleter.formatSize(file.length());
	}
}
