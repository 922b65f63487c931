/*
 * Dismisses the dialog on any button click; the which argument is ignored, so every button simply
 * closes it.
 */
package com.nd.android.pandareader.setting.color;

import android.content.DialogInterface;

final class DialogCloseClickListener  implements DialogInterface.OnClickListener {
	DialogCloseClickListener(ColorSetting setting){
    	this.setting = setting;
    }
    ColorSetting setting;


	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
