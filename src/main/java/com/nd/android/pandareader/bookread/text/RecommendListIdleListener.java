/*
 * When the list goes idle, cancels any pending message 0 on offlineHandler and reschedules it 2000
 * ms later, so repeated idles keep restarting the delay.
 */
package com.nd.android.pandareader.bookread.text;

final class RecommendListIdleListener implements com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery.IdleListener {

	final ReadPanelController owner;

	RecommendListIdleListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onIdle() {
		owner.offlineHandler.removeMessages(0);
		owner.offlineHandler.sendEmptyMessageDelayed(0, 2000);
	}
}
