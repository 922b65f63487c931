/*
 * Toggles night mode from a button. It flips the stored flag, marks the button as selected,
 * enables or greys out the change-mode controls, saves the flag and passes it to SkinManager2.
 */
package com.nd.android.pandareader.setting;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.misc.skin.SkinManager2;
import com.nd.android.pandareader_rmjdmm.R;

final class NightModeToggleListener implements View.OnClickListener {
    final SettingTheme theme;

    NightModeToggleListener(SettingTheme settingtheme)
    {
        theme = settingtheme;
    }

    @Override
    public void onClick(View view)
    {
        boolean flag = false;
        // The new state is the opposite of the stored one, so each click flips it.
        if(!theme.settings.isNightModeEnabled())
        {
            flag = true;
        }
        theme.nightModeButton.setSelected(flag);
        // The change-mode button and its layout can be used only while night mode is on.
        theme.changeModeButton.setEnabled(flag);
        theme.findViewById(R.id.layout_switch_type).setEnabled(flag);
        // Both labels turn black when their controls are enabled and gray when disabled, so their
        // colour tracks the same flag.
        if (flag){
        	((TextView) theme.findViewById(R.id.TextView04)).setTextColor(Color.BLACK);
        	((TextView) theme.findViewById(R.id.skin_changemode_label)).setTextColor(Color.BLACK);
        }else{
        	((TextView) theme.findViewById(R.id.TextView04)).setTextColor(Color.GRAY);
        	((TextView) theme.findViewById(R.id.skin_changemode_label)).setTextColor(Color.GRAY);
        }
        theme.settings.setNightModeEnabled(flag);
        // The last argument is true only when the activity has no parent activity, that is, when
        // it runs on its own rather than embedded.
        SkinManager2.getInstance().setNightMode(flag, theme, theme.getParent() == null ? true : false);
    }
}
