package com.nd.android.pandareader.bookshelf;

import java.io.File;

/**
 * Told when the shelf itself changed a file (deleted, merged into a folder, moved out of one).
 */
interface FileListener {
	void onFileChanged(File file);
}
