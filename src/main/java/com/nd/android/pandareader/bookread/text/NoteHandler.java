package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * The tipper's account for the tip panel (RewardInfoLoadThread, started by signIn): what 0 opens
 * the tip panel with the user and the coins left; what 1, a failed load, only says so.
 */
final class NoteHandler extends Handler {
	final ReadPanelController controller;

	NoteHandler(ReadPanelController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message message) {
		controller.activity.hideWaiting();
		if (message.what != 0 || controller.rewardInfoData == null) {
			com.nd.android.pandareader.common.ToastUtil.show(R.string.network_error);
			return;
		}
		controller.showRewardInput();
	}
}
