/*
 * Worker thread that removes one scheme's files from disk, then reloads the scheme list and posts
 * message 0 to the update handler.
 */
package com.nd.android.pandareader.setting;

import java.io.File;

/**
 * 删除选中主题的线程
 */
final class DeleteSchemeFilesThread extends Thread {
	final DeleteSchemeClickListener clickListener;
	private final int position;

	DeleteSchemeFilesThread(DeleteSchemeClickListener listener, int schemePosition) {
		clickListener = listener;
		position = schemePosition;
	}

	@Override
	public final void run() {
		// The scheme.ini inside the directory is deleted first because File.delete only removes an
		// empty directory.
		new File(new StringBuilder(String.valueOf(clickListener.manager.schemeDirs[position].getAbsolutePath())).append("/scheme.ini").toString()).delete();
		clickListener.manager.schemeDirs[position].delete();
		clickListener.manager.loadSchemes();
		clickListener.manager.updateHandler.sendEmptyMessage(0);
	}
}
