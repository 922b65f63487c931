package com.nd.android.pandareader.bookread.text.textpanel;

/**
 * A chapter change held back while the page-turn animation runs: the flags of the turn that
 * started it, applied once the animation ends.
 */
public class PendingTurn {
	private int state;
	private boolean autoExit;
	private boolean hideSys;

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final boolean isAutoExit() {
		return autoExit;
	}

	public final void setAutoExit(boolean autoExit) {
		this.autoExit = autoExit;
	}

	public final boolean isHideSys() {
		return hideSys;
	}

	public final void setHideSys(boolean hideSys) {
		this.hideSys = hideSys;
	}
}
