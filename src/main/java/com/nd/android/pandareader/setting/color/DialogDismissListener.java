/*
 * When a dialog is dismissed, removes the dialog registered under the stored id from ColorSetting,
 * the same step DialogCancelListener takes on cancel.
 */
package com.nd.android.pandareader.setting.color;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final int dialogId;
	
	DialogDismissListener(ColorSetting setting, int dialogId){
    	this.setting = setting;
    	this.dialogId = dialogId;
    }
    ColorSetting setting;
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		setting.removeDialog(dialogId);
		
	}

}
