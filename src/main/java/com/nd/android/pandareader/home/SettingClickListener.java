/*
 * Menu item handler that opens the Setting activity from the home activity. Unlike the sync and
 * user-centre items, it makes no login check and asks for no result.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.setting.Setting;

final class SettingClickListener implements AdapterView.OnItemClickListener {

  final Pandareader activity;

  SettingClickListener(final Pandareader activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(final AdapterView<?> adapterview, final View view, final int position, final long id) {
    Intent intent = new Intent(this.activity, Setting.class);
    this.activity.startActivity(intent);
  }
}
