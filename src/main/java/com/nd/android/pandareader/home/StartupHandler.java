/*
 * Performs the first-start work that Pandareader.onCreate posts. It prepares the app directories,
 * telling DirectoryInitializer whether the covers directory is missing (an empty path or an absent
 * directory), then sends message 1100 to the activity's uiHandler.
 */
package com.nd.android.pandareader.home;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.misc.init.DirectoryInitializer;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;

final class StartupHandler extends Handler {
	
	final Pandareader owner;	
	
	StartupHandler(Pandareader owner) {	    
	    this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		String coverDir = BookFileUtils.resolvePath("covers");
		boolean coverNotExist = TextUtils.isEmpty(coverDir) || new File(coverDir).exists() == false;
		DirectoryInitializer.initDirectories(owner, coverNotExist);
		owner.uiHandler.sendEmptyMessage(1100);
	}
}
