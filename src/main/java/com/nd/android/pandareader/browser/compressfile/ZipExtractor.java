/*
 * Extracts every entry of the ZIP at zipPath into destDir, creating folder entries as folders and
 * each file's parent folders. Each entry's canonical target is checked to be destDir or below
 * before anything is written for it.
 */
package com.nd.android.pandareader.browser.compressfile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks every entry of a zip file into a folder, keeping the folders inside it.
 */
public final class ZipExtractor {
	private final String zipPath;

	public ZipExtractor(String zipPath) {
		this.zipPath = zipPath;
	}

	/**
	 * Throws when an entry would land outside destDir.
	 */
	public void extractTo(String destDir) throws IOException {
		File base = new File(destDir);
		// The canonical form resolves ".." and links once, so each target is compared against the
		// real folder.
		String basePath = base.getCanonicalPath();
		ZipFile zip = new ZipFile(this.zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buffer = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(base, entry.getName());
				String targetPath = target.getCanonicalPath();
				// Accepts the folder itself or anything below it; an entry leading outside stops
				// the extraction, and files already written stay.
				if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				InputStream in = zip.getInputStream(entry);
				// One 8 KB buffer is reused for all entries; the output is closed before the
				// input, even on failure.
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
