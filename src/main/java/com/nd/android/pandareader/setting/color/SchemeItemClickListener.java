/*
 * Installs an online colour scheme in the background. A tap shows the waiting indicator, then a
 * worker thread checks the target folder, downloads the zip, unpacks it through unpack and reports
 * to the activity's handler. The zip is deleted after each attempt, whatever the result.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.setting.util.SchemeItem;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the tapped online scheme (a zip holding its scheme.ini and any image) and unpacks it
 * as SettingScheme/&lt;name&gt;/. The handler gets 0 when installed, -1 otherwise.
 */
final class SchemeItemClickListener implements AdapterView.OnItemClickListener {
	final ColorSchemeDownloadActivity activity;

	SchemeItemClickListener(ColorSchemeDownloadActivity activity) {
		this.activity = activity;
	}

	/** Unpacks zip into dir, refusing entries that would land outside it. */
	static boolean unpack(File zip, File dir) {
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zip));
			// The trailing separator makes a sibling folder whose name merely begins with dir's
			// name fail the prefix check below, which a bare prefix would accept.
			String base = dir.getCanonicalPath() + File.separator;
			boolean hasScheme = false;
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = in.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				// Entries are flattened into the scheme folder.
				File target = new File(dir, new File(entry.getName()).getName());
				// Flattening drops folder parts, but a name such as .. still resolves above dir;
				// the canonical check skips such entries instead of failing the whole zip.
				if (!target.getCanonicalPath().startsWith(base)) {
					continue;
				}
				// The folder is created only once an entry is accepted, so a zip with no usable
				// entry never creates it.
				dir.mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
				// Success requires scheme.ini among the written files; without it unpack returns
				// false, though the other files it wrote stay on disk.
				hasScheme |= "scheme.ini".equals(target.getName());
			}
			return hasScheme;
		} catch (Exception e) {
			Logger.error(e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final SchemeItem item = (SchemeItem) activity.schemes.get(position);
		activity.showWaiting(0);
		new Thread() {
			@Override
			public void run() {
				boolean done = false;
				File root = new File(BookFileUtils.resolvePath("/SettingScheme/"));
				File dir = new File(root, item.getName());
				String zipPath = BookFileUtils.resolvePath("/download/colorscheme/" + item.getName() + ".zip");
				try {
					// A name from the server must not leave the scheme folder.
					if (dir.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)
							&& DownloadManager.getInstance(DownloadType.get).download(item.getDownloadUrl(), zipPath)
									.getCode() == DownloadManager.RESULT_OK) {
						done = unpack(new File(zipPath), dir);
					}
				} catch (Exception e) {
					Logger.error(e);
				}
				// This delete runs on every path, including a refused name, a failed download and
				// an exception, before the result is reported.
				new File(zipPath).delete();
				activity.handler.sendEmptyMessage(done ? 0 : -1);
			}
		}.start();
	}
}
