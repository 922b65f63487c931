/*
 * Menu item handler for sync. A logged-in user starts syncing at once. Otherwise the login screen
 * opens for a result under request code 1240, which differs from the 1230 used by the user-centre
 * item so the two logins can be told apart.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.bookshelf.synchro.SyncStarter;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;

final class SyncClickListener implements AdapterView.OnItemClickListener {

  final Pandareader activity;

  SyncClickListener(final Pandareader activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(final AdapterView<?> adapterview, final View view, final int position, final long id) {
    if (SessionManager.hasUser()) {
      SyncStarter.start(this.activity);
    } else {
      final Intent intent = new Intent(this.activity, UserLoginActivity.class);
      this.activity.startActivityForResult(intent, 1240);
    }
  }
}
