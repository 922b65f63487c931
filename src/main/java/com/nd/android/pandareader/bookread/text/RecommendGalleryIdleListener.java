/*
 * When the gallery goes idle, cancels any pending message 0 on panelHandler and reschedules it
 * 2000 ms later, so repeated idles keep restarting the delay.
 */
package com.nd.android.pandareader.bookread.text;

final class RecommendGalleryIdleListener implements com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery.IdleListener {

	final ReadPanelController owner;

	RecommendGalleryIdleListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onIdle() {
		owner.panelHandler.removeMessages(0);
		owner.panelHandler.sendEmptyMessageDelayed(0, 2000);
	}
}
