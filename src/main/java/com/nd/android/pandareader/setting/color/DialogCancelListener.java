/*
 * When the user cancels a dialog, removes the dialog registered under the stored id from the
 * ColorSetting screen.
 */
package com.nd.android.pandareader.setting.color;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    DialogCancelListener(ColorSetting setting, int dialogId){
    	this.setting = setting;
    	this.dialogId = dialogId;
    }
    ColorSetting setting;
    private final int dialogId;

	@Override
	public final void onCancel(DialogInterface dialog) {
		setting.removeDialog(dialogId);
	}

}
