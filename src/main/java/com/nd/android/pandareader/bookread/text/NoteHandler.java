package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * The tipper's account for the tip panel (RewardInfoLoadThread): what 0 shows the user and the
 * coins left; what 1, a failed load, leaves the panel as it was.
 */
final class NoteHandler extends Handler {
	final ReadPanelController controller;

	NoteHandler(ReadPanelController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what != 0 || controller.rewardInfoData == null || controller.writeRewardPanel == null) {
			return;
		}
		((TextView) controller.writeRewardPanel.findViewById(R.id.tv_userName)).setText(controller.rewardInfoData.userName);
		((TextView) controller.writeRewardPanel.findViewById(R.id.tv_balance)).setText(controller.rewardInfoData.coin);
	}
}
