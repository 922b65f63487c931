/*
 * Menu item handler that opens favourites through NdActionRouter for a logged-in user. Anyone else
 * gets the login screen for a result under request code 1230, which differs from the 1240 used by
 * sync.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;

final class UserCenterClickListener implements AdapterView.OnItemClickListener {

  final Pandareader activity;

  UserCenterClickListener(final Pandareader activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(final AdapterView<?> adapterview, final View view, final int position, final long id) {
    if (SessionManager.hasUser()) {
      NdActionRouter.openFavorite(this.activity);
    } else {
      Intent intent = new Intent(this.activity, UserLoginActivity.class);
      this.activity.startActivityForResult(intent, 1230);
    }
  }
}
