/*
 * Menu item handler that starts the FileBrowser activity from the home activity without asking for
 * a result, whatever row was clicked.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.browser.filebrowser.FileBrowser;

final class OpenFileBrowserListener implements AdapterView.OnItemClickListener {

  final Pandareader activity;

  OpenFileBrowserListener(final Pandareader activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
    Intent intent = new Intent(this.activity, FileBrowser.class);
    this.activity.startActivity(intent);
  }
}
