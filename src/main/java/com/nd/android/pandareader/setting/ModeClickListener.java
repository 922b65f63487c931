/*
 * Routes clicks from the day, night, skin and change-mode controls. Each button and its
 * surrounding layout share an id pair that gets the same handling.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

final class ModeClickListener implements View.OnClickListener {
    final SettingTheme theme;

    ModeClickListener(SettingTheme settingtheme)
    {
        theme = settingtheme;
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.button_daymode:
        case R.id.layout_daymode:
            // The activity flag, the stored day mode and the changed flag are all set before
            // applyMode runs.
            theme.dayMode = true;
            theme.settings.setDayMode(true);
            theme.settings.setSettingChanged(true);
            // Errors from applyMode are only logged. The new day mode stays saved even when
            // applying it fails.
            try
            {
                theme.applyMode(true);
                return;
            }
            catch(Throwable throwable3)
            {
                Logger.error(throwable3);
            }
            return;

        case R.id.button_nightmode:
        case R.id.layout_nightmode:
            // Mirrors the day branch with the flag false. This branch also keeps the saved value
            // if applyMode throws.
            theme.dayMode = false;
            theme.settings.setDayMode(false);
            theme.settings.setSettingChanged(true);
            try
            {
                theme.applyMode(true);
                return;
            }
            catch(Throwable throwable2)
            {
                Logger.error(throwable2);
            }
            return;

        case R.id.button_skin_choose:
        case R.id.layout_skin:
            // Dialog ids 0 here and 1 below must be ids that the activity's dialog creation
            // handles.
            theme.showDialog(0);
            return;

        case R.id.layout_switch_type:
        case R.id.button_skin_changemode:
        	theme.showDialog(1);
            return;

        // Clicks from any other id are ignored.
        default:

            return;
        }
    }
}
