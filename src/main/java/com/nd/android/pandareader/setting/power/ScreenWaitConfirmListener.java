package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;

/**
 * Applies the picked screen timeout to the system setting and stores its index.
 */
final class ScreenWaitConfirmListener implements DialogInterface.OnClickListener {
	final PowerDialogs dialogs;

	ScreenWaitConfirmListener(PowerDialogs dialogs) {
		this.dialogs = dialogs;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialogs.savePower.setScreenTimeoutIndex(dialogs.activity, PowerDialogs.screenWaitIndex);
		dialogs.savePower.save();
		dialog.dismiss();
	}
}
