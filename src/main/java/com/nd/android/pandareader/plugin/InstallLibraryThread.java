/*
 * Copies a plug-in file into PlugInUtils.libraryDir under the given name in 8 KB chunks, posting
 * the percent done (1500) after each chunk. A failed copy deletes the partial target; success or
 * not, the streams are closed and the screen is told to refresh its state (1300).
 */
package com.nd.android.pandareader.plugin;

import android.os.Message;

import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a native library plug-in into the library folder, reporting progress (1500), then the
 * new state (1300).
 */
final class InstallLibraryThread extends Thread {
	final PlugInDetailActivity activity;
	final File source;
	final String libraryName;

	InstallLibraryThread(PlugInDetailActivity activity, File source, String libraryName) {
		this.activity = activity;
		this.source = source;
		this.libraryName = libraryName;
	}

	@Override
	public void run() {
		File dir = new File(PlugInUtils.libraryDir);
		dir.mkdirs();
		File target = new File(dir, libraryName);
		// At least 1 so the percent division never divides by zero on an empty source; e.g. 16384
		// of 32768 bytes gives 50.
		long total = Math.max(1, source.length());
		long done = 0;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				Message.obtain(activity.handler, 1500, (int) (done * 100 / total), 0).sendToTarget();
			}
		} catch (Exception e) {
			Logger.error(e);
			target.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		activity.handler.sendEmptyMessage(1300);
	}
}
