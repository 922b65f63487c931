/*
 * Dialog button listener that closes the dialog on any button and leaves every setting as it was.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final SettingTheme theme;

    DismissClickListener(SettingTheme settingtheme)
    {
        theme = settingtheme;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
