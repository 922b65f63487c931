package com.nd.android.pandareader.zone;

import android.content.Intent;
import android.os.Parcelable;

import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadPanel;
import com.nd.android.pandareader.zone.ndaction.NdActionHandler;
import com.nd.android.pandareader.zone.ndaction.NdActionListener;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;

/**
 * Holds the action handler of one browser. Actions started from its pages report to it; a
 * download handed over (message 3100) opens the download panel.
 */
public final class NdActionManager {
	final BaseBrowserActivity activity;
	private final NdActionHandler handler = new NdActionHandler();

	public NdActionManager(BaseBrowserActivity activity) {
		this.activity = activity;
		this.handler.setListener(new NdActionListener() {
			@Override
			public void onSuccess(Object obj) {
				if (obj instanceof DownloadData) {
					Intent intent = new Intent(NdActionManager.this.activity, DownloadPanel.class);
					intent.putExtra("download_data", (Parcelable) obj);
					NdActionManager.this.activity.startActivity(intent);
				}
			}
		});
	}

	public final NdActionHandler getHandler() {
		return this.handler;
	}

	/**
	 * Back in front: the SMS recharge polling may run again.
	 */
	public final void resume() {
		NdActionRouter.enableActions();
	}
}
