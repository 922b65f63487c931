package com.nd.android.pandareader.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

/**
 * The shelf as the drag helper sees it. A book dropped on a folder moves into it; dropped on
 * another book, both go into a new folder named after that book. Reordering changes the order of
 * the shelf's list, kept in the books' times when the shelf is sorted by time.
 */
final class ShelfControllerListener implements BookShelfController {
	private final BookShelfActivity activity;

	ShelfControllerListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final BookShelfTableLayout getTableLayout() {
		return (BookShelfTableLayout) activity.pageAdapter.getPageView(activity.shelfPager.getCurrentItem());
	}

	@Override
	public final int getPageSize() {
		if (activity.rowsPerPage == 0 || activity.columnCount == 0) {
			activity.calculateLayoutSize();
		}
		return activity.rowsPerPage * activity.columnCount;
	}

	@Override
	public final View getFolderPanel() {
		return activity.findViewById(R.id.shelf_folder_openning_layout);
	}

	private File fileAt(int slot) {
		int index = BookShelfActivity.getPageOffset(activity) + slot;
		return slot >= 0 && index < activity.fileList.size() ? (File) activity.fileList.get(index) : null;
	}

	private boolean isDownload(File file) {
		if (activity.downloadList == null) {
			return false;
		}
		for (int i = 0; i < activity.downloadList.size(); i++) {
			com.nd.android.pandareader.download.DownloadData data = (com.nd.android.pandareader.download.DownloadData) activity.downloadList.get(i);
			if (data != null && data.getPath() != null && data.getPath().equalsIgnoreCase(file.getPath())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean canMerge(int from, int to) {
		File book = fileAt(from);
		File target = fileAt(to);
		return from != to && book != null && target != null && book.isFile() && !activity.isSearchMode
				&& !isDownload(book) && !isDownload(target);
	}

	@Override
	public final void merge(int from, int to) {
		File book = fileAt(from);
		File target = fileAt(to);
		if (book == null || target == null) {
			return;
		}
		File folder = target;
		if (target.isFile()) {
			folder = newFolder(target);
			if (folder == null || !move(target, folder)) {
				if (folder != null) {
					folder.delete();
				}
				Toast.makeText(activity, R.string.edit_name_failed_for_error_name, Toast.LENGTH_SHORT).show();
				activity.fileListener.onFileChanged(target);
				return;
			}
		}
		if (!move(book, folder)) {
			Toast.makeText(activity, R.string.edit_name_failed_for_same_name, Toast.LENGTH_SHORT).show();
		}
		activity.fileListener.onFileChanged(folder);
	}

	/** A new folder beside target, named after its title ("title 2", "title 3" … when taken). */
	private static File newFolder(File target) {
		String title = FirstRunChecker.getTitle(target.getName());
		File folder = new File(target.getParentFile(), title);
		for (int i = 2; folder.exists(); i++) {
			folder = new File(target.getParentFile(), title + " " + i);
		}
		return folder.mkdirs() ? folder : null;
	}

	private boolean move(File file, File folder) {
		File moved = new File(folder, file.getName());
		return !moved.exists()
				&& FirstRunChecker.renameFile(file, moved.getAbsolutePath(), activity.managerList) != FirstRunChecker.RENAME_FAILED;
	}

	@Override
	public final void moveBook(int from, int to) {
		if (from == to || from < 0 || to < 0 || from >= activity.fileList.size() || to >= activity.fileList.size()) {
			return;
		}
		Object file = activity.fileList.remove(from);
		activity.fileList.add(to, file);
		// Sorted by time, the shelf keeps the new order in the books' times; by name or last read
		// the order is the sort's again when the shelf is read again.
		SettingManager settings = SettingManager.getInstance();
		if (settings.getSortMode() == 1) {
			BookShelfManager.keepOrder(activity.fileList, settings.getSortOrder() == 1);
		}
		// The cells keep their views; their tags are renumbered to the new order.
		BookShelfActivity.markPendingUpdate(activity);
	}

	@Override
	public final void onBookClick(View bookView) {
		editItem(activity, bookView);
	}

	/** Edit mode: a folder opens in the folder view, a book can be renamed. */
	static void editItem(BookShelfActivity activity, View view) {
		View cover = view.findViewById(R.id.shelf_cover);
		Object tag = cover == null ? view.getTag() : cover.getTag();
		if (!(tag instanceof BookShelfItemTag)) {
			return;
		}
		BookShelfItemTag item = (BookShelfItemTag) tag;
		if (item.getFile().isDirectory()) {
			FolderPanelListener.show(activity, item.getIndex());
		} else if (!item.isLocked()) {
			activity.menuPanel.show(view);
		}
	}

	@Override
	public final void onMovedOutOfFolder() {
		View cell = activity.lockScreenGuard.dragParent;
		Object tag = cell == null ? null : cell.findViewById(R.id.shelf_cover).getTag();
		if (!(tag instanceof BookShelfItemTag)) {
			return;
		}
		File file = ((BookShelfItemTag) tag).getFile();
		File folder = file.getParentFile();
		File target = new File(folder.getParentFile(), file.getName());
		if (target.exists() || FirstRunChecker.renameFile(file, target.getAbsolutePath(), activity.managerList) == FirstRunChecker.RENAME_FAILED) {
			Toast.makeText(activity, R.string.move_out_file_failed_for_same_name, Toast.LENGTH_SHORT).show();
			return;
		}
		FolderPanelListener.refresh(activity);
		activity.fileListener.onFileChanged(file);
	}
}
