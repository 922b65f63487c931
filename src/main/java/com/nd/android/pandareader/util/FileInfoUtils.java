package com.nd.android.pandareader.util;

import com.nd.android.pandareaderlib.util.Logger;
import com.nd.cache.manager.CacheManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * What identifies a local file to the sharing server: the md5 of its content, as 32 lower-case
 * hex digits. Worked out once per path and kept in CacheManager.
 */
public final class FileInfoUtils {

	private FileInfoUtils() {
	}

	/** The md5 of the file at path, or null when it cannot be read. */
	public static String getInfo(String path) {
		Object cached = CacheManager.get(path);
		if (cached instanceof String) {
			return (String) cached;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			String md5 = hex.toString();
			CacheManager.put(path, md5);
			return md5;
		} catch (Exception e) {
			Logger.error(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
