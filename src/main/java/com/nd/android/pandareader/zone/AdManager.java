/*
 * Keeps the downloaded ad folder current. checkAdUpdate is guarded by the adUpdating flag and
 * sends a version request when the network type is 2 and more than updateInterval has passed since
 * the saved update time. parseAdInfo reads a version answer, keeps its version in adVersion and
 * downloads the package it names. unpackAd checks every zip entry, replaces the folder with the
 * package contents, then saves the version and the time. start and stop manage one Timer that runs
 * an AdUpdateTask once after the interval.
 */
package com.nd.android.pandareader.zone;

import android.content.Context;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.NdbCache;
import com.nd.android.pandareader.bookread.ndb.view.AdFileFilter;
import com.nd.android.pandareader.bookread.ndb.view.AdPreferences;
import com.nd.android.pandareader.bookread.ndb.view.AdView;
import com.nd.android.pandareader.browser.compressfile.ZipExtractor;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareaderlib.util.DeviceInfoUtil;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareaderlib.util.file.FileInfo;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class AdManager {
	private static Timer adTimer;
	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000), used both as the minimum gap between checks
	 * and as the timer delay.
	 */
	private static long updateInterval = 86400000L;
	static String adVersion;
	/**
	 * Set when a check starts and cleared by the early exits, a failed unpack or resetUpdating;
	 * checkAdUpdate does nothing while it stays true.
	 */
	static boolean adUpdating;

	public AdManager() {
		super();
	}

	public static synchronized void checkAdUpdate() {
		if (!AdManager.adUpdating) {
			AdManager.adUpdating = true;
			if (DeviceInfoUtil.getNetworkType(ApplicationInit.appContext) != 2) {
				AdManager.adUpdating = false;
			} else {
				// A missing saved time reads as 0, so elapsed equals the current time and the
				// first check always goes ahead.
				long elapsed = System.currentTimeMillis()
						- ApplicationInit.appContext
								.getSharedPreferences("magazine_ad", Context.MODE_PRIVATE)
								.getLong("ad_update_time", 0L);
				if (elapsed > AdManager.updateInterval) {
					String adDir = null;
					FileInfo dirInfo = BookFileUtils.getFileInfo(AdView.AD_DIR, 0L);
					if (dirInfo.exists) {
						adDir = dirInfo.getPath();
					}

					if (adDir == null) {
						adDir = AdView.AD_DIR;
					}

					// listFiles gives null when the folder is absent; with no ad files the version
					// sent is "0", whatever version is stored.
					File[] adFiles = new File(adDir).listFiles(new AdFileFilter());
					String version = (adFiles == null) || (adFiles.length <= 0) ? "0"
							: ApplicationInit.appContext
									.getSharedPreferences("magazine_ad", Context.MODE_PRIVATE)
									.getString("ad_version", "0");

					String versionUrl = ServerUrls.buildVersionUrl(version,
							NdbCache.screenWidth, NdbCache.screenHeight);
					try {

						DownloadManager.getInstance(DownloadType.get).getDocument(versionUrl,
								new AdVersionCallback());
					} catch (Exception e) {
						Logger.error(e);
					}
				} else {
					AdManager.adUpdating = false;
				}
			}
		}
	}

	/** Replaces the ad folder with the contents of the downloaded package when result is 0. */
	static void unpackAd(int result) {
		String packagePath = null;
		if (result == 0) {
			try {
				FileInfo dirInfo = BookFileUtils.getFileInfo(AdView.AD_DIR, 0L);
				String resolvedDir;
				if (dirInfo.exists) {
					resolvedDir = dirInfo.getPath();
				} else {
					resolvedDir = null;
				}
				String adDir = resolvedDir == null ? BookFileUtils.resolvePath(AdView.AD_DIR) : resolvedDir;
				FileDeleter.delete(new File(adDir), null);
				FileInfo packageInfo = BookFileUtils.getFileInfo(AdView.AD_PACKAGE_PATH, 0L);
				if (packageInfo.exists) {
					packagePath = packageInfo.getPath();
				}
				// Runs before extraction, so an entry outside the ad folder aborts the whole unpack.
				checkEntries(packagePath, adDir);
				new ZipExtractor(packagePath).extractTo(adDir);
				AdPreferences.saveVersion(ApplicationInit.appContext, adVersion);
				AdPreferences.saveUpdateTime(ApplicationInit.appContext, System.currentTimeMillis());
				new File(packagePath).delete();
			} catch (Exception e) {
				// The saved update time stays unchanged, so the next check is not held back by the
				// one-day gap.
				adUpdating = false;
				Logger.error(e);
			}
		}
	}

	/** Reads the version answer and starts downloading the ad files it names. */
	static void parseAdInfo(Document document) {
		if (document != null) {
			Element root = document.getDocumentElement();
			// Only an answer with result code "0" is acted on; a null document or any other code
			// does nothing.
			if ("0".equals(XmlUtils.getText(root, "resultState/code"))) {
				adVersion = XmlUtils.getText(root, "data/version");
				String filesUrl = XmlUtils.getText(root, "data/files");
				DownloadManager.getInstance(DownloadType.get)
						.download(filesUrl, AdView.AD_PACKAGE_PATH, new AdFileCallback());
			}
		}
	}

	public static synchronized void stop() {
		cancelTimer();
	}

	static void resetUpdating() {
		adUpdating = false;
	}

	static synchronized void start() {
		// Any earlier timer is cancelled first, so at most one is pending; schedule with only a
		// delay runs the task once.
		cancelTimer();
		adTimer = new Timer("ad_manager");
		adTimer.schedule(new AdUpdateTask(), AdManager.updateInterval);
	}

	/**
	 * Throws if any entry resolves outside destDir. Example: with destDir /a/ad, "x/y.png" gives
	 * /a/ad/x/y.png and passes, while "../b" gives /a/b and fails; adding the separator to the
	 * prefix also rejects a sibling such as /a/ads.
	 */
	private static void checkEntries(String zipPath, String destDir) throws IOException {
		String base = new File(destDir).getCanonicalPath();
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				String path = new File(destDir, name).getCanonicalPath();
				if (!path.equals(base) && !path.startsWith(base + File.separator)) {
					throw new IOException("Invalid zip entry: " + name);
				}
			}
		} finally {
			zip.close();
		}
	}

	private static synchronized void cancelTimer() {
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
	}
}
