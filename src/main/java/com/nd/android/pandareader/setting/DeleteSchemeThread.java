/*
 * Worker thread behind the dialog's delete option: it refuses to delete the scheme the settings
 * currently name and posts message 1, and otherwise removes the scheme's files, reloads the list
 * and posts message 0.
 */
package com.nd.android.pandareader.setting;

import java.io.File;

/**
 * 删除选中方案线程
 */
final class DeleteSchemeThread extends Thread {
	final SchemeOperationClickListener operationListener;
	private final int position;

	DeleteSchemeThread(SchemeOperationClickListener listener, int schemePosition) {
		operationListener = listener;
		position = schemePosition;
	}

	@Override
	public final void run() {
		// Matching is by directory name against the stored scheme name, and the stored name is
		// dereferenced directly, so it has to be non-null when this runs.
		if(operationListener.itemListener.manager.settingContent.getSchemeName().equals(
				operationListener.itemListener.manager.schemeDirs[position].getName())) {
			operationListener.itemListener.manager.updateHandler.sendEmptyMessage(1);
		}
		else {
			String str = new StringBuilder(String.valueOf(
					operationListener.itemListener.manager.schemeDirs[position].getAbsolutePath())).append("/scheme.ini").toString();
			// The ini file goes first so that the directory is empty when File.delete is called on
			// it.
			new File(str).delete();
			operationListener.itemListener.manager.schemeDirs[position].delete();
			operationListener.itemListener.manager.loadSchemes();
			operationListener.itemListener.manager.updateHandler.sendEmptyMessage(0);
		}
	}
}
