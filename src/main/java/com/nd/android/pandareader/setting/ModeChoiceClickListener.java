/*
 * Handles a pick in the change-mode dialog. It stores the chosen index as the change mode, shows
 * the matching name, and closes the dialog.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

final class ModeChoiceClickListener implements DialogInterface.OnClickListener {

    final SettingTheme theme;

    ModeChoiceClickListener(SettingTheme settingtheme)
    {
        theme = settingtheme;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        theme.settings.setChangeMode(i);
        // The name is looked up through getChangeMode, so the label shows what the settings kept.
        // The index must fall within changeModeNames.
        theme.changeModeText.setText(theme.changeModeNames[theme.settings.getChangeMode()]);
        dialoginterface.dismiss();
    }
}
