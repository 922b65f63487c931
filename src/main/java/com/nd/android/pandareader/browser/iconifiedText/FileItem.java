/*
 * Holds one browser row: its icon, display label and file path, plus a list index and a selection
 * flag set by callers. getBaseName and getDescription look at the file on disk on every call.
 * getBaseName also records whether the path is a regular file, which isFile2 reports afterwards,
 * so isFile2 stays false until getBaseName has run on a file.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nd.android.pandareader.bookshelf.synchro.SyncStarter;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

public final class FileItem {
	private Drawable icon = null;
	private String label = null;
	private String path;
	private int index = -1;
	private boolean selected = false;
	private boolean fileChecked = false;

	public FileItem(Drawable icon, String label, String path) {
		this.icon = icon;
		this.label = label;
		this.path = path;
	}

	public Drawable getIcon() {
		return this.icon;
	}

	public String getLabel() {
		return this.label;
	}

	public int getIndex() {
		return this.index;
	}

	public String getPath() {
		return this.path;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isFile2() {
		return this.fileChecked;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getBaseName() {
		try {
			File file = new File(this.path);
			if (file.isFile()) {
				this.fileChecked = true;
				// A label with no dot gives -1 and substring throws, so the catch returns the full
				// label; the file flag is already set by then.
				int lastIndex = this.label.lastIndexOf('.');
				return this.label.substring(0, lastIndex);
			}
		} catch (Exception e) {
			return this.label;
		}
		return this.label;
	}

	public String getDescription(Context paramContext) {
		File localFile = new File(this.path);
		if ((paramContext != null) && (localFile.exists())) {
			// A folder gives its entry count followed by the file_count string; a file gives the
			// lowercase text after the last dot, two spaces and the formatted size, e.g. Book.TXT
			// gives txt. A null context or a missing path gives an empty string.
			if (localFile.isDirectory()) {
                File[] localFiles = localFile.listFiles();
                String localFormatStr = new StringBuilder(String.valueOf(localFiles == null ? 0 : localFiles.length)).append(paramContext
                		.getString(R.string.file_count)).toString();
                return localFormatStr;
			} else {
				int i = this.label.lastIndexOf('.');
				String description = new StringBuilder(String.valueOf(this.label.substring(i + 1).toLowerCase())).append("  ")
						.append(SyncStarter.formatFileSize((float)localFile.length())).toString();
				return description;
			}
		}
		return "";
	}

}
