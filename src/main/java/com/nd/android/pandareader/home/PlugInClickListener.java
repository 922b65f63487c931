/*
 * Menu item handler that starts PlugInCenterActivity from the home activity as a plain start, not
 * for a result, and ignores the clicked position and id.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.plugin.PlugInCenterActivity;

final class PlugInClickListener implements AdapterView.OnItemClickListener {

  final Pandareader activity;

  PlugInClickListener(final Pandareader activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(final AdapterView<?> adapterview, final View view, final int i, final long l) {

    final Intent intent = new Intent(this.activity, PlugInCenterActivity.class);
    this.activity.startActivity(intent);
  }
}
