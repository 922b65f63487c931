/*
 * Toggles power saving when the title, name label or check button of SavePowerActivity is tapped.
 * It flips the button's selected state and writes 1 or 0 to the activity's settingContent. It then
 * applies the matching brightness and mirrors the new state on the four option rows and their
 * label colors.
 */
package com.nd.android.pandareader.setting.power;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

final class SavePowerClickListener
        implements android.view.View.OnClickListener
{

    SavePowerClickListener(SavePowerActivity activity1)
    {
        activity = activity1;
    }

    public final void onClick(View v)
    {
        switch(v.getId())
        {
        case R.id.save_power_title:
        case R.id.checkbox_save_power:
        case R.id.name_label:
        {
            boolean flag;
            Button button = (Button)activity.findViewById(R.id.checkbox_save_power);
            // The button's current selected state is inverted to get the new state.
            if(button.isSelected())
                flag = false;
            else
                flag = true;
            button.setSelected(flag);
            if(flag)
            {
                // On enabling, the mode is first recomputed from the clock and then applied. A
                // manual mode 3 stays manual.
                activity.settingContent.setSavePowerMode(1);
                SavePower.getInstance().updateAutoMode();
                SavePower.getInstance().applyCurrentMode(activity);
            } else
            {
                activity.settingContent.setSavePowerMode(0);
                // On disabling, the reader's own brightness setting from SettingManager is
                // restored.
                SavePower.setActivityLight(activity, SettingManager.getInstance().getBrightness());
            }
            ((TextView)activity.findViewById(R.id.setDayNight)).setEnabled(flag);
            ((TextView)activity.findViewById(R.id.setLowBattery)).setEnabled(flag);
            ((TextView)activity.findViewById(R.id.setWaitTime)).setEnabled(flag);
            ((TextView)activity.findViewById(R.id.setWirelessConnect)).setEnabled(flag);
            activity.setLabelsEnabled(flag);
            break;
        }
        // Taps on any other view are ignored.
        default:
            break;
        }
    }

    private final SavePowerActivity activity;
}
