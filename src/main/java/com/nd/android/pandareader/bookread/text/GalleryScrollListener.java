/*
 * Same debounce as the refresh idle listener, but on signHandlerB: each idle event drops the
 * pending message 0 and reposts it after 2000 ms.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;

final class GalleryScrollListener implements LeftLockedGallery.IdleListener {
    final ReadPanelController owner;

    GalleryScrollListener(ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public void onIdle() {
		// 空闲状态，发送消息
		owner.signHandlerB.removeMessages(0);
		owner.signHandlerB.sendEmptyMessageDelayed(0, 2000);
	}
}
