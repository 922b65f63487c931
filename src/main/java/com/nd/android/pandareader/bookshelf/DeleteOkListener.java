package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;
import android.os.RemoteException;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.favorite.PathListener;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;

/**
 * Confirms the delete of dialog 0: the book, or the folder with everything in it, is deleted and
 * the shelf's listeners forget it; the shelf is then read again. A built-in category folder the
 * download service still writes into is refused.
 */
final class DeleteOkListener implements DialogInterface.OnClickListener {
	private final BookShelfActivity activity;

	DeleteOkListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		File file = (File) activity.deleteTarget;
		activity.deleteTarget = null;
		if (file == null) {
			return;
		}
		if (file.isDirectory() && activity.downloadService != null && isCategoryFolder(file.getName())) {
			try {
				if (activity.downloadService.isFolderInUse(file.getName())) {
					ToastUtil.show(R.string.hint_dirinused);
					return;
				}
			} catch (RemoteException e) {
				Logger.error(e);
			}
		}
		if (activity.isListMode && activity.listAdapter != null) {
			activity.listAdapter.deleteFile(file);
		} else {
			delete(file);
		}
		activity.fileListener.onFileChanged(file);
	}

	private boolean isCategoryFolder(String name) {
		return name.equals(activity.getString(R.string.label_novel)) || name.equals(activity.getString(R.string.label_cartoon))
				|| name.equals(activity.getString(R.string.label_magazine)) || name.equals(activity.getString(R.string.label_book));
	}

	private boolean delete(File file) {
		File[] children = file.isDirectory() ? file.listFiles() : null;
		for (int i = 0; children != null && i < children.length; i++) {
			if (!delete(children[i])) {
				return false;
			}
		}
		PathListener[] listeners = new PathListener[activity.managerList.size()];
		activity.managerList.toArray(listeners);
		return FirstRunChecker.deleteBookFile(activity, null, file, listeners);
	}
}
