/*
 * Holds the views of one scheme list row, so that SettingThemeAdapter can get them back from the
 * row's tag instead of calling findViewById again. It also keeps the adapter that made it.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class SchemeItemHolder
{
    final SettingThemeAdapter adapter;
    public ImageView thumb;
    public TextView name;
    public TextView time;
    public View selected;

    public SchemeItemHolder(SettingThemeAdapter settingthemeadapter, ImageView thumb, TextView name, TextView time, View selected)
    {
        super();
    	adapter = settingthemeadapter;
        this.thumb = thumb;
        this.name = name;
        this.time = time;
        this.selected = selected;
    }
}
