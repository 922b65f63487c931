/*
 * Answers installed checks from the file system or the package manager, and fills image views with
 * posters fetched on their own threads; libraryDir is also where InstallLibraryThread writes.
 */
package com.nd.android.pandareader.plugin;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.NdPlugInData;

import java.io.InputStream;
import java.net.URL;

/**
 * Where plug-ins go and whether one is installed: type 1 is a native library in libraryDir,
 * type 3 an installed package.
 */
public final class PlugInUtils {
	/**
	 * The folder beside getFilesDir(), ending in /lib/; computed once when the class loads, so if
	 * the application context is not yet set the relative lib/ stays for the whole run.
	 */
	public static String libraryDir = ApplicationInit.appContext == null ? "lib/"
			: ApplicationInit.appContext.getFilesDir().getParent() + "/lib/";

	public static boolean isInstalled(NdPlugInData.PlugInData plugIn) {
		if (plugIn == null) {
			return false;
		}
		switch (plugIn.getType()) {
		case 1:
			// mapLibraryName turns a package name such as foo into libfoo.so on Android.
			return new java.io.File(libraryDir + System.mapLibraryName(plugIn.getPackageName())).exists();
		case 3:
			try {
				ApplicationInit.appContext.getPackageManager().getPackageInfo(plugIn.getPackageName(), 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		default:
			return false;
		}
	}

	/** Loads the plug-in's poster image off the main thread into the view. */
	public static void loadPoster(final NdPlugInData.PlugInData plugIn, final ImageView view) {
		if (plugIn == null || view == null || TextUtils.isEmpty(plugIn.getPosterUrl())) {
			return;
		}
		// The tag records which poster this view wants; a later call for the same view replaces
		// it, so a slower earlier download is not shown there.
		view.setTag(plugIn.getPosterUrl());
		new Thread() {
			@Override
			public void run() {
				InputStream in = null;
				try {
					in = new URL(plugIn.getPosterUrl()).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap != null) {
						view.post(new Runnable() {
							@Override
							public void run() {
								if (plugIn.getPosterUrl().equals(view.getTag())) {
									view.setImageBitmap(bitmap);
								}
							}
						});
					}
				} catch (Exception e) {
					Logger.error(e);
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
						Logger.error(e);
					}
				}
			}
		}.start();
	}
}
