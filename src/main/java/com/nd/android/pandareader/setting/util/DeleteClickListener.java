/*
 * Uses the clicked view's id as a scheme index, shows the waiting indicator and deletes that
 * scheme on a background thread.
 */
package com.nd.android.pandareader.setting.util;

import android.view.View;

final class DeleteClickListener
  implements View.OnClickListener
{
  final SchemeManager manager;

  DeleteClickListener(SchemeManager paramSchemeManager)
  {
    this.manager = paramSchemeManager;
  }

  @Override
  public final void onClick(View paramView)
  {
    int i = paramView.getId();
    this.manager.showWaiting(0);
    new DeleteSchemeOnClickThread(this, i).start();
  }
}
