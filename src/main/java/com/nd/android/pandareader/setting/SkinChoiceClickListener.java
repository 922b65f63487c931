/*
 * Applies a skin picked in the skin dialog. The name at the clicked index is stored, the label
 * shows SkinManager's current skin name, the theme and its parent group are notified, and then the
 * dialog closes.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.nd.android.pandareader.BaseActivityGroup;
import com.nd.android.pandareader.misc.skin.SkinManager;

/**
 * 皮肤选择对话框中点击某项时触发的监听器
 */
final class SkinChoiceClickListener implements DialogInterface.OnClickListener {

    final SettingTheme theme;

    SkinChoiceClickListener(SettingTheme settingtheme)
    {
        theme = settingtheme;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        String skinName;
        skinName = SkinManager.getSkinNameAt(i);
        // An empty name keeps the old skin setting, but the theme and its parent are still
        // notified.
        if(!TextUtils.isEmpty(skinName))
        {
            theme.settings.setSkinName(skinName);
            // The label shows the current name that SkinManager reports, not the clicked one, and
            // only when that name is non-empty.
            if(theme.skinNameText != null && !TextUtils.isEmpty(SkinManager.getCurrentSkinName()))
            {
                theme.skinNameText.setText(SkinManager.getCurrentSkinName());
            }
        }
        // After the theme updates, its parent is cast to BaseActivityGroup, so the theme must be
        // hosted in one or the cast throws.
        theme.onSkinSelected();
        ((BaseActivityGroup)theme.getParent()).onSkinChanged(false);
        dialoginterface.dismiss();
    }
}
