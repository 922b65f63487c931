/*
 * Holds shared download settings in one lazily created instance: enabled and visible switches, a
 * paused state and the current DownloadData. It starts disabled, hidden and paused, and pause only
 * sets paused back to true.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.download.DownloadData;

public class DownloadConfig {
	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built object.
	 */
	private static volatile DownloadConfig instance;

	private boolean enabled = false;
	private DownloadData downloadData;
	private boolean visible = false;
	private boolean paused = true;
	private boolean checked = false;
	private boolean loading = false;

	private DownloadConfig() {

	}

	public static DownloadConfig getInstance() {
		if (instance == null) {
			synchronized (DownloadConfig.class) {
				if (instance == null)
					instance = new DownloadConfig();
			}
		}

		return instance;
	}

	public final void setDownloadData(DownloadData downloadData) {
		this.downloadData = downloadData;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final DownloadData getDownloadData() {
		return downloadData;
	}

	public final boolean isPaused() {
		return paused;
	}

	public final void pause() {
		paused = true;
	}
}
