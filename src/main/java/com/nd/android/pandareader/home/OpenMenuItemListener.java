/*
 * Menu item handler that passes the home activity to NdActionRouter.share, which carries out the
 * sharing. The click position is not used.
 */
package com.nd.android.pandareader.home;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.zone.ndaction.NdActionRouter;

final class OpenMenuItemListener implements AdapterView.OnItemClickListener {

  final Pandareader activity;

  OpenMenuItemListener(final Pandareader activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(final AdapterView<?> adapterview, final View view, final int position, final long id) {
    NdActionRouter.share(this.activity);
  }
}
