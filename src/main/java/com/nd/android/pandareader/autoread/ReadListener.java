package com.nd.android.pandareader.autoread;

/**
 * Told when reading aloud starts and stops. autoRead asks the reader to go on by itself from page
 * to page.
 */
public abstract class ReadListener {
	private volatile boolean autoRead;

	public final void setAutoRead(boolean autoRead) {
		this.autoRead = autoRead;
	}

	public final boolean isAutoRead() {
		return autoRead;
	}

	public abstract void onReadStarted();

	public abstract void onReadStopped();
}
